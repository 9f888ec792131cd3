/*
 * Serializable detail record for one goods item, holding a list of main pictures, auction prices
 * and deposit, timing, device type and the owning shop as a nested ShopInfo. It has only fields
 * and accessors. Serializing it also writes the ShopInfo, whose coupon and manager lists hold
 * Serializable inner classes that carry their enclosing ShopInfo along. goodstype is a short here,
 * ischeck a String, initialprice and endprice Strings and prepay a double, unlike GoodsBean.
 */
package xyz.belnenix.cloudpos.pub.beans;

import java.io.Serializable;
import java.util.List;

public class GoodsDetailBean implements Serializable {
	private String id;
	private String goodsname;
	private double goodsprice;
	private String goodsdesc;
	private String shopid;
	private String listpic;
	/**
	 * The list is kept by reference, not copied. Its runtime class must be serializable for the
	 * bean to serialize.
	 */
	private List<String> mainpic;
	private int sellnum;
	private int storenum;
	private short goodstype;// 类型
	private String isprice;// 是否标明价格
	private String isdisplay;// 是否拍品展示
	private String pircestatus;// 多口价还是固定价
	/**
	 * These prices are Strings. Doing arithmetic on them needs parsing, which throws
	 * NumberFormatException on non-numeric text.
	 */
	private String initialprice;// 拍品起拍价
	private String endprice;// 拍品保留价
	private double prepay;// 拍品保证金
	/**
	 * Start and end times are longs, and this class does not fix their unit.
	 */
	private long starttime;
	private long endtime;
	private String devicetype;// 设备类型
	/**
	 * shopinfo stays null until setShopinfo is called. Check it before reading shop fields.
	 */
	private ShopInfo shopinfo;
	private String iscoupon;
	private int unit;
	
	/**
	 * sort is a String, so ordering by it compares text: "10" sorts before "9" unless the values
	 * are parsed first.
	 */
	private String sort;//商品排列序号

	public String getIsprice() {
		return isprice;
	}

	public void setIsprice(String isprice) {
		this.isprice = isprice;
	}

	public String getIsdisplay() {
		return isdisplay;
	}

	public void setIsdisplay(String isdisplay) {
		this.isdisplay = isdisplay;
	}

	public String getPircestatus() {
		return pircestatus;
	}

	public void setPircestatus(String pircestatus) {
		this.pircestatus = pircestatus;
	}

	public String getInitialprice() {
		return initialprice;
	}

	public void setInitialprice(String initialprice) {
		this.initialprice = initialprice;
	}

	public String getEndprice() {
		return endprice;
	}

	public void setEndprice(String endprice) {
		this.endprice = endprice;
	}

	public double getPrepay() {
		return prepay;
	}

	public void setPrepay(double prepay) {
		this.prepay = prepay;
	}

	/**
	 * Returns the nested ShopInfo itself, so changes made through it show in this bean.
	 */
	public ShopInfo getShopinfo() {
		return shopinfo;
	}

	public void setShopinfo(ShopInfo shopinfo) {
		this.shopinfo = shopinfo;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * These fields come after accessors that use them. Java allows this because field order inside
	 * a class does not limit access.
	 */
	private String ctime;
	private short status;
	private String ischeck;
	private String cadmid;
	private String location;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public double getGoodsprice() {
		return goodsprice;
	}

	public void setGoodsprice(double goodsprice) {
		this.goodsprice = goodsprice;
	}

	public String getGoodsdesc() {
		return goodsdesc;
	}

	public void setGoodsdesc(String goodsdesc) {
		this.goodsdesc = goodsdesc;
	}

	public String getListpic() {
		return listpic;
	}

	public void setListpic(String listpic) {
		this.listpic = listpic;
	}

	public List<String> getMainpic() {
		return mainpic;
	}

	public void setMainpic(List<String> mainpic) {
		this.mainpic = mainpic;
	}

	public int getSellnum() {
		return sellnum;
	}

	public void setSellnum(int sellnum) {
		this.sellnum = sellnum;
	}

	public int getStorenum() {
		return storenum;
	}

	public void setStorenum(int storenum) {
		this.storenum = storenum;
	}

	public short getGoodstype() {
		return goodstype;
	}

	public void setGoodstype(short goodstype) {
		this.goodstype = goodstype;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public String getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}

	public String getCadmid() {
		return cadmid;
	}

	public void setCadmid(String cadmid) {
		this.cadmid = cadmid;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public String getIscoupon() {
		return iscoupon;
	}

	public void setIscoupon(String iscoupon) {
		this.iscoupon = iscoupon;
	}

	public String getIscheck() {
		return ischeck;
	}

	public void setIscheck(String ischeck) {
		this.ischeck = ischeck;
	}

	public String getSort() {
		return sort;
	}

	/**
	 * Stores the text as given, with no check that it is numeric.
	 */
	public void setSort(String sort) {
		this.sort = sort;
	}

	public int getUnit() {
		return unit;
	}

	/**
	 * unit is stored with no range check, as in GoodsBean.
	 */
	public void setUnit(int unit) {
		this.unit = unit;
	}
	
}
