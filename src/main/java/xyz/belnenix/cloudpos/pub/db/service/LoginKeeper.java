/*
 * Keeps the logged-in member's profile as string key/value pairs through DataSetting and rebuilds
 * a MemberBean from them. write stores each field as text. read parses the numeric fields back and
 * falls back to defaults for absent keys. remove deletes the same keys. All three methods use the
 * same fourteen keys, so a key added to one must be added to the others. Numbers are converted to
 * and from String because only string values are passed to and read from the store.
 */
package xyz.belnenix.cloudpos.pub.db.service;

import android.content.Context;

import xyz.belnenix.cloudpos.pub.beans.MemberBean;
import xyz.belnenix.cloudposlib.db.DataSetting;

/**
 * 登录信息保存
 *
 */
public class LoginKeeper{

	/**
	 * Storage keys, one per member field. Renaming one leaves any value already written under the
	 * old name unreachable.
	 */
	private static final String KEY_USER_ID = "login_user_id";
	private static final String KEY_USER_TOKEN = "login_user_token";
	private static final String KEY_USER_TYPE = "login_user_type";
	private static final String KEY_SHOP_ID = "login_shop_id";
	private static final String KEY_SHOP_NAME = "login_shop_name";
	private static final String KEY_PHONE = "login_phone_number";
	private static final String KEY_CNAME = "login_cname";
	private static final String KEY_LISTPIC = "login_listpic";
	private static final String KEY_MAINPIC = "login_mainpic";
	private static final String KEY_SHOP_LICENSEPIC = "shop_licensepic";
	private static final String KEY_SHOP_APPLY_STATUS = "shop_apply_status";
	private static final String KEY_FAIL_REASON = "failreason";
	private static final String KEY_SHOPID_NUM = "shopid_num";
	private static final String KEY_BUSINESS_STATUS = "ecp_business_status";
	
	private DataSetting dataSetting;

	public LoginKeeper(Context context) {
		// Each keeper wraps its own DataSetting built from the given context.
		dataSetting=new DataSetting(context);
	}

	/**
	 * A key that was never written yields its default: empty text, 0 for the user type and -1 for
	 * the other numeric fields. On a fresh install this returns a bean filled with those defaults
	 * rather than null.
	 */
	public MemberBean read() {
		MemberBean result=new MemberBean();
		result.setId(dataSetting.getValue(KEY_USER_ID, ""));
		// Integer.valueOf throws NumberFormatException if the stored text is not a number. For
		// example, a stored "2" becomes user type 2.
		result.setUser_type(Integer.valueOf(dataSetting.getValue(KEY_USER_TYPE, "0")));
		result.setLogintoken(dataSetting.getValue(KEY_USER_TOKEN, ""));
		result.setShopid(dataSetting.getValue(KEY_SHOP_ID, ""));
		result.setShopname(dataSetting.getValue(KEY_SHOP_NAME, ""));
		result.setPhone(dataSetting.getValue(KEY_PHONE, ""));
		result.setCname(dataSetting.getValue(KEY_CNAME, ""));
		result.setListpic(dataSetting.getValue(KEY_LISTPIC, ""));
		result.setMainpic(dataSetting.getValue(KEY_MAINPIC, ""));
		result.setFailreason(dataSetting.getValue(KEY_FAIL_REASON, ""));
		// Integer.parseInt fails the same way on non-numeric text. The -1 default applies only
		// when the key is absent.
		result.setShop_licensepic(Integer.parseInt(dataSetting.getValue(KEY_SHOP_LICENSEPIC, "-1")));
		result.setShop_apply_status(Integer.parseInt(dataSetting.getValue(KEY_SHOP_APPLY_STATUS, "-1")));
		result.setShopid_num(Integer.parseInt(dataSetting.getValue(KEY_SHOPID_NUM, "-1")));
		result.setEcp_business_status(Integer.parseInt(dataSetting.getValue(KEY_BUSINESS_STATUS, "-1")));
		return result;
	}

	/**
	 * Numeric fields are turned into text by string concatenation, so an apply status of 1 is
	 * stored as "1", which read later parses back. Text fields are stored exactly as the bean
	 * getters return them.
	 */
	public void write(MemberBean result) {
		dataSetting.setValue(KEY_USER_ID, result.getId());
		dataSetting.setValue(KEY_USER_TOKEN, result.getLogintoken());
		dataSetting.setValue(KEY_USER_TYPE, String.valueOf(result.getUser_type()));
		dataSetting.setValue(KEY_SHOP_ID, result.getShopid());
		dataSetting.setValue(KEY_SHOP_NAME, result.getShopname());
		dataSetting.setValue(KEY_PHONE, result.getPhone());
		dataSetting.setValue(KEY_CNAME, result.getCname());
		dataSetting.setValue(KEY_LISTPIC, result.getListpic());
		dataSetting.setValue(KEY_MAINPIC, result.getMainpic());
		dataSetting.setValue(KEY_SHOP_LICENSEPIC, "" + result.getShop_licensepic());
		dataSetting.setValue(KEY_SHOP_APPLY_STATUS, "" + result.getShop_apply_status());
		dataSetting.setValue(KEY_SHOPID_NUM, "" + result.getShopid_num());
		dataSetting.setValue(KEY_BUSINESS_STATUS, "" + result.getEcp_business_status());
		dataSetting.setValue(KEY_FAIL_REASON, result.getFailreason());
	}

	/**
	 * Deletes exactly the keys that write sets, so a read afterwards returns only defaults.
	 */
	public void remove() {
		dataSetting.deleteValue(KEY_USER_ID);
		dataSetting.deleteValue(KEY_USER_TOKEN);
		dataSetting.deleteValue(KEY_USER_TYPE);
		dataSetting.deleteValue(KEY_SHOP_ID);
		dataSetting.deleteValue(KEY_SHOP_NAME);
		dataSetting.deleteValue(KEY_PHONE);
		dataSetting.deleteValue(KEY_CNAME);
		dataSetting.deleteValue(KEY_LISTPIC);
		dataSetting.deleteValue(KEY_MAINPIC);
		dataSetting.deleteValue(KEY_SHOP_LICENSEPIC);
		dataSetting.deleteValue(KEY_SHOP_APPLY_STATUS);
		dataSetting.deleteValue(KEY_SHOPID_NUM);
		dataSetting.deleteValue(KEY_BUSINESS_STATUS);
		dataSetting.deleteValue(KEY_FAIL_REASON);
	}

}
