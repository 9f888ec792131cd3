/*
 * Holds a device number, a name and two time strings behind getter/setter pairs that store and
 * return values unchanged. The fields start null, and the class is not Serializable.
 */
package xyz.belnenix.cloudpos.beans;

public class MPOSManageBean {

	private String number;

	private String mposname;

	private String ctime;

	private String time;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getMposname() {
		return mposname;
	}

	public void setMposname(String mposname) {
		this.mposname = mposname;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
