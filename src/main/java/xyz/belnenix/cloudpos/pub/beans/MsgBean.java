/*
 * Mutable announcement record with two independent read states. isread has only a getter, while
 * read has a setter, and setRead leaves isread unchanged, so code checking one will not see
 * updates made to the other.
 */
package xyz.belnenix.cloudpos.pub.beans;

import java.io.Serializable;

/**
 * A system announcement. isread comes from the server (2 = unread); read is the local DB flag.
 */
public class MsgBean implements Serializable {
	private String id;
	private String title;
	private String content;
	private String ctime;
	/**
	 * starttime and endtime are plain Strings; nothing in this class compares them with the
	 * current time.
	 */
	private String starttime;
	private String endtime;
	private int isread;
	private boolean read;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public int getIsread() {
		return isread;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
