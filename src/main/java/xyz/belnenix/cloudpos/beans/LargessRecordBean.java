/*
 * Serializable record of an id, a phone list, a time, totals kept as strings, and a goods name.
 */
package xyz.belnenix.cloudpos.beans;

import java.io.Serializable;
import java.util.List;

public class LargessRecordBean implements Serializable {

  public String id;
  
	public List<String> userphone;

	public String ctime;

	public String totalnum;

	public String totalprice;

	public String ecpgoodsname;
}
