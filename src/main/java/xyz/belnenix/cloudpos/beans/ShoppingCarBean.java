/*
 * Holds one shopping-cart line: goods identity, picture, name, shop, unit price, quantity, stock,
 * pay amount and a selection flag. It has plain accessors with no computation. Unlike
 * OrderListBean, the quantity and stock are ints and the goods id is a String.
 */
package xyz.belnenix.cloudpos.beans;

import java.io.Serializable;

public class ShoppingCarBean implements Serializable {
    private double goodsprice;
    private String id;
    private String goodsid;
    private String listpic;
    /**
     * An int, so an unset quantity reads 0, not null.
     */
    private int goodsnum;
    private String goodsname;
    private String shopname;
    /**
     * Stored as given: nothing here multiplies goodsprice by goodsnum, so whoever changes the
     * quantity must also update this value for the two to match.
     */
    private double paymoney;
    /**
     * Its accessors are isSelected() and setSelected(), the JavaBean boolean form, so bean-based
     * tools see a property named selected. The flag defaults to false.
     */
    private boolean isSelected;
    private double initialprice;
    private double endprice;
    private String pircestatus;
    public int getStorenum() {
        return storenum;
    }

    public void setStorenum(int storenum) {
        this.storenum = storenum;
    }

    /**
     * An int here, while OrderListBean keeps the same-named value as a String.
     */
    private int storenum;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public String getListpic() {
        return listpic;
    }

    public void setListpic(String listpic) {
        this.listpic = listpic;
    }

    public int getGoodsnum() {
        return goodsnum;
    }

    public void setGoodsnum(int goodsnum) {
        this.goodsnum = goodsnum;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public double getPaymoney() {
        return paymoney;
    }

    public void setPaymoney(double paymoney) {
        this.paymoney = paymoney;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public double getGoodsprice() {
        return goodsprice;
    }

    public void setGoodsprice(double goodsprice) {
        this.goodsprice = goodsprice;
    }
}
