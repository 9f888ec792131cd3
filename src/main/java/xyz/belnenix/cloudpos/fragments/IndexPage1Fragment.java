/*
 * Home-page grid fragment that opens feature screens from six image buttons and shows a count
 * badge on the order-management button. getPrenews asks "Porder/getTotalYD" for the count, stores
 * it in YDnum and passes a code to the main handler. Code 1 comes from the first data load; code 2
 * comes from a String EventBus refresh event. Clicks work only when haveShop() is true, and two
 * items must also pass isOpen(), which allows the action or opens a WebActivity page instead.
 * onResume logs in again with saved credentials when the in-memory shop id is empty, then copies
 * the stored login into the shared member.
 */
package xyz.belnenix.cloudpos.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.AddManagerActivity;
import xyz.belnenix.cloudpos.activitys.GeneralSubActivity;
import xyz.belnenix.cloudpos.activitys.GoodSellActivity;
import xyz.belnenix.cloudpos.activitys.HaveGoodsActivity;
import xyz.belnenix.cloudpos.activitys.ManagerIndexActivity;
import xyz.belnenix.cloudpos.activitys.MyPosActivity;
import xyz.belnenix.cloudpos.activitys.ShopRedPackageActivity;
import xyz.belnenix.cloudpos.activitys.WebActivity;
import xyz.belnenix.cloudpos.beans.AddValueBean;
import xyz.belnenix.cloudpos.pub.beans.MemberBean;
import xyz.belnenix.cloudpos.pub.db.service.LoginKeeper;
import xyz.belnenix.cloudpos.pub.fragments.GoodsListFragment;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.Constant;
import xyz.belnenix.cloudposlib.util.SPUtil;
import xyz.belnenix.cloudposlib.views.BadgeView;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;
import xyz.belnenix.fwlib.common.BaseFragment;
import xyz.belnenix.fwlib.util.AppUtil;

public class IndexPage1Fragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "IndexPage1Fragment";

	/**
	 * Created in onCreate; supplies the app version name and device IMEI for the login and
	 * push-registration requests.
	 */
	private AppUtil appUtil;

	/**
	 * Holds the member from the last successful re-login reply; it is written to LoginKeeper
	 * before initLogin reads it back.
	 */
	private MemberBean info;
	/**
	 * Set true the first time handler code 1 sees a positive count and never set back to false
	 * here; the order screen receives it as "isPlaySound".
	 */
	private boolean isPlaySound = false;
	/**
	 * Set by onClick just before isOpen, so any web page isOpen opens gets the clicked item's
	 * title as its "name" extra.
	 */
	private String title;
	/**
	 * Set true by a hasGoods reply with a non-empty list and never cleared, so after that a later
	 * empty reply no longer opens AddManagerActivity.
	 */
	private boolean hasGoods = false;
	/**
	 * Code 1 builds a new badge on every positive count; code 2 builds one only while this is null
	 * and reuses it afterwards.
	 */
	private BadgeView badge = null;
	/**
	 * Falls back to 0 when the reply code is not "0000"; the badge shows it as "99+" once it
	 * exceeds 99.
	 */
	private int YDnum = 0;// 预订单数量

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so onEvent receives refresh events only
		// while the fragment exists.
		EventBus.getDefault().register(this);
		appUtil = new AppUtil();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	// ====================订阅事件===========
	public void onEvent(String event) {
		// Every posted String arrives here, but only this exact value triggers a refresh, and it
		// uses handler code 2 so the existing badge is updated.
		if (event.equals("IndexPage1Fragment_refresh")) {
			this.getPrenews(2);
		}
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_index_page1, container, false);
	}

	@Override
	protected void findView() {
		ImageView goodsInfoIV = (ImageView) rootView.findViewById(R.id.menu_goods_info);
		ImageView orderManageIV = (ImageView) rootView.findViewById(R.id.menu_order_manage);
		ImageView myPosIV = (ImageView) rootView.findViewById(R.id.menu_my_pos);
		ImageView addValueIV = (ImageView) rootView.findViewById(R.id.menu_add_value);
		ImageView manageIndexIV = (ImageView) rootView.findViewById(R.id.menu_manage_index);
		ImageView redPackageIV = (ImageView) rootView.findViewById(R.id.menu_red_package);

		goodsInfoIV.setOnClickListener(this);
		orderManageIV.setOnClickListener(this);
		myPosIV.setOnClickListener(this);
		addValueIV.setOnClickListener(this);
		manageIndexIV.setOnClickListener(this);
		redPackageIV.setOnClickListener(this);
	}

	@Override
	protected void initView() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The first load uses handler code 1, which builds a fresh badge with text size 14.
	 */
	@Override
	protected void initData() {
		// 获取预订单数量
		getPrenews(1);
	}

	@Override
	protected void setListener() {

	}

	/**
	 * Posts the shop id and passes item through unchanged as the handler message code, so the
	 * caller chooses the badge path. The badge is drawn in the handler rather than in onFinish. A
	 * parse failure is only printed and sends no message, so the badge keeps its last state.
	 */
	private void getPrenews(final int item) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("shopid", BaseApplication.getMember().getShopid());
		new PosRequest() {
			@Override
			public void onFinish(String response) {
				System.out.println(response);
				try {
					Type type = new TypeToken<ResponseBean<Map<String, Integer>>>() {
					}.getType();
					Gson gson = new Gson();
					ResponseBean<Map<String, Integer>> rBean = gson.fromJson(response, type);
					if ("0000".equals(rBean.getCode())) {
						Map<String, Integer> map = rBean.getDetailInfo();
						// This auto-unboxes, so a reply without a "YDnum" key throws
						// NullPointerException into the catch below and no message is sent.
						YDnum = map.get("YDnum");
						handler.sendEmptyMessage(item);
					} else {
						YDnum = 0;
						handler.sendEmptyMessage(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.post("Porder", "getTotalYD", map);
	}

	/**
	 * Built without a Looper argument, so it binds to the thread that constructs the fragment, and
	 * handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Example: YDnum 120 shows "99+" and 7 shows "7". A count of 0 hides only the badge
			// built most recently.
			if (msg.what == 1) {
				if (YDnum > 0) {
					isPlaySound = true;
					String num = String.valueOf(YDnum);
					if (YDnum > 99) {
						num = "99+";
					}
					// getView() is null if the view was destroyed before the reply arrived.
					if (null == getView()) {
						return;
					}
					badge = new BadgeView(mContext, getView().findViewById(R.id.menu_order_manage));
					badge.setText(num);
					badge.setTextSize(14);
					badge.setBadgePosition(2);
					badge.setBadgeMargin(10, 10);
					badge.show();
				} else if (null != badge) {
					badge.hide();
				}
			}
			if (msg.what == 2) {
				// Code 2 builds the badge only once and then updates its text and visibility. Its
				// text size (16) differs from code 1 (14).
				if (null == badge && null == getView()) {
					// It returns only when there is neither a badge nor a view to attach one to,
					// so an existing badge is still updated after the view is gone.
					return;
				}
				if (null == badge) {
					badge = new BadgeView(mContext, getView().findViewById(R.id.menu_order_manage));
					badge.setTextSize(16);
					badge.setBadgePosition(2);
					badge.setBadgeMargin(10, 10);
					badge.show();
				}
				if (YDnum > 0) {
					String num = String.valueOf(YDnum);
					if (YDnum > 99) {
						num = "99+";
					}
					badge.setText(String.valueOf(num));
					badge.show();
				} else {
					badge.hide();
				}
			}
		}
	};

	/**
	 * Nothing happens unless haveShop() returns true. Each case starts an activity, with extras
	 * for the generic hosts naming the title, fragment class and origin.
	 */
	@Override
	public void onClick(View v) {
		if (haveShop()) {
			Intent intent;
			switch (v.getId()) {
			case R.id.menu_goods_info:
				intent = new Intent(mContext, GoodSellActivity.class);
				intent.putExtra("key_title", getString(R.string.title_goods_info));
				intent.putExtra("key_class", GoodsListFragment.class.getName());
				intent.putExtra("key_from", "goodslist");
				startActivity(intent);
				break;
			// isPlaySound and YDnum come from the most recent getPrenews reply, so the order
			// screen sees the count the badge last showed.
			case R.id.menu_order_manage:
				intent = new Intent(mContext, GeneralSubActivity.class);
				intent.putExtra("key_title", getString(R.string.title_order_manager));
				intent.putExtra("key_class", OrderManagerFragment.class.getName());
				intent.putExtra("key_from", "order");
				intent.putExtra("isPlaySound", isPlaySound);
				intent.putExtra("bookOrderNum", YDnum);
				startActivity(intent);
				break;
			case R.id.menu_my_pos:
				intent = new Intent(mContext, MyPosActivity.class);
				startActivity(intent);
				break;

			// title must be set before isOpen because isOpen uses it for the web page. hasGoods
			// runs only when isOpen returns true.
			case R.id.menu_add_value:
				title = getString(R.string.title_add_value);
				if (isOpen()) {
					hasGoods();
				}
				break;
			case R.id.menu_manage_index:
				intent = new Intent(mContext, ManagerIndexActivity.class);
				startActivity(intent);
				break;
			case R.id.menu_red_package:
				title = getString(R.string.title_red_package);
				if (isOpen()) {
					intent = new Intent(mContext, ShopRedPackageActivity.class);
					startActivity(intent);
				}
				break;
			}
		}
	}

	/**
	 * Returns true only when the member's ecp business status is 2. Any other status opens
	 * WebActivity and returns false: status 0 loads the apply URL, and every other value loads
	 * applyRes. Both URLs carry the member's id, shop id and login token as query parameters.
	 */
	private boolean isOpen() {
		boolean isOpen = false;
		int ecpStatus = BaseApplication.getMember().getEcp_business_status();
		if (ecpStatus == 2) {
			isOpen = true;
		} else {
			String admid = BaseApplication.getMember().getId();
			String shopId = BaseApplication.getMember().getShopid();
			String loginToken = BaseApplication.getMember().getLogintoken();
			String url;
			if (ecpStatus == 0) {
				url = Constant.BASE_URL + ":" + Constant.HTTP_PORT
						+ "/index.php/Api/EcpApply/apply?" + "admid=" + admid
						+ "&shopid=" + shopId + "&logintoken=" + loginToken;
			} else {
				url = Constant.BASE_URL + ":" + Constant.HTTP_PORT
						+ "/index.php/Api/EcpApply/applyRes?" + "admid=" + admid
						+ "&shopid=" + shopId + "&logintoken=" + loginToken;
			}

			// Started as a side effect of the check, so the caller only has to act on a true
			// result.
			Intent intent = new Intent(mContext, WebActivity.class);
			intent.putExtra("name", title);
			intent.putExtra("url", url);
			startActivity(intent);
		}

		return isOpen;
	}

	/**
	 * 判断用户是否有货品
	 */
	private void hasGoods() {
		// A progress HUD is shown until any reply arrives. A "0000" reply with a non-empty list
		// opens HaveGoodsActivity. Code "-1" shows the server message and stops. In every other
		// case AddManagerActivity opens while hasGoods is still false.
		Map<String, String> map = new HashMap<String, String>();
		map.put("shopid", BaseApplication.getMember().getShopid());
		final ZProgressHUD zProgressHUD = new ZProgressHUD(mContext);
		zProgressHUD.show();
		new PosRequest() {

			@Override
			public void onFinish(String response) {
				if (zProgressHUD != null && zProgressHUD.isShowing()) {
					zProgressHUD.dismiss();
				}
				try {
					Type type = new TypeToken<ResponseBean<List<AddValueBean>>>() {
					}.getType();
					Gson gson = new Gson();
					ResponseBean<List<AddValueBean>> rBean = gson.fromJson(response, type);
					if ("0000".equals(rBean.getCode())) {
						if (rBean.getDetailInfo() != null && rBean.getDetailInfo().size() > 0) {
							hasGoods = true;
							Intent intent = new Intent(mContext, HaveGoodsActivity.class);
							startActivity(intent);
						}
					} else if ("-1".equals(rBean.getCode())) {
						EToast.show(mContext, rBean.getMessage());
						return;
					}
					if (!hasGoods) {
						Intent intent = new Intent(mContext, AddManagerActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		}.post("Goods", "sListEcp", map);
	}

	/**
	 * Matches only an exactly empty shop id; "".equals(null) is false, so a null shop id sends no
	 * login request.
	 */
	@Override
	public void onResume() {
		super.onResume();
		String shopId = MyApplication.getMember().getShopid();
		if ("".equals(shopId)) {
			String username = SPUtil.getUsername(getActivity());
			String password = SPUtil.getPassword(getActivity());
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_login_name", username);
			map.put("user_type", "2");
			map.put("user_pass", password);
			map.put("channelid", SPUtil.getChannelId(mContext));
			map.put("userid", SPUtil.getUserId(mContext));
			map.put("version", String.valueOf(appUtil.getAppVersionName(mContext)));
			map.put("os_type", Constant.OS_TYPE);
			map.put("devicetype", String.valueOf(AppUtil.APP_TYPE));
			map.put("devicetoken", appUtil.getIMEI(getActivity()));
			new PosRequest() {

				@Override
				public void onFinish(String response) {
					try {
						Type type = new TypeToken<ResponseBean<MemberBean>>() {
						}.getType();
						Gson gson = new Gson();
						ResponseBean<MemberBean> rBean = gson.fromJson(response, type);
						// The saved login is removed before the new member is written, so
						// LoginKeeper holds only this reply's member when initLogin reads it.
						if ("0000".equals(rBean.getCode())) {
							LoginKeeper keepers = new LoginKeeper(getActivity());
							keepers.remove();// 删除已保存的登录信息
							// A non-empty shop id in the reply clears the in-memory id and token;
							// initLogin then overwrites them from the stored copy.
							if (!"".equals(rBean.getDetailInfo().getShopid())) {
								MyApplication.getMember().setId(null);
								MyApplication.getMember().setLogintoken(null);
							}
							info = rBean.getDetailInfo();
							LoginKeeper keeper = new LoginKeeper(getActivity());
							keeper.write(info);
							/* 登录成功 */
							onLoginSuccess();
						} else {
							EToast.show(getActivity(), rBean.getMessage());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.post("Members", "Login", map);
		}
	}

	/**
	 * Posts push-registration data to "Members/pushRegiste" on the HTTPS base URL. A "0000" reply
	 * is logged and any exception message goes to the library Log.
	 */
	private void registerDevice() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_login_name", SPUtil.getUsername(mContext));
		map.put("user_type", String.valueOf(BaseApplication.getMember().getUser_type()));
		map.put("channelid", SPUtil.getChannelId(mContext));
		map.put("userid", SPUtil.getUserId(mContext));
		map.put("version", String.valueOf(appUtil.getAppVersionName(mContext)));
		map.put("os_type", Constant.OS_TYPE);
		map.put("devicetype", String.valueOf(AppUtil.APP_TYPE));
		
		new PosRequest() {
			@Override
			public void onFinish(String response) {
				try {
					Type type = new TypeToken<ResponseBean<Map<String, Integer>>>() {
					}.getType();
					ResponseBean<Map<String, Integer>> rBean = new Gson().fromJson(response, type);
					if ("0000".equals(rBean.getCode())) {
						Log.i("atuan", "PUSH注册成功!");
					}
				} catch (Exception e) {
					xyz.belnenix.cloudposlib.util.Log.e(TAG, e.getMessage());
				}
			}
		}.post(Constant.BASE_HTTPS_URL, "Members", "pushRegiste", map);
	}

	/**
	 * Called only after LoginKeeper has been written with the new member.
	 */
	private void onLoginSuccess() {
		// 将登录信息写入到内存中
		initLogin();
	}

	/**
	 * Reads the member just stored by onResume and copies its id, token, phone, shop id, shop name
	 * and user type into the shared member.
	 */
	private void initLogin() {
		MemberBean m = new LoginKeeper(getActivity()).read();
		BaseApplication.getMember().setId(m.getId());
		BaseApplication.getMember().setLogintoken(m.getLogintoken());
		BaseApplication.getMember().setPhone(m.getPhone());
		BaseApplication.getMember().setShopid(m.getShopid());
		BaseApplication.getMember().setShopname(m.getShopname());
		BaseApplication.getMember().setUser_type(m.getUser_type());
		BaseApplication.getMember().setUser_type(m.getUser_type());
	}

}
