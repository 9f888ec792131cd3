/*
 * Mutable record of the logged-in user: ids, login token, shop identity, names, pictures and
 * several int status codes, each with a plain getter and setter. Nothing is checked or derived
 * here, so any value is accepted as given. Strings stay null and ints stay 0 until set.
 */
package xyz.belnenix.cloudpos.pub.beans;

/**
 * 登录用户
 */
public class MemberBean {
    private String id;
    private String logintoken;
    /**
     * An int code, and 0 is also its unset value, so an unset type and a type of 0 look the same.
     */
    private int user_type;
    /**
     * Separate from shopid_num; setting one never updates the other.
     */
    private String shopid;
    private String shopname;
    private String phone;
    private String cname;
    private String listpic;
    private String mainpic;
    private String failreason;
    /**
     * An int, unlike listpic and mainpic, which hold Strings.
     */
    private int shop_licensepic;
    /**
     * The status ints are not interpreted in this class; 0 is both a possible code and the value
     * left when unset.
     */
    private int shop_apply_status;
    private int shopid_num;
    private int ecp_business_status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogintoken() {
        return logintoken;
    }

    public void setLogintoken(String logintoken) {
        this.logintoken = logintoken;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getListpic() {
        return listpic;
    }

    public void setListpic(String listpic) {
        this.listpic = listpic;
    }

    public String getMainpic() {
        return mainpic;
    }

    public void setMainpic(String mainpic) {
        this.mainpic = mainpic;
    }

    public String getFailreason() {
        return failreason;
    }

    public void setFailreason(String failreason) {
        this.failreason = failreason;
    }

    public int getShop_licensepic() {
        return shop_licensepic;
    }

    public void setShop_licensepic(int shop_licensepic) {
        this.shop_licensepic = shop_licensepic;
    }

    public int getShop_apply_status() {
        return shop_apply_status;
    }

    public void setShop_apply_status(int shop_apply_status) {
        this.shop_apply_status = shop_apply_status;
    }

    public int getShopid_num() {
        return shopid_num;
    }

    public void setShopid_num(int shopid_num) {
        this.shopid_num = shopid_num;
    }

    public int getEcp_business_status() {
        return ecp_business_status;
    }

    public void setEcp_business_status(int ecp_business_status) {
        this.ecp_business_status = ecp_business_status;
    }
}
