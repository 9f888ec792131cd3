/*
 * Mutable holder for a goods record being added, with private String fields behind plain getters
 * and setters. Nothing is parsed, checked or derived: prices, counts, times and flags all stay as
 * text exactly as set, and any field never set stays null. It does not implement Serializable,
 * unlike most beans beside it, so it cannot be passed as a Serializable extra in an Intent or
 * Bundle.
 */
package xyz.belnenix.cloudpos.beans;

/**
 * 添加商品 商品基本信息bean
 *
 */
public class GoodsAddBean {
	
	/**
	 * Prices (initialprice, endprice, goodsprice) and counts (sellnum, storenum) are Strings, so
	 * callers must parse them and handle null or non-numeric text themselves.
	 */
	private String  id;
	private String  goodsname;
	private String isprice;
	private String isdisplay;
	private String pircestatus;
	private String initialprice;
	private String endprice;
	private String goodsprice;
	private String listpic;
	private String sellnum;
	private String storenum;
	private String goodstype;
	
	/**
	 * The second group holds the time window, status, location and unit, which are also unchecked
	 * Strings.
	 */
	private String starttime;
	private String endtime;
	private String status;
	private String location;
	private String unit;
	
	/**
	 * Each setter overwrites its field with no validation, and passing null clears it.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public void setIsprice(String isprice) {
		this.isprice = isprice;
	}

	public void setIsdisplay(String isdisplay) {
		this.isdisplay = isdisplay;
	}

	public void setPircestatus(String pircestatus) {
		this.pircestatus = pircestatus;
	}

	public void setInitialprice(String initialprice) {
		this.initialprice = initialprice;
	}

	public void setEndprice(String endprice) {
		this.endprice = endprice;
	}

	public void setGoodsprice(String goodsprice) {
		this.goodsprice = goodsprice;
	}

	public void setListpic(String listpic) {
		this.listpic = listpic;
	}

	public void setSellnum(String sellnum) {
		this.sellnum = sellnum;
	}

	public void setStorenum(String storenum) {
		this.storenum = storenum;
	}

	public void setGoodstype(String goodstype) {
		this.goodstype = goodstype;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Getters return the stored value unchanged, or null when its setter was never called.
	 */
	public String getId() {
		return id;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public String getIsprice() {
		return isprice;
	}

	public String getIsdisplay() {
		return isdisplay;
	}

	public String getPircestatus() {
		return pircestatus;
	}

	public String getInitialprice() {
		return initialprice;
	}

	public String getEndprice() {
		return endprice;
	}

	public String getGoodsprice() {
		return goodsprice;
	}

	public String getListpic() {
		return listpic;
	}

	public String getSellnum() {
		return sellnum;
	}

	public String getStorenum() {
		return storenum;
	}

	public String getGoodstype() {
		return goodstype;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getStatus() {
		return status;
	}

	public String getLocation() {
		return location;
	}

	public String getUnit() {
		return unit;
	}
}
