/*
 * Holds one goods line of an order as a serializable record, with getters and setters only and no
 * logic or validation. Prices are doubles, while the clearing price, the count and the id are
 * strings, and the goods id is a long.
 */
package xyz.belnenix.cloudpos.beans;

import java.io.Serializable;

/**
 * 订单商品详细
 */
public class OrderListBean implements Serializable {
    /**
     * The unit price is kept as a double, but clearingPrice beside it is a String, so callers must
     * convert before comparing the two.
     */
    private double goodsprice;
    private String clearingPrice;
    private String id;
    private String listpic;
    private String goodsname;
    private String goodsnum;
    private String isbargain;
    /**
     * Kept as a String here, while ShoppingCarBean stores the same-named value as an int.
     */
    private String storenum;
    public String getStorenum() {
        return storenum;
    }

    public void setStorenum(String storenum) {
        this.storenum = storenum;
    }

    private String pircestatus;
    private double initialprice;
    private double endprice;
    private double settlefee;

    public long getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(long goodsid) {
        this.goodsid = goodsid;
    }

    /**
     * A primitive long, so it reads 0 rather than null when the source data omits it.
     */
    private long goodsid;

    public double getTotalSettlefee() {
        return totalSettlefee;
    }

    public void setTotalSettlefee(double totalSettlefee) {
        this.totalSettlefee = totalSettlefee;
    }

    /**
     * Stored independently: nothing in this class derives it from settlefee and goodsnum, so the
     * two can disagree if set separately.
     */
    private double totalSettlefee;

    public double getSettlefee() {
        return settlefee;
    }

    public void setSettlefee(double settlefee) {
        this.settlefee = settlefee;
    }

    public String getIsbargain() {
        return isbargain;
    }

    public void setIsbargain(String isbargain) {
        this.isbargain = isbargain;
    }

    public String getClearingPrice() {
        return clearingPrice;
    }

    public void setClearingPrice(String clearingPrice) {
        this.clearingPrice = clearingPrice;
    }

    public String getListpic() {
        return listpic;
    }

    public double getInitialprice() {
        return initialprice;
    }

    public void setInitialprice(double initialprice) {
        this.initialprice = initialprice;
    }

    public double getEndprice() {
        return endprice;
    }

    public void setEndprice(double endprice) {
        this.endprice = endprice;
    }

    public String getPircestatus() {
        return pircestatus;
    }

    public void setPircestatus(String pircestatus) {
        this.pircestatus = pircestatus;
    }

    public void setListpic(String listpic) {
        this.listpic = listpic;
    }

    public double getGoodsprice() {
        return goodsprice;
    }

    public void setGoodsprice(double goodsprice) {
        this.goodsprice = goodsprice;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The count is a String, so arithmetic on it needs parsing, and parsing fails on null or
     * non-numeric text.
     */
    public String getGoodsnum() {
        return goodsnum;
    }

    public void setGoodsnum(String goodsnum) {
        this.goodsnum = goodsnum;
    }
}
