/*
 * Serializable goods record with public fields. goodsprice is a double, but sellnum is text, and
 * online defaults to 0.
 */
package xyz.belnenix.cloudpos.beans;

import java.io.Serializable;

@SuppressWarnings("serial") 
public class AddValueBean implements Serializable{


	  public String id;
	  public double goodsprice;
	  public String sellnum;
	  public String goodsname;
	  public String goodspic;
	  public String goodsdesc;
	  public int online; 
	  public String operator;
	  public String showprice; // 系统可变价，类似于当面付 传入 title 8个汉字 以内


}
