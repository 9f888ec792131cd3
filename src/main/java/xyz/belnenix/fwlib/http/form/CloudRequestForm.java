/*
 * Carries the values for adding a shop as strings, each set on its own and left null when not set;
 * with only setters present, the field names themselves reach the server, so renaming one changes
 * the request.
 */
package xyz.belnenix.fwlib.http.form;

import java.io.Serializable;

/**
 * System/shopAdd payload; stair carries the province code, second the sub-bank id.
 */
public class CloudRequestForm extends BaseForm implements Serializable{
	private static final long serialVersionUID = 1L;

	private String admid;
	private String logintoken;
	private String address;
	private String cname;
	private String contact;
	private String shopname;
	private String stair;
	private String second;

	public void setAdmid(String admid) {
		this.admid = admid;
	}

	public void setLogintoken(String logintoken) {
		this.logintoken = logintoken;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public void setStair(String stair) {
		this.stair = stair;
	}

	public void setSecond(String second) {
		this.second = second;
	}

}
