/*
 * Read-only service request record. Every field, including the status and type codes, is a String,
 * so callers compare text such as "1" rather than numbers. MposApplyBean extends it and adds an
 * id.
 */
package xyz.belnenix.cloudpos.beans;

/**
 * A service request (Merchant/find). tradestatus is "1".."4", servicetype "1".."3".
 */
public class ServiceDetailsBean {
    private String ctime;
    private String cname;
    private String shopname;
    private String contact;
    /**
     * Kept as text, so comparisons need equals rather than ==.
     */
    private String tradestatus;
    private String address;
    private String servicetype;
    private String content;

    public String getCtime() {
        return ctime;
    }

    public String getCname() {
        return cname;
    }

    public String getShopname() {
        return shopname;
    }

    public String getContact() {
        return contact;
    }

    public String getTradestatus() {
        return tradestatus;
    }

    public String getAddress() {
        return address;
    }

    public String getServicetype() {
        return servicetype;
    }

    public String getContent() {
        return content;
    }
}
