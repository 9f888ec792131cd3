/*
 * Serializable holder of one shop's public fields: names, descriptions, three description-picture
 * slots, enterprise details, address text and coordinates. Every field is a String except
 * ecp_business_status, which is an int and reads 0 when never set.
 */
package xyz.belnenix.cloudpos.beans;

import java.io.Serializable;

public class ShopBean implements Serializable {

    public String listpic;
    public String id;
    public String user_realname;
    public int ecp_business_status;
    public String shopname;
    public String shoptype;
    public String shopkeeper_contact;
    public String desc;
    public String shopdesc;
    public String shopdescpic_1;
    public String shopdescpic_2;
    public String shopdescpic_3;
    public String enterprisename;
    public String enterprisenumber;
    public String city;
    public String address;
    public String pro;
    public String province;
    /**
     * Coordinates are strings, so any distance or map use must parse them and handle null or blank
     * values first.
     */
    public String longitude;
    public String licensepic;
    public String latitude;
    public String cit;
    public String contact;

}
