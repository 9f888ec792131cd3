/*
 * Serializable holder with public fields for one item, all strings except the int online.
 */
package xyz.belnenix.cloudpos.beans;

import java.io.Serializable;

public class RedPackageBean implements Serializable{
    public String id;
    public String goodspic;
    public String goodsdesc;
    public String operator;
    public String goodsname;
    public String goodsprice;
    public String sendnum;
    public int online;
}
