/*
 * Carries the values for adding a coupon, all as strings, so amounts, discount and the start and
 * end times must already be in the text form the server expects; fields never set stay null. Only
 * setters exist, so the values are read straight from the fields, and renaming a field changes the
 * key that is sent.
 */
package xyz.belnenix.fwlib.http.form;

import java.io.Serializable;

/**
 * Coupon/CouponAdd payload; field names are the JSON keys the server receives.
 */
public class AddCouponForm extends BaseForm implements Serializable{
	private static final long serialVersionUID = 1L;

	private String admid;
	private String logintoken;
	private String shopid;
	private String coupondesc;
	private String couponname;
	private String money;
	private String coupontype;
	private String discount;
	private String goodsid;
	private String starttime;
	private String endtime;

	public void setAdmid(String admid) {
		this.admid = admid;
	}

	public void setLogintoken(String logintoken) {
		this.logintoken = logintoken;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public void setCoupondesc(String coupondesc) {
		this.coupondesc = coupondesc;
	}

	public void setCouponname(String couponname) {
		this.couponname = couponname;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setCoupontype(String coupontype) {
		this.coupontype = coupontype;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

}
