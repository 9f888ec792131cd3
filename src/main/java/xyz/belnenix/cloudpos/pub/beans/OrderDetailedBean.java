/*
 * Read-only order detail made of one PayInfo header and a list of GoodsDetail lines. Every class
 * is Serializable, so the whole tree can go into an Intent extra. There are no setters; all fields
 * are filled from outside.
 */
package xyz.belnenix.cloudpos.pub.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Order detail from Order/Order: the pay info and the goods lines.
 */
public class OrderDetailedBean implements Serializable {
	private PayInfo payInfo;
	/**
	 * Null when the source had no goods list; an empty list means no lines.
	 */
	private List<GoodsDetail> goodsDetail;

	public PayInfo getPayInfo() {
		return payInfo;
	}

	public List<GoodsDetail> getGoodsDetail() {
		return goodsDetail;
	}

	public static class PayInfo implements Serializable {
		private String num;
		private String ctime;
		private String code;
		/**
		 * An int code whose unset value is 0.
		 */
		private int transport;

		public String getNum() {
			return num;
		}

		public String getCtime() {
			return ctime;
		}

		public String getCode() {
			return code;
		}

		public int getTransport() {
			return transport;
		}
	}

	public static class GoodsDetail implements Serializable {
		private String goodsid;
		private String goodsname;
		private String listpic;
		private int goodsnum;
		private double goodsprice;
		/**
		 * Stored as given, not computed from goodsprice and goodsnum. For example, a price of 2.5
		 * and a num of 4 do not produce 10.0 here.
		 */
		private double sunmprice;
		private int status;
		private int tradestatus;
		private String acceptname;
		private String contact;
		private String address;

		public String getGoodsid() {
			return goodsid;
		}

		public String getGoodsname() {
			return goodsname;
		}

		public String getListpic() {
			return listpic;
		}

		public int getGoodsnum() {
			return goodsnum;
		}

		public double getGoodsprice() {
			return goodsprice;
		}

		public double getSunmprice() {
			return sunmprice;
		}

		public int getStatus() {
			return status;
		}

		public int getTradestatus() {
			return tradestatus;
		}

		public String getAcceptname() {
			return acceptname;
		}

		public String getContact() {
			return contact;
		}

		public String getAddress() {
			return address;
		}
	}
}
