/*
 * Holds an order's payment header and its goods lines: one PayInfoEntity and a list of
 * GoodsDetailEntity. Each is a static nested Serializable class with private fields behind plain
 * getters and setters. Nothing is computed or checked. Every setter stores the value or reference
 * it is given, every getter returns it unchanged, and fields stay null until set. Both nested
 * classes are static, so they can be created without an enclosing OrderDetailsBean, and
 * serializing one does not pull in an outer instance.
 */
package xyz.belnenix.cloudpos.beans;

import java.io.Serializable;
import java.util.List;

/**
 *  订单详情
 */
public class OrderDetailsBean implements Serializable {

    /**
     * No serialVersionUID is declared here or in the nested classes, so Java derives one from each
     * class's shape. Adding, removing or retyping a field changes that value, and copies
     * serialized earlier then fail to load with InvalidClassException.
     */
    private PayInfoEntity payInfo;
    private List<GoodsDetailEntity> goodsDetail;

    public void setPayInfo(PayInfoEntity payInfo) {
        this.payInfo = payInfo;
    }

    /**
     * The list is kept by reference, not copied, so later changes made by the caller show through
     * getGoodsDetail, and the reverse holds too.
     */
    public void setGoodsDetail(List<GoodsDetailEntity> goodsDetail) {
        this.goodsDetail = goodsDetail;
    }

    /**
     * Returns null until setPayInfo has been called.
     */
    public PayInfoEntity getPayInfo() {
        return payInfo;
    }

    public List<GoodsDetailEntity> getGoodsDetail() {
        return goodsDetail;
    }

    /**
     * Payment header of one order. Its string fields hold text exactly as received, and its money
     * fields are boxed so that an absent amount can stay null.
     */
    public static class PayInfoEntity implements Serializable{

        private String couloguid;
        private String coulogid;
        private String pmobile;
        private String transport;
        private String address;
        private String remark;
        private String num;
        private String shopname;
        /**
         * couponfee, prepay, servicefee and paymoney are boxed Double and stay null when unset, so
         * unboxing them into a double throws NullPointerException. selffee, by contrast, is a
         * String.
         */
        private Double couponfee;
        private String ecp_ext;
        private String prepaystu;
        private String acceptname;
        private String ctime;
        private String payway;
        private String tradestatus;
        private String code;
        private String pay_status;
        private String selffee;
        private String phone;
        private String contact;
        private Double prepay;
        private Double servicefee;
        private Double paymoney;
        /**
         * Holds the reference passed to setPayway_list, which may be null or empty. Each entry
         * pairs a payway with a feetype.
         */
        private List<PaywayList> payway_list;

        public String getCouloguid() {
            return couloguid;
        }

        public void setCouloguid(String couloguid) {
            this.couloguid = couloguid;
        }

        /**
         * Returns the stored list itself, so a caller that modifies it changes this entity.
         */
        public List<PaywayList> getPayway_list() {
            return payway_list;
        }

        public void setPayway_list(List<PaywayList> payway_list) {
            this.payway_list = payway_list;
        }

        public String getEcp_ext() {
            return ecp_ext;
        }

        public void setEcp_ext(String ecp_ext) {
            this.ecp_ext = ecp_ext;
        }

        public String getCoulogid() {
            return coulogid;
        }

        public void setCoulogid(String coulogid) {
            this.coulogid = coulogid;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setShopname(String shopname) {
            this.shopname = shopname;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setPayway(String payway) {
            this.payway = payway;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setPay_status(String pay_status) {
            this.pay_status = pay_status;
        }

        public void setCouponfee(Double couponfee) {
            this.couponfee = couponfee;
        }

        public void setServicefee(Double servicefee) {
            this.servicefee = servicefee;
        }

        public void setTransport(String transport) {
            this.transport = transport;
        }

        public void setSelffee(String selffee) {
            this.selffee = selffee;
        }

        public void setAcceptname(String acceptname) {
            this.acceptname = acceptname;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public void setPmobile(String pmobile) {
            this.pmobile = pmobile;
        }

        /**
         * May return null. Check it before arithmetic, because auto-unboxing a null Double throws.
         */
        public Double getPrepay() {
            return prepay;
        }

        public void setPrepay(Double prepay) {
            this.prepay = prepay;
        }

        public void setPrepaystu(String prepaystu) {
            this.prepaystu = prepaystu;
        }

        public void setTradestatus(String tradestatus) {
            this.tradestatus = tradestatus;
        }

        public String getRemark() {
            return remark;
        }

        public String getShopname() {
            return shopname;
        }

        public String getCtime() {
            return ctime;
        }

        public String getNum() {
            return num;
        }

        public String getPhone() {
            return phone;
        }

        public String getPayway() {
            return payway;
        }

        public String getCode() {
            return code;
        }

        public String getPay_status() {
            return pay_status;
        }

        public Double getCouponfee() {
            return couponfee;
        }

        public Double getServicefee() {
            return servicefee;
        }

        public String getTransport() {
            return transport;
        }

        public String getSelffee() {
            return selffee;
        }

        public String getAcceptname() {
            return acceptname;
        }

        public String getAddress() {
            return address;
        }

        public String getContact() {
            return contact;
        }

        public String getPmobile() {
            return pmobile;
        }

        public Double getPaymoney() {
            return paymoney;
        }

        public void setPaymoney(Double paymoney) {
            this.paymoney = paymoney;
        }

        /**
         * prepaystu is a separate String from the prepay amount, and neither is derived from the
         * other here.
         */
        public String getPrepaystu() {
            return prepaystu;
        }

        public String getTradestatus() {
            return tradestatus;
        }

        /**
         * Static nested pair of payway and feetype strings, making up one entry of payway_list.
         * Both fields start null.
         */
        public static class PaywayList implements Serializable {

            private String feetype;

            private String payway;

            public String getPayway() {
                return payway;
            }

            public void setPayway(String payway) {
                this.payway = payway;
            }

            public String getFeetype() {
                return feetype;
            }

            public void setFeetype(String feetype) {
                this.feetype = feetype;
            }
        }

    }

    /**
     * One goods line of the order. Unlike PayInfoEntity, its prepay and paymoney are Strings, so
     * the same names hold different types in the two classes, and code copying values between them
     * must convert.
     */
    public static class GoodsDetailEntity implements Serializable {

        private String goodsname;
        /**
         * A primitive int, so an unset count reads as 0 rather than null and cannot signal
         * absence.
         */
        private int goodsnum;
        private String goodsid;
        private String shopid;
        private String tradestatus;
        private String status;
        private String accountfee;
        private String settlefee;
        private String listpic;
        private String sunmprice;
        private String acceptname;
        private String address;
        private String contact;
        private String prepay;
        private String paymoney;
        private String prepaystu;
        private String goodsstatus;
        private String good_prepay;
        /**
         * A boxed Double that stays null when the price was never set, unlike goodsnum, which
         * defaults to 0.
         */
        private Double goodsprice;
        private String tel_operator;

        public void setGoodsname(String goodsname) {
            this.goodsname = goodsname;
        }

        public int getGoodsnum() {
            return goodsnum;
        }

        public void setGoodsnum(int goodsnum) {
            this.goodsnum = goodsnum;
        }

        public void setGoodsid(String goodsid) {
            this.goodsid = goodsid;
        }

        public void setShopid(String shopid) {
            this.shopid = shopid;
        }

        public void setTradestatus(String tradestatus) {
            this.tradestatus = tradestatus;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setAccountfee(String accountfee) {
            this.accountfee = accountfee;
        }

        public void setSettlefee(String settlefee) {
            this.settlefee = settlefee;
        }

        public void setListpic(String listpic) {
            this.listpic = listpic;
        }

        public void setSunmprice(String sunmprice) {
            this.sunmprice = sunmprice;
        }

        public void setGood_prepay(String good_prepay) {
            this.good_prepay = good_prepay;
        }

        public void setAcceptname(String acceptname) {
            this.acceptname = acceptname;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public void setPrepay(String prepay) {
            this.prepay = prepay;
        }

        public void setPaymoney(String paymoney) {
            this.paymoney = paymoney;
        }

        public void setPrepaystu(String prepaystu) {
            this.prepaystu = prepaystu;
        }

        public void setGoodsstatus(String goodsstatus) {
            this.goodsstatus = goodsstatus;
        }

        public String getGoodsname() {
            return goodsname;
        }

        /**
         * May return null, so unboxing it for arithmetic needs a null check first.
         */
        public Double getGoodsprice() {
            return goodsprice;
        }

        public void setGoodsprice(Double goodsprice) {
            this.goodsprice = goodsprice;
        }

        public String getGoodsid() {
            return goodsid;
        }

        public String getShopid() {
            return shopid;
        }

        public String getTradestatus() {
            return tradestatus;
        }

        public String getStatus() {
            return status;
        }

        public String getAccountfee() {
            return accountfee;
        }

        public String getSettlefee() {
            return settlefee;
        }

        public String getListpic() {
            return listpic;
        }

        /**
         * Kept as a String, whereas OrderDetailBean.GoodDetail holds a field of the same name as
         * an int, so values move between them only by parsing or formatting.
         */
        public String getSunmprice() {
            return sunmprice;
        }

        public String getGood_prepay() {
            return good_prepay;
        }

        public String getAcceptname() {
            return acceptname;
        }

        public String getAddress() {
            return address;
        }

        public String getContact() {
            return contact;
        }

        /**
         * Text, not a number. For example, "5.00" must be parsed before any sum, and null or
         * non-numeric text needs handling by the caller.
         */
        public String getPrepay() {
            return prepay;
        }

        public String getPaymoney() {
            return paymoney;
        }

        public String getPrepaystu() {
            return prepaystu;
        }

        public String getGoodsstatus() {
            return goodsstatus;
        }

        /**
         * Plain String accessor pair like the others. The value stays null until setTel_operator
         * is called.
         */
        public String getTel_operator() {
            return tel_operator;
        }

        public void setTel_operator(String tel_operator) {
            this.tel_operator = tel_operator;
        }
    }
}
