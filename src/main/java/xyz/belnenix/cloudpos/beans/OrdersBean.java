/*
 * Carries one order's request data, such as order number, sign data, random number, amount,
 * currency code, phone, merchant name, transaction type and app identifier, plus a nested
 * OtherBean holding three more strings. Every field is a String, and no accessor parses, checks or
 * transforms its value. Reading the OtherBean values goes through getOthers(), which returns null
 * until setOthers is called.
 */
package xyz.belnenix.cloudpos.beans;

import java.io.Serializable;

public class OrdersBean implements Serializable {
    private String orderNo;
    private String signData;
    private String randomNum;
    /**
     * The amount stays text, so its format is whatever the producer supplies; nothing here checks
     * that it is numeric.
     */
    private String amount;
    private String currencyCode;
    private String tel;
    private String mechantName;

    public OtherBean getOthers() {
        return others;
    }

    public void setOthers(OtherBean others) {
        this.others = others;
    }

    /**
     * Left null unless set, so callers must check it before reading the nested values.
     */
    private OtherBean others;
    private String transType;
    private String appIdentifier;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getRandomNum() {
        return randomNum;
    }

    public void setRandomNum(String randomNum) {
        this.randomNum = randomNum;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getMechantName() {
        return mechantName;
    }

    public void setMechantName(String mechantName) {
        this.mechantName = mechantName;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing OrdersBean. Java
     * serialization of an OtherBean therefore also writes that enclosing object, and creating one
     * outside this class needs the outer.new OtherBean() form.
     */
    public class OtherBean implements Serializable{
        private String sha1;

        public String getSha1() {
            return sha1;
        }

        public void setSha1(String sha1) {
            this.sha1 = sha1;
        }

        public String getHex() {
            return hex;
        }

        public void setHex(String hex) {
            this.hex = hex;
        }

        private String hex;

        public String getBaseencrypt() {
            return baseencrypt;
        }

        public void setBaseencrypt(String baseencrypt) {
            this.baseencrypt = baseencrypt;
        }

        private String baseencrypt;
    }
}
