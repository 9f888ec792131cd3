package xyz.belnenix.cloudpos.pub.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Field names match the server's keys, so renaming any of them changes how the data is mapped.
 */
public class ShopInfo implements Serializable{

	/**
	 * Non-static inner classes hold a reference to the enclosing ShopInfo. Manager and INCoupon
	 * are Serializable, so a shop whose lists contain them can be serialized.
	 */
	public class Manager implements Serializable {
		public String user_phone, user_realname;
	}

	public class INCoupon implements Serializable {
		public String couponname, starttime, endtime;
		public int coupontype;
		public double money, discount;
	}

	public String id;
	/**营业名称*/
	public String shopname;
	/**统一商家码*/
	public String shopid;
	/**纬度*/
	public String latitude;
	/**经度*/
	public String longitude;
	/**营业类型*/
	public String shoptype;
	/**商铺坐标*/
	public String goodslocation;
	/**商铺地址*/
	public String address;
	/**商铺介绍*/
	public String shopdesc;
	/**商铺图片*/
	public String[] shopdescpic;
	/**经营许可证*/
	public String licensepic;
	/**营业名片*/
	public String listpic;
	/**是否具有mpos*/
	public int mpos;
	/**是否支持易神州*/
	public int ggmallid;
	/**易神州乘点名称*/
	public String ggmall_name;
	/**商铺优惠券*/
	public List<INCoupon> coupon;
	/**联系人*/
	public String contact;
	/**商铺管理人员*/
	public List<Manager> admname;
	/**关注度*/
	public String attent;
	/**企业名称*/
	public String enterprisename;
	/** 营业执照图片*/
	public int shop_licensepic;
	/**易代收审核状态*/
	public int shop_apply_status;
	/**易代收商户状态*/
	public int ecp_business_status;
	
	/**
	 * Selection flag kept on the client side only.
	 */
	public boolean isSelected;
}
