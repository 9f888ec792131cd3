/*
 * Serializable holder for one goods item, including auction timing and price fields, with plain
 * getters and setters and no logic. isSelected and goodsNum record whether the item is selected
 * and how many were chosen. Several fields differ in type from GoodsDetailBean, so copying values
 * between the two beans needs conversion.
 */
package xyz.belnenix.cloudpos.pub.beans;

import java.io.Serializable;

public class GoodsBean implements Serializable {
	/**
	 * No equals or hashCode is defined, so two beans with the same id still compare unequal.
	 */
	private String id;
	private String goodsname;
	/**
	 * Money values are doubles, so sums can carry binary rounding: for example, 0.1 + 0.2 gives
	 * 0.30000000000000004. Format them before display.
	 */
	private double goodsprice;
	private String mainpic;
	private String listpic;
	private String goodsdesc;
	private int sellnum;
	private int storenum;
	/**
	 * ischeck is an int here but a String in GoodsDetailBean.
	 */
	private int ischeck;
	/**
	 * goodstype is a String here but a short in GoodsDetailBean.
	 */
	private String goodstype;// 商品类型
	/**
	 * Start and end times are longs, and this class does not fix their unit. Both must use the
	 * unit of their source.
	 */
	private long starttime;// 拍卖开始时间
	private long endtime;// 拍卖结束时间
	private short status;// 商品状态
	private boolean isSelected;
	/**
	 * These flags are Strings and their values are not checked here.
	 */
	private String isprice;
	private String typename;
	private String isdisplay;
	/**
	 * prepay is a String here but a double in GoodsDetailBean. endprice and initialprice are
	 * doubles here but Strings there.
	 */
	private String prepay;
	private String pircestatus;
	private double endprice;
	private double initialprice;
	private String location;
	private String isbargain;
	/**
	 * unit is stored as given with no range check.
	 */
	private int unit;//商品计算标准
	private double accountfee;
	// 记录选中商品数量
	private int goodsNum;

	public double getAccountfee() {
		return accountfee;
	}

	public void setAccountfee(double accountfee) {
		this.accountfee = accountfee;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getIsbargain() {
		return isbargain;
	}

	public void setIsbargain(String isbargain) {
		this.isbargain = isbargain;
	}

	public String getIsdisplay() {
		return isdisplay;
	}

	public void setIsdisplay(String isdisplay) {
		this.isdisplay = isdisplay;
	}

	public String getIsprice() {
		return isprice;
	}

	public void setIsprice(String isprice) {
		this.isprice = isprice;
	}

	public String getPircestatus() {
		return pircestatus;
	}

	public void setPircestatus(String pircestatus) {
		this.pircestatus = pircestatus;
	}

	public double getEndprice() {
		return endprice;
	}

	public void setEndprice(double endprice) {
		this.endprice = endprice;
	}

	public double getInitialprice() {
		return initialprice;
	}

	public void setInitialprice(double initialprice) {
		this.initialprice = initialprice;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getPrepay() {
		return prepay;
	}

	public void setPrepay(String prepay) {
		this.prepay = prepay;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public String getMainpic() {
		return mainpic;
	}

	public void setMainpic(String mainpic) {
		this.mainpic = mainpic;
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

	public String getListpic() {
		return listpic;
	}

	public void setListpic(String listpic) {
		this.listpic = listpic;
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

	public String getGoodstype() {
		return goodstype;
	}

	public void setGoodstype(String goodstype) {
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

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	/**
	 * The boolean field isSelected is exposed as the bean property "selected" through isSelected
	 * and setSelected.
	 */
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getIscheck() {
		return ischeck;
	}

	public void setIscheck(int ischeck) {
		this.ischeck = ischeck;
	}

	public int getGoodsNum() {
		return goodsNum;
	}

	/**
	 * Any int is accepted, including zero or negative, and it is not bounded by storenum.
	 */
	public void setGoodsNum(int goodsNum) {
		this.goodsNum = goodsNum;
	}

}
