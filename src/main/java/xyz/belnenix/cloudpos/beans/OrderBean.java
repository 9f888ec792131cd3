/*
 * Read-only carrier of a payment order. There is no setter or constructor, so every field is
 * filled from outside, and the getters hand the values on unchanged.
 */
package xyz.belnenix.cloudpos.beans;

/**
 * A signed payment order (PaySign/Payposm, payPosmEcp, Paymposmore) handed to the MPOS app.
 */
public class OrderBean {
    private String transType;
    private String mechantName;
    private String orderNo;
    private String currencyCode;
    private String randomNum;
    private String signData;
    /**
     * A double, so amounts may carry binary rounding; for example, 0.1 is not stored exactly.
     */
    private double amount;

    public String getTransType() {
        return transType;
    }

    public String getMechantName() {
        return mechantName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getRandomNum() {
        return randomNum;
    }

    public String getSignData() {
        return signData;
    }

    public double getAmount() {
        return amount;
    }
}
