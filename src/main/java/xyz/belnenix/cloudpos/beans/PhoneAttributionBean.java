/*
 * Read-only holder of three strings. With no setter, each getter returns null unless something
 * fills the private field.
 */
package xyz.belnenix.cloudpos.beans;

/**
 * Carrier and region of a phone number (Phone/Phone).
 */
public class PhoneAttributionBean {
    private String mobile_type;
    private String mobile_pro;
    private String mobile_city;

    public String getMobile_type() {
        return mobile_type;
    }

    public String getMobile_pro() {
        return mobile_pro;
    }

    public String getMobile_city() {
        return mobile_city;
    }
}
