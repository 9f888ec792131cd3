/*
 * Serializable order detail holding a goods list plus one payment record. GoodDetail and PayInfo
 * are non-static inner classes, so each instance keeps its enclosing OrderDetailBean, and
 * serializing one writes that bean too.
 */
package xyz.belnenix.cloudpos.beans;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class OrderDetailBean implements Serializable {
	
	public List<GoodDetail> goodsDetail;
	public PayInfo payInfo;
	
	
	public class GoodDetail implements Serializable {
		public String listpic;
		public int sunmprice;
		public String tradestatus;
		public String goodsname;
		public String goodsnum;
		public String goodsprice;
	}
	
	public class PayInfo implements Serializable {
		
		public String ctime;
		public String num;
		public String payway;
		public String phone;
	}

}
