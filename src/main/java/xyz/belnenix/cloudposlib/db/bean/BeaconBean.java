/*
 * Plain serializable holder for one beacon record: an identifier, major and minor strings, a shop
 * name, a list picture, a long time value, a read flag and an integer handle state, each with a
 * getter and a setter.
 */
package xyz.belnenix.cloudposlib.db.bean;

import java.io.Serializable;

public class BeaconBean implements Serializable {
    private String uuid;
    private String shopname;
    private long time;
    private String listpic;
    private boolean isread;
    private String major;
    private String minor;
    /**
     * The seven-argument constructor does not set this field, so it stays 0 until setIshandle is
     * called.
     */
    private int ishandle;

    public BeaconBean(){}
    /**
     * The arguments run uuid, listpic, shopname, so listpic comes before shopname, unlike the
     * field order; callers must pass them in this order.
     */
    public  BeaconBean(String uuid,String listpic,String shopname,long time,boolean isread,String major, String minor){
        this.uuid = uuid;
        this.listpic = listpic;
        this.shopname = shopname;
        this.time = time;
        this.isread = isread;
        this.major = major;
        this.minor = minor;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public String getListpic() {
        return listpic;
    }

    public void setListpic(String listpic) {
        this.listpic = listpic;
    }

    public boolean isread() {
        return isread;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }

    public int getIshandle() {
        return ishandle;
    }

    public void setIshandle(int ishandle) {
        this.ishandle = ishandle;
    }
}
