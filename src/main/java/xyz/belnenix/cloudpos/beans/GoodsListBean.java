package xyz.belnenix.cloudpos.beans;

import java.util.List;

public class GoodsListBean {

	/**
	 * Note the reversed sense: 0 means the prepayment was made.
	 */
	public int pay_status; // 是否支付了预付款 0 是 1 不是

	public double prepay; // 预付款

	public String user_login_name; // 下单人
	
	public double servicefee; // 信用卡价格
	
	/**
	 * Goods lines of the order. The list may be null when the response has none.
	 */
	public List<OrderListBean> goodslist;
}
