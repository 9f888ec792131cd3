package xyz.belnenix.fwlib.http.result;

import xyz.belnenix.cloudpos.pub.beans.ProvinceBean;

/**
 * A province of the address list; check 1 marks the picked row.
 */
public class Province extends ProvinceBean {
	/**
	 * Defaults to 0, so a new row starts unpicked.
	 */
	private int check;

	public int getCheck() {
		return check;
	}

	public void setCheck(int check) {
		this.check = check;
	}
}
