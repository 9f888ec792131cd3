package xyz.belnenix.cloudpos.beans;

import java.io.Serializable;

/**
 * 商品列表 商品信息bean
 *
 */
@SuppressWarnings("serial") 
public class GoodsManagerBean implements Serializable{
	    /** id */
	    public String id;
	    /** 售价 */
	    public double goodsprice = 0.0;
	    /** 被浏览数*/
	    public String sellnum;
	    /** 物品名 */
	    public String goodsname;
	    /** 物品图  */
	    public String goodspic;
	    public String ecptype;
	    /** 表示收益 单位分 */
	    public double accountfee = 0.0;
	    /** 是否上架 */
	    public int online = 0;
	    /** 商家号 */
	    public String shopid;
	    /** 系统可变价，类似于当面付 传入 title 8个汉字 以内 */
	    public String showprice;
	    /** 标示是否是消费券（1--消费券，0--不是消费券）*/
	    public String status;
	    /** 0代表实物，1代表可变价 */
	    public String goodstype;
	    public String operator;



}
