/*
 * Serializable buy request with a price range, area, contact and a nested user profile. UserInfo
 * is a non-static inner class, so each instance holds its enclosing BuyBean, and serializing it
 * writes that bean too.
 */
package xyz.belnenix.cloudpos.beans;

import java.io.Serializable;

@SuppressWarnings("serial")
public class BuyBean implements Serializable {
	
	public Long id;
	public String uid;//购买者UID
	public String title;
	public String type;//类型
	public double startprice;//起始价格
	public double endprice;//终止价格
	public String description;
	public String area;
	public String ctime;
	public int status;
	public String phone;
	public UserInfo userinfo;
	
		public class UserInfo implements Serializable{
			public String realname;
			public String user_nickname;
			public String user_pic_assetid;
			public String sex;
			public String sign_words;
			}


}
