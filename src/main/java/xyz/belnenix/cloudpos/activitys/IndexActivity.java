package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.MsgCount;
import xyz.belnenix.cloudpos.beans.ShopBean;
import xyz.belnenix.cloudpos.fragments.IndexPage1Fragment;
import xyz.belnenix.cloudpos.fragments.IndexPage2Fragment;
import xyz.belnenix.cloudpos.pub.beans.MemberBean;
import xyz.belnenix.cloudpos.pub.beans.OrderPorderListBean;
import xyz.belnenix.cloudpos.pub.db.service.LoginKeeper;
import xyz.belnenix.cloudpos.service.LogHandler;
import xyz.belnenix.cloudpos.views.CirclePageIndicator;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragmentActivity;
import xyz.belnenix.cloudposlib.beans.PushMsg;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.CheckVersion;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.Constant;
import xyz.belnenix.cloudposlib.util.Log;
import xyz.belnenix.cloudposlib.util.SPUtil;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.fwlib.util.AppUtil;

public class IndexActivity extends BaseFragmentActivity {

	private static final short REQUEST_CODE_MSG_ACTIVITY = 17;

	private static final String TAG = "IndexActivity";

	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;

	// 消息数统计
	private Map<String, Integer> map;
	private TextView leftFlag;
	private ShopBean shopBean;

	// 记录push logout错误次数
	private int logoutCount = 0;

	// 记录push注册错误次数
	private int registeCount = 0;
	
	private ImageView iv_title;

	DisplayImageOptions optionsThumbNail;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.obj carries the count map from getPrenews; it is also kept in the field so the
			// message button can pass the latest counts on to MsgListActivity.
			map = (Map<String, Integer>) msg.obj;
			if (map != null) {
				// A key that the response lacks is treated as a count of zero. The flag shows if
				// any count is above zero and hides only when all four are zero or below.
				if (map.get("ggcount") != null && map.get("ggcount") > 0) {
					leftFlag.setVisibility(View.VISIBLE);
				} else if (map.get("iposcount") != null && map.get("iposcount") > 0) {
					leftFlag.setVisibility(View.VISIBLE);
				} else if (map.get("ysgcount") != null && map.get("ysgcount") > 0) {
					leftFlag.setVisibility(View.VISIBLE);
				} else if (map.get("syscount") != null && map.get("syscount") > 0) {
					leftFlag.setVisibility(View.VISIBLE);
				} else {
					// 设置未显示
					leftFlag.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, presumably so the base class's findView and
		// initView already find the views.
		setContentView(R.layout.activity_index1);
		// This registers the activity with ActAllManage under its class name.
		ActAllManage.add(this.getClass().getName(), this);
		super.onCreate(savedInstanceState);
		new CheckVersion(this, true);
		optionsThumbNail = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
				.build();
		// A push notification that started the activity carries its payload in the intent;
		// onNewIntent sends later notifications through the same path.
		send(getIntent());
		EventBus.getDefault().register(IndexActivity.this);// 第一步，登陆后注册this
		getPrenews();
	}

	public void onEvent(String event) {// 第二步，event
		if (event.equals("TC_IndexActivity_refresh")) {
			getPrenews();
		}
	}

	@Override
	protected String setTitle() {
		return null;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		send(intent);
	}
	
	private void send(Intent intent) {
		PushMsg.CustomContent content = (PushMsg.CustomContent) intent
				.getSerializableExtra("CustomContent");
		Intent it;
		if (null != content) {
			// With no logged-in member id, every push type is redirected to LaunchActivity instead
			// of its target screen.
			if(TextUtils.isEmpty(BaseApplication.getMember().getId())){
				it = new Intent(IndexActivity.this, LaunchActivity.class);
				startActivity(it);
			}else{
				String mtype = content.type;
				// A missing or unknown type is ignored.
				switch (mtype == null ? "" : mtype) {
				case "11":// 聊天信息
					String uid = content.uid;
					it = new Intent(IndexActivity.this, ChatActivity.class);
					it.putExtra("receiver", uid);
					it.putExtra("title", content.username);
					startActivity(it);
					break;
				case "12":
					setAction(content, MsgDetailActivity.class);
					break;
				case "13":
					setAction(content, MsgManageDetailActivity.class);
					break;
				case "14":
					setAction(content, MsgManageDetailActivity.class);
					break;
				case"21":// 订单详情
					String id = content.id;
					OrderPorderListBean mBean = new OrderPorderListBean();
					// A stub bean is built with only the order number and trade status 4, so
					// OrderDetailActivity gets just these two values from the push.
					mBean.setTradestatus(4);
					mBean.setNum(id);
					it = new Intent(IndexActivity.this, OrderDetailActivity.class);
					it.putExtra("bean", mBean);
					it.putExtra("flag", true);
					startActivity(it);
					break;
				case"41":// 审核结果
					MemberBean m=new LoginKeeper(IndexActivity.this).read();
					int status=m.getShop_apply_status();
					it = new Intent(IndexActivity.this, ApprovalResultActivity.class);
					it.putExtra("key_status", status);
					startActivity(it);
					break;
				default:
					break;
				}	
			}
			
		}
	}
	
	@SuppressWarnings("rawtypes")
	private void setAction(PushMsg.CustomContent content, Class cl) {
		String id = content.id;
		Intent it = new Intent();
		it.setClass(this, cl);
		it.putExtra("id", id);
		it.putExtra("name", cl.getName());
		startActivity(it);
	}

	@Override
	protected void findView() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		leftFlag = (TextView) findViewById(R.id.tv_left_flag);
		// Without a member id the activity opens login and finishes. Execution still continues
		// into initView, which reads member data.
		if(TextUtils.isEmpty(BaseApplication.getMember().getId())){
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("from", 1);
			startActivity(intent);
			finish();
		}
		iv_title = (ImageView) findViewById(R.id.iv_title);
	}

	@Override
	protected void initView() {
		// 配置滚动视图适配器
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());
		mViewPager.setAdapter(mSectionsPagerAdapter);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mViewPager);
		
		((TextView) findViewById(R.id.tv_welcome)).setText(getWelcome()
				+ MyApplication.getMember().getShopname());
		// The member's cached picture is shown straight away; getShopInfo replaces it once the
		// server answers.
		if(!TextUtils.isEmpty(MyApplication.getMember().getListpic())){
			ImageLoader.getInstance().displayImage(MyApplication.getMember().getListpic(), iv_title, optionsThumbNail);
		}
	}

	@Override
	protected void setListener() {
	}


	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.left_button:// 消息
			// Both the message and the shop-detail buttons are gated on the member having a shop
			// id. The settings button is not gated, and may pass a null shopBean if getShopInfo
			// has not yet succeeded.
			if(haveShop()){
				MsgCount msgCount = new MsgCount();
				// This may still be null if getPrenews has not returned yet.
				msgCount.map = map;
	        	intent = new Intent(context, MsgListActivity.class);
	        	 Bundle bundle=new Bundle();
	        	 bundle.putSerializable("MsgCount", msgCount);
	        	 intent.putExtras(bundle);
	        	startActivityForResult(intent, REQUEST_CODE_MSG_ACTIVITY);
			}
			break;
		case R.id.right_button:// 设置
			intent = new Intent(this, SettingActivity.class);
			intent.putExtra("shopBean", shopBean);
			startActivity(intent);
			break;
		case R.id.iv_title://商店详细
			if(haveShop()){
				intent = new Intent(this, ShopInfoActivity.class);
				intent.putExtra("shopBean", shopBean);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 检测商店id
	 * @return
	 */
	private boolean haveShop(){
		boolean flag;
		// A missing shop id shows a toast and sends the user to ServiceRequestActivity, and the
		// caller then does nothing more.
		if(TextUtils.isEmpty(BaseApplication.getMember().getShopid())){
			EToast.show(this, "您还没开通云POS商城！");
			Intent intent = new Intent(context, ServiceRequestActivity.class);
			startActivity(intent);
			flag = false;
		}else{
			flag=true;
		}
		return flag;
	}
	
	/**
	 * 获取商店信息
	 */
	private void getShopInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("shopid", BaseApplication.getMember().getShopid());
		new PosRequest() {

			@Override
			public void onFinish(String s) {
				System.out.println(s);
				try {
					Type type = new com.google.gson.reflect.TypeToken<ResponseBean<ShopBean>>() {
					}.getType();
					ResponseBean<ShopBean> rBean = new Gson().fromJson(s, type);
					if ("0000".equals(rBean.getCode())) {
						shopBean = rBean.getDetailInfo();
						// The title, cached member fields and image are updated only when the shop
						// has a listpic. The shop bean itself is kept either way.
						if(!TextUtils.isEmpty(shopBean.listpic)){
							((TextView) findViewById(R.id.tv_welcome))
							.setText(getWelcome() + shopBean.shopname);
							MyApplication.getMember().setShopname(shopBean.shopname);
							MyApplication.getMember().setListpic(shopBean.listpic);
							MyApplication.getMember().setEcp_business_status(shopBean.ecp_business_status);
							ImageLoader.getInstance().displayImage(shopBean.listpic, iv_title, optionsThumbNail);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.post("Shop", "completeShop", map);
	}
	// 滚动视图适配器
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 gives page 2. This relies on getCount being 2.
			if (position == 0) {
				return new IndexPage1Fragment();
			} else {
				return new IndexPage2Fragment();
			}
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.title_section1).toUpperCase(l);
			case 1:
				return getString(R.string.title_section2).toUpperCase(l);
			}
			return null;
		}
	}

	private void getPList(String type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("shopid", MyApplication.getMember().getShopid());
		map.put("type", type);
		new PosRequest() {

			@Override
			public void onFinish(String s) {
				// Unlike the other requests, there is no try/catch here, so a malformed response
				// throws inside onFinish; a null one shows the default background.
				Type type = new com.google.gson.reflect.TypeToken<ResponseBean<List<Map<String, String>>>>() {
				}.getType();
				ResponseBean<List<Map<String, String>>> rBean = new Gson()
						.fromJson(s, type);
				if (rBean != null && "0000".equals(rBean.getCode())) {
					List<Map<String, String>> l = rBean.getDetailInfo();
					if(l!=null && l.size()>0){
						// Only the first image in the list is used as the background.
						Map<String, String> m = l.get(0);
						setBg(m.get("img"));
					}
				}else{
					((ImageView) findViewById(R.id.tag1)).setImageResource(R.drawable.main_bg_default_new);
				}
			}

		}.post("Playimg", "Playimg", map);
	}
	

	private void setBg(String url) {
		if (!TextUtils.isEmpty(url)) {
			ImageView iv1 = (ImageView) findViewById(R.id.tag1);
			ImageLoader.getInstance().displayImage(url, iv1,
					optionsThumbNail);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume refetches the background, shop info and message counts, and cycles the push
		// registration.
		getPList("1");
		getShopInfo();
		getPrenews();
		// pushLogout calls registerDevice on success, so the two requests run in order: logout
		// first, then registration.
		pushLogout();
	}

	/**
	 * 注册推送设备
	 */
	private void registerDevice() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_login_name", SPUtil.getUsername(context));
		map.put("user_type", String.valueOf(BaseApplication.getMember().getUser_type()));
		map.put("channelid", SPUtil.getChannelId(context));
		map.put("userid", SPUtil.getUserId(context));
		map.put("version", String.valueOf(new AppUtil().getAppVersionName(context)));
		map.put("os_type", Constant.OS_TYPE);
		map.put("devicetype", String.valueOf(AppUtil.APP_TYPE));
		map.put("shopid", BaseApplication.getMember().getShopid());

		new PosRequest() {

			@Override
			public void onFinish(String s) {
				try {
					Type type = new com.google.gson.reflect.TypeToken<ResponseBean<Map<String, Integer>>>() {
					}.getType();

					
					ResponseBean<Map<String, Integer>> rBean = new Gson()
							.fromJson(s, type);
					
					if ("0000".equals(rBean.getCode())) {
						Log.i("PushLog", "PUSH注册成功!");
					} else {
						// The counter is never reset, so across the activity's lifetime
						// registration is retried at most twice. Later failures, even on a later
						// resume, do not retry.
						registeCount ++;
						if(registeCount < 3){
							//请求失败重新调用此接口
							registerDevice();
						}
					}
				} catch (Exception e) {
					// Log.e receives e.getMessage(), which may be null.
					Log.e(TAG, e.getMessage());
				}
			}

		}.post(Constant.BASE_HTTPS_URL, "Members",
				"pushRegiste", map);

	}

	private String getWelcome() {
		// Despite the name, this holds Calendar.AM_PM (0 or 1), not an hour. Array index 0 is the
		// morning greeting and index 1 the afternoon one.
		int hour = new GregorianCalendar().get(Calendar.AM_PM);// 0上午1下午
		return hour == Calendar.AM ? getResources().getStringArray(
				R.array.welcome_arr)[0] : getResources().getStringArray(
				R.array.welcome_arr)[1];
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This matches the register call in onCreate, so EventBus does not keep a reference to the
		// destroyed activity.
		EventBus.getDefault().unregister(IndexActivity.this);// 最后一步，退出时取消注册
		LogHandler logHandler = new LogHandler(context);
		logHandler.writeLogToFile();
	}
	/**
	 * 注销推送设备，成功后重新注册
	 */
	private void pushLogout() {
		Map<String, String> map = new HashMap<>();
		map.put("user_login_name", SPUtil.getUsername(context));
		map.put("user_type", String.valueOf(BaseApplication.getMember().getUser_type()));
		map.put("channelid", SPUtil.getChannelId(IndexActivity.this));
		map.put("userid", SPUtil.getUserId(IndexActivity.this));
		map.put("version",
				String.valueOf(new AppUtil().getAppVersionCode(context)));
		map.put("devicetype", String.valueOf(AppUtil.APP_TYPE));
		new PosRequest() {

			@Override
			public void onFinish(String s) {
				try {
					Type type = new com.google.gson.reflect.TypeToken<ResponseBean<Map<String, Integer>>>() {
					}.getType();

					ResponseBean<Map<String, Integer>> rBean = new Gson()
							.fromJson(s, type);
					if ("0000".equals(rBean.getCode())) {
						android.util.Log.i("PushLog", "PUSH注销成功!");
						// 注册
						registerDevice();
					} else {
						// Like registeCount, this is never reset, so logout is retried at most
						// twice per activity instance.
						logoutCount++;
						if(logoutCount<3){
							//请求失败重新调用注销接口
							pushLogout();
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}

		}.post(Constant.BASE_HTTPS_URL, "Members",
				"pushLogout", map);
	}

	
	
	/**
	 * 获取消息数
	 */
	private void getPrenews() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("shopid", BaseApplication.getMember().getShopid());
		new PosRequest() {

			@Override
			public void onFinish(String s) {
				System.out.println(s);
				try {
					Type type = new com.google.gson.reflect.TypeToken<ResponseBean<Map<String, Integer>>>() {
					}.getType();
					ResponseBean<Map<String, Integer>> rBean = new Gson().fromJson(s, type);
					if ("0000".equals(rBean.getCode())) {
						Map<String, Integer> map = rBean.getDetailInfo();
						// The result is handed to the handler, which is created on the main
						// thread, because it touches views.
						Message msg = new Message();
						msg.obj = map;
						// A failed code leaves the previous count map and flag as they were.
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.post("Shop", "msgCount", map);
	}
}
