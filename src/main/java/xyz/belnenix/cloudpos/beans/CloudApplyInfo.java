/*
 * Serializable application record of company, shop, contact, address, review status and time, all
 * kept as Strings.
 */
package xyz.belnenix.cloudpos.beans;

import java.io.Serializable;

public class CloudApplyInfo implements Serializable {
	
  public String id;
	public String cname;
	public String shopname;
	public String contact;
	public String address;
	public String status;//审核状态0:未审核1:审核中2:通过
	public String ctime;

}
