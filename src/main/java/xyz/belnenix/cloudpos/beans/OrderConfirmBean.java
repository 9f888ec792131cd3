/*
 * Read-only coupon record with no setters. Both money and discount are doubles, and each reads as
 * 0.0 when the source left it out.
 */
package xyz.belnenix.cloudpos.beans;

/**
 * A coupon usable on the order (Order/OrderConfirm, Order/CouponConfirm); coupontype 2 = cash voucher.
 */
public class OrderConfirmBean {
    private String id;
    private String uid;
    private String couponname;
    private int coupontype;
    private double money;
    private double discount;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getCouponname() {
        return couponname;
    }

    public int getCoupontype() {
        return coupontype;
    }

    public double getMoney() {
        return money;
    }

    public double getDiscount() {
        return discount;
    }
}
