package xyz.belnenix.fwlib.http.result;

import java.io.Serializable;

/**
 * A coupon of the shop (CouponSelect/CouponSelect). money is in cents; starttime and endtime are
 * epoch seconds as text; is_pass "0" means expired.
 */
public class Coupon implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String couponname;
	private String shopname;
	private double discount;
	/**
	 * In cents: 1550 means 15.50.
	 */
	private double money;
	private String starttime;
	private String endtime;
	/**
	 * A text flag, so compare with equals, e.g. "0".equals(getIs_pass()).
	 */
	private String is_pass;

	public String getId() {
		return id;
	}

	public String getCouponname() {
		return couponname;
	}

	public String getShopname() {
		return shopname;
	}

	public double getDiscount() {
		return discount;
	}

	public double getMoney() {
		return money;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getIs_pass() {
		return is_pass;
	}
}
