/*
 * Shop details held in public fields, with lists of Manager entries and INCoupon entries. Manager
 * and INCoupon are inner classes, not static ones, so each instance is tied to an enclosing
 * ShopInfo.
 */
package xyz.belnenix.fwlib.http.result;

import java.io.Serializable;
import java.util.List;

/**
 * 商户信息
 * */
public class ShopInfo implements Serializable{
	public String id;
	public String shopname;

	public List<Manager> admname;
	public String address;
	public int mpos;
	public String shoptype;
	public List<INCoupon> coupon;

	public class Manager {
		public String user_realname, user_phone;
	}

	public class INCoupon {
		public String starttime, endtime;
		public String couponname, coupontype;
	}
}
