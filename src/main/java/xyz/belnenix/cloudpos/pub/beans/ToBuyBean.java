/*
 * Mutable purchase draft, filled field by field through setters and then serialized whole for the
 * next screen. The amount appears twice, once as the double totalPrice and once as the String
 * selectTotalPrice, with the selectPrice flag beside them; nothing here keeps the two in step.
 */
package xyz.belnenix.cloudpos.pub.beans;

import java.io.Serializable;

/**
 * What is about to be bought; built on the client and handed on as extra "bean".
 * goods is "id-num,id-num".
 */
public class ToBuyBean implements Serializable {
	/**
	 * For example, "12-3,15-1" means id 12 with num 3 and id 15 with num 1. The format is not
	 * checked here.
	 */
	private String goods;
	private String orderSerialnumber;
	private double totalPrice;
	private String shopName;
	private String shopId;
	private int orderType;
	/**
	 * A long that reads as 0 when unset.
	 */
	private long couponID;
	private String phone;
	private String ecpExt;
	private String goodsname;
	/**
	 * Both booleans default to false, and their setters are named setIsBook and setIsSelectPrice.
	 */
	private boolean book;
	private boolean selectPrice;
	/**
	 * Text, while totalPrice is a double, so it is stored and read back exactly as set.
	 */
	private String selectTotalPrice;

	public String getGoods() {
		return goods;
	}

	public void setGoods(String goods) {
		this.goods = goods;
	}

	public String getOrderSerialnumber() {
		return orderSerialnumber;
	}

	public void setOrderSerialnumber(String orderSerialnumber) {
		this.orderSerialnumber = orderSerialnumber;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public long getCouponID() {
		return couponID;
	}

	public void setCouponID(long couponID) {
		this.couponID = couponID;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEcpExt() {
		return ecpExt;
	}

	public void setEcpExt(String ecpExt) {
		this.ecpExt = ecpExt;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public boolean isBook() {
		return book;
	}

	public void setIsBook(boolean book) {
		this.book = book;
	}

	public boolean isSelectPrice() {
		return selectPrice;
	}

	public void setIsSelectPrice(boolean selectPrice) {
		this.selectPrice = selectPrice;
	}

	public String getSelectTotalPrice() {
		return selectTotalPrice;
	}

	public void setSelectTotalPrice(String selectTotalPrice) {
		this.selectTotalPrice = selectTotalPrice;
	}
}
