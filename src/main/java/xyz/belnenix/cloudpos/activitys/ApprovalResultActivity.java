/*
 * Shows the review result of a merchant's shop application and lets the user act on it. The status
 * (1 in review, 2 approved, 3 rejected) comes first from the intent extra, and findView draws it.
 * On each onResume, and on each "TC_ApprovalResultActivity_refresh" string posted to the default
 * EventBus, the screen repeats the login request. It stores the returned member with LoginKeeper,
 * copies it into the application-wide member, and refreshView redraws from the new status. The
 * shared status field also decides what the two action buttons open. The back key is swallowed, so
 * the user leaves only through the buttons or by quitting.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.beans.MemberBean;
import xyz.belnenix.cloudpos.pub.db.service.LoginKeeper;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.Constant;
import xyz.belnenix.cloudposlib.util.Log;
import xyz.belnenix.cloudposlib.util.SPUtil;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;
import xyz.belnenix.fwlib.util.AppUtil;

/**
 * 审核结果
 * 
 */
public class ApprovalResultActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "ApprovalResultActivity";
	/**
	 * Hint texts indexed by status minus one.
	 */
	private String[] resultArr = null;

	public final static String KEY_STATUS = "key_status";

	private TextView resultTV;
	private TextView rightBT, approvalLeftBT, approvalRightBT;
	private ImageView waitingIMG;
	private LinearLayout buttonLL;
	private LinearLayout failreasonLL;
	private TextView failreasonTV;
	private TextView quitTV;

	/**
	 * 1, 2 or 3 from the intent, or -1 when the extra is missing. onLoginSuccess overwrites it
	 * with the server's shop_apply_status.
	 */
	private int status;
	private AppUtil appUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		status = getIntent().getIntExtra(KEY_STATUS, -1);
		resultArr = getResources().getStringArray(R.array.str_approval_result_hint);
		setContentView(R.layout.activity_approval_result);
		ActAllManage.add(this.getClass().getName(), this);
		super.onCreate(savedInstanceState);
		appUtil = new AppUtil();
		// Registration is paired with the unregister in onDestroy, so a finished screen gets no
		// more refresh events.
		EventBus.getDefault().register(this);
	}

	public void onEvent(String event){
		// Only this exact string triggers a refresh. Any other string event is ignored.
		if (event.equals("TC_ApprovalResultActivity_refresh")) {
			getResourcesInfo();
		}
	}
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	@Override
	protected String setTitle() {
		return getString(R.string.title_approval_result);
	}

	@Override
	protected void findView() {
		resultTV = (TextView) findViewById(R.id.tv_hint);
		rightBT = (TextView) findViewById(R.id.right_button);
		approvalLeftBT = (TextView) findViewById(R.id.bt_approval_left);
		approvalRightBT = (TextView) findViewById(R.id.bt_approval_right);
		waitingIMG = (ImageView) findViewById(R.id.img_waiting);
		buttonLL = (LinearLayout) findViewById(R.id.ll_button);
		failreasonLL = (LinearLayout) findViewById(R.id.ll_fail_reason);
		failreasonTV = (TextView) findViewById(R.id.tv_fail_reason);
		quitTV = (TextView) findViewById(R.id.tv_approval_quit);

		rightBT.setOnClickListener(this);
		approvalLeftBT.setOnClickListener(this);
		approvalRightBT.setOnClickListener(this);
		quitTV.setOnClickListener(this);


		//赋值
		if (status >= 1) { // >=1 必须是1-3的状态，理论值不大于3
			// For example, status 3 shows resultArr[2]. The default -1 skips this line and every
			// branch below, which leaves the layout as inflated.
			resultTV.setText(resultArr[status - 1]);
		}
		// These branches only switch on what each state needs for the first draw. refreshView also
		// undoes what an earlier state showed.
		if (status == 1) { // 审核中
			waitingIMG.setVisibility(View.VISIBLE);
			buttonLL.setVisibility(View.GONE);
			quitTV.setVisibility(View.VISIBLE);
		} else if (status == 2) { // 审核通过
			approvalLeftBT.setText(getString(R.string.str_approval_through_left));
			approvalRightBT.setText(getString(R.string.str_approval_through_right));
			rightBT.setVisibility(View.VISIBLE);
			quitTV.setVisibility(View.GONE);
		} else if (status == 3) { // 审核失败
			failreasonLL.setVisibility(View.VISIBLE);
			// 服务器传回的失败原因字段
			failreasonTV.setText(BaseApplication.getMember().getFailreason());
			approvalLeftBT.setText(getString(R.string.str_approval_fail_left));
			approvalRightBT.setText(getString(R.string.str_approval_fail_right));
			quitTV.setVisibility(View.VISIBLE);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first start and on every return to the screen, so a status change on the
		// server shows up without reopening.
		getResourcesInfo();
	}

	/**
	 * pos注册
	 */
	private void registerDevice() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_login_name", SPUtil.getUsername(context));
		map.put("user_type", String.valueOf(BaseApplication.getMember().getUser_type()));
		map.put("channelid", SPUtil.getChannelId(context));// push值
		map.put("userid", SPUtil.getUserId(context)); // push值
		map.put("version", String.valueOf(appUtil.getAppVersionName(context)));
		map.put("os_type", Constant.OS_TYPE);
		map.put("devicetype", String.valueOf(AppUtil.APP_TYPE));
		new PosRequest() {
			@Override
			public void onFinish(String response) {
				try {
					Type type = new TypeToken<ResponseBean<Map<String, Integer>>>() {
					}.getType();
					Gson gson = new Gson();
					ResponseBean<Map<String, Integer>> rBean = gson.fromJson(
							response, type);
					String code = rBean.getCode();
					if ("0000".equals(code)) {
						Log.i("pushlog", "PUSH注册成功!");
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}.post(Constant.BASE_HTTPS_URL, "Members", "pushRegiste", map);
	}

	/**
	 * Reads back the member that getResourcesInfo has just written and copies it into the
	 * application-wide member.
	 */
	private void onLoginSuccess() {
		LoginKeeper lk = new LoginKeeper(this);
		MemberBean m = lk.read();

		// Id and token are always copied, so the global member carries the new session even when
		// the rest is kept.
		BaseApplication.getMember().setId(m.getId());
		BaseApplication.getMember().setLogintoken(m.getLogintoken());
		// 一个人有多个商户：店铺已在店铺列表中选定，保留它，不再打开店铺列表
		if (m.getShopid_num() > 1) {
			return;
		}
		BaseApplication.getMember().setPhone(m.getPhone());
		BaseApplication.getMember().setShopid(m.getShopid());
		BaseApplication.getMember().setShopname(m.getShopname());
		BaseApplication.getMember().setUser_type(m.getUser_type());
		BaseApplication.getMember().setShop_apply_status(
				m.getShop_apply_status());
		BaseApplication.getMember().setShopid_num(m.getShopid_num());
		BaseApplication.getMember().setShop_licensepic(m.getShop_licensepic());
		BaseApplication.getMember().setFailreason(m.getFailreason());

		// 一个人有多个商户
		if (m.getShopid_num() > 1) {
			startActivity(new Intent(context, ShopListActivity.class));
		} else {
			// 商户人员
			Intent intent = new Intent();
			// Overwriting the field makes refreshView and the button clicks follow the server's
			// value and not the intent's.
			status = m.getShop_apply_status();
			// status 2表示审核通过 ,检查服务器传回的license 0标识没有上传，1标识上传
			if (status == 2) {
				if (m.getShop_licensepic() == 0) { // 跳转到上传营业执照的地方
					// Approved but no licence uploaded: opens the apply screen with its second
					// title and finishes this one, so it does not stay underneath.
					intent.setClass(context, ServiceRequestCloudApplyActivity.class);
					intent.putExtra("key_title", getString(R.string.title_service_apply_2));
					startActivity(intent);
					finish();
				} else {
					refreshView();
				}
			} else {
				refreshView();
			}

		}

	}

	/**
	 * Redraws for the current status. Each branch sets the waiting image, the button row, the
	 * fail-reason row and the quit link, so moving from 1 to 2 hides the waiting image and shows
	 * the buttons again.
	 */
	private void refreshView() {
		//赋值
		if (status >= 1) { // >=1 必须是1-3的状态，理论值不大于3
			resultTV.setText(resultArr[status - 1]);
		}
		if (status == 1) { // 审核中
			waitingIMG.setVisibility(View.VISIBLE);
			buttonLL.setVisibility(View.GONE);
			failreasonLL.setVisibility(View.GONE);
			quitTV.setVisibility(View.VISIBLE);
		} else if (status == 2) { // 审核通过
			approvalLeftBT.setText(getString(R.string.str_approval_through_left));
			approvalRightBT.setText(getString(R.string.str_approval_through_right));
			rightBT.setVisibility(View.VISIBLE);
			waitingIMG.setVisibility(View.GONE);
			buttonLL.setVisibility(View.VISIBLE);
			failreasonLL.setVisibility(View.GONE);
			quitTV.setVisibility(View.GONE);
		} else if (status == 3) { // 审核失败
			failreasonLL.setVisibility(View.VISIBLE);
			// 服务器传回的失败原因字段
			failreasonTV.setText(BaseApplication.getMember().getFailreason());
			approvalLeftBT.setText(getString(R.string.str_approval_fail_left));
			approvalRightBT.setText(getString(R.string.str_approval_fail_right));
			waitingIMG.setVisibility(View.GONE);
			buttonLL.setVisibility(View.VISIBLE);
			quitTV.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void setListener() {

	}

	/**
	 * 注销推送
	 */
	private void pushLogout() {
		// The request map is built from stored values. The response is only logged on code "0000",
		// and parse errors are only logged, so a failed logout never blocks the user.
		android.util.Log.i("pushlog", "out");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_login_name", SPUtil.getUsername(context));
		map.put("user_type", String.valueOf(BaseApplication.getMember().getUser_type()));
		map.put("channelid", SPUtil.getChannelId(context));// push值
		map.put("userid", SPUtil.getUserId(context)); // push值
		map.put("version", String.valueOf(new AppUtil().getAppVersionName(context)));
		map.put("devicetype", String.valueOf(AppUtil.APP_TYPE));
		new PosRequest() {
			@Override
			public void onFinish(String response) {
				try {
					Type type = new TypeToken<ResponseBean<Map<String, Integer>>>() {
					}.getType();
					Gson gson = new Gson();
					ResponseBean<Map<String, Integer>> rBean = gson.fromJson(
							response, type);
					String code = rBean.getCode();
					if ("0000".equals(code)) {
						android.util.Log.i("pushlog", "PUSH注销成功!");
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}.post(Constant.BASE_HTTPS_URL, "Members",
				"pushLogout", map);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_approval_quit:
			// pushLogout reads the stored user data while building its map, before the stored
			// login is removed below.
			pushLogout();
			if (BaseApplication.getAppType() == 1) {
				MobclickAgent.onEvent(context, "exit");
			}

			// 退出登录
			LoginKeeper lk = new LoginKeeper(context);
			// Clears the saved login and the session id and token, so the next start cannot reuse
			// this session.
			lk.remove();
			BaseApplication.getMember().setId(null);
			BaseApplication.getMember().setLogintoken(null);
			// 跳转到对应的登录页

			String name = BaseApplication.getAppType() == 1 ? "xyz.belnenix.cloudpos.activitys.LoginActivity"
					: "xyz.belnenix.cloudpos.posmanager.activitys.LoginActivity";
			Intent intent = new Intent(Intent.ACTION_MAIN);
			ComponentName cn = new ComponentName(context.getPackageName(), name);
			intent.setComponent(cn);
			intent.putExtra("from", 1);
			// Clearing the task removes every screen of the old session, so back cannot return to
			// them.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			break;
		case R.id.right_button: // 审核通过,基本信息之后穿出来的按钮
			intent = new Intent(context, IndexActivity.class);
			startActivity(intent);
			// Finishing lets the index screen replace this one, since back is blocked here.
			finish();
			break;
		case R.id.bt_approval_left:
			intent = new Intent();
			// Any status other than 2 takes the reapply path.
			if (status == 2) { // 审核通过,左边为添加商品
				intent.setClass(context, MerchandiseAddActivity.class);
			} else { // 审核不通过 左边为重新申请
				intent.setClass(context, ServiceRequestCloudApplyActivity.class);
				intent.putExtra("key_title", getString(R.string.title_service_apply_1));
			}
			startActivity(intent);
			break;
		case R.id.bt_approval_right:
			intent = new Intent();
			// Approved users go to the Mpos application with type "1". All other statuses open the
			// customer service web page.
			if (status == 2) { // 审核通过，选第二项则进行相应的Mpos申请
				// Apply for Mpos
				intent.setClass(context, ServiceRequestMposActivity.class);
				intent.putExtra("type", "1");
			} else { // 审核不通过
				// Customer service
				intent.setClass(context, WebActivity.class);
				intent.putExtra("name", "我的客服");
				intent.putExtra("url","http://service.example/index.php/Api/WapStaticShow/customerService");
			}
			startActivity(intent);
			break;

		default:
			break;
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key, which consumes it so back does nothing on this screen.
        // Every other key gets the default handling.
        return (keyCode == KeyEvent.KEYCODE_BACK) ? true : super.onKeyDown(keyCode, event);
    }

	/**
	 * Repeats the login with the stored name and password plus device info, so the screen can pick
	 * up the latest application status.
	 */
	private void getResourcesInfo() {
		final ZProgressHUD progressHUD = new ZProgressHUD(context);
		progressHUD.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_login_name", SPUtil.getUsername(context));
		map.put("user_type", String.valueOf(BaseApplication.getMember()
				.getUser_type()));
		map.put("user_pass", SPUtil.getPassword(context));
		map.put("channelid", SPUtil.getChannelId(context));// push值
		map.put("userid", SPUtil.getUserId(context)); // push值
		map.put("version", String.valueOf(appUtil.getAppVersionName(context)));
		map.put("os_type", Constant.OS_TYPE);
		map.put("devicetype", String.valueOf(AppUtil.APP_TYPE));
		map.put("devicetoken", appUtil.getIMEI(context));
		new PosRequest() {
			@Override
			public void onFinish(String response) {

				// Dismissed before parsing, so the progress dialog also closes when parsing
				// throws.
				if (progressHUD != null && progressHUD.isShowing()) {
					progressHUD.dismiss();
				}
				try {
					Type type = new TypeToken<ResponseBean<MemberBean>>() {
					}.getType();
					Gson gson = new Gson();
					ResponseBean<MemberBean> rBean = gson.fromJson(response,
							type);
					String code = rBean.getCode();
					if ("0000".equals(code)) {
						MemberBean info = rBean.getDetailInfo();
						// Written first because onLoginSuccess reads the member back through its
						// own LoginKeeper.
						LoginKeeper lk = new LoginKeeper(ApprovalResultActivity.this.context);
						lk.write(info);
						onLoginSuccess();
					} else {
						// Any code other than "0000" sends the user to the login flow and shows
						// the server's message.
						moveToLogin();
						EToast.show(ApprovalResultActivity.this.context, rBean.getMessage());
					}
				} catch (Exception e) {
					// Parse errors are only printed, and the views keep their last state.
					e.printStackTrace();
				}
			}
		}.post(Constant.BASE_HTTPS_URL, "Members", "Login", map);
	}
}
