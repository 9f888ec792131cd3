/*
 * Read-only booked order with a nested list of goods lines. The order and each of its lines have
 * their own selected flag, so both a whole order and single goods can be marked. Money fields are
 * doubles, while num stays a String.
 */
package xyz.belnenix.cloudpos.pub.beans;

import java.util.List;

/**
 * A booked order (Signedorder/YDsel, Signedorder/Presel); selected is a client-side flag.
 */
public class BookOrderBean {
	private String id;
	private String phone;
	private String address;
	private String ctime;
	private String num;
	private double paymoney;
	private int payway;
	private double prepay;
	/**
	 * Defaults to false, so nothing starts selected.
	 */
	private boolean selected;
	/**
	 * Has no setter, so it stays null unless the source data filled it.
	 */
	private List<OrderBean> orderlist;

	public String getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getCtime() {
		return ctime;
	}

	public String getNum() {
		return num;
	}

	public double getPaymoney() {
		return paymoney;
	}

	public int getPayway() {
		return payway;
	}

	public double getPrepay() {
		return prepay;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public List<OrderBean> getOrderlist() {
		return orderlist;
	}

	/**
	 * Unrelated to the beans-package OrderBean despite the name: this one is a single goods line
	 * of a booked order.
	 */
	public static class OrderBean {
		private String goodsid;
		private String goodsname;
		private String listpic;
		private double goodsprice;
		private int goodsnum;
		private boolean selected;

		public String getGoodsid() {
			return goodsid;
		}

		public String getGoodsname() {
			return goodsname;
		}

		public String getListpic() {
			return listpic;
		}

		public double getGoodsprice() {
			return goodsprice;
		}

		public int getGoodsnum() {
			return goodsnum;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}
}
