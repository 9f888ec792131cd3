/*
 * Order list record that client code can also assemble by hand. Most header fields have setters,
 * but signphone and goodsDetail can only be read. It is Serializable, nested goods lines included,
 * so a filled or hand-built object travels whole through an Intent.
 */
package xyz.belnenix.cloudpos.pub.beans;

import java.io.Serializable;
import java.util.List;

/**
 * One order of the order list (Order/Porder, Order/pOrderEcp); also built by hand and passed as
 * extra "bean".
 */
public class OrderPorderListBean implements Serializable {
	private String id;
	private String num;
	private String phone;
	private String signphone;
	private String address;
	private String ctime;
	/**
	 * paymoney is a double while prepay is a String, so prepay must be parsed before any
	 * arithmetic with paymoney.
	 */
	private double paymoney;
	private String prepay;
	private int payway;
	private int tradestatus;
	/**
	 * With no setter, a hand-built object always has this as null.
	 */
	private List<GoodsDetail> goodsDetail;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Also has no setter, so it stays null on a hand-built object.
	 */
	public String getSignphone() {
		return signphone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public double getPaymoney() {
		return paymoney;
	}

	public void setPaymoney(double paymoney) {
		this.paymoney = paymoney;
	}

	public String getPrepay() {
		return prepay;
	}

	public void setPrepay(String prepay) {
		this.prepay = prepay;
	}

	public int getPayway() {
		return payway;
	}

	public void setPayway(int payway) {
		this.payway = payway;
	}

	public int getTradestatus() {
		return tradestatus;
	}

	public void setTradestatus(int tradestatus) {
		this.tradestatus = tradestatus;
	}

	public List<GoodsDetail> getGoodsDetail() {
		return goodsDetail;
	}

	/**
	 * Distinct from OrderDetailedBean.GoodsDetail; this one carries only the picture, name, price
	 * and count.
	 */
	public static class GoodsDetail implements Serializable {
		private String listpic;
		private String goodsname;
		private double goodsprice;
		private int goodsnum;

		public String getListpic() {
			return listpic;
		}

		public String getGoodsname() {
			return goodsname;
		}

		public double getGoodsprice() {
			return goodsprice;
		}

		public int getGoodsnum() {
			return goodsnum;
		}
	}
}
