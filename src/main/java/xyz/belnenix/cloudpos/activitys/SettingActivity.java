/*
 * Settings screen with three click actions, wired in setListener and dispatched in onClick by view
 * id. The first opens the password change fragment inside GeneralSubActivity and the second runs a
 * CheckVersion. The third logs out: it sends the push logout request, clears the stored login and
 * the member's id and token, and restarts at LoginActivity in a new task. pushLogout only logs a
 * successful reply.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.db.service.LoginKeeper;
import xyz.belnenix.cloudpos.pub.fragments.ChangPwdFragment;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.CheckVersion;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.Constant;
import xyz.belnenix.cloudposlib.util.SPUtil;
import xyz.belnenix.fwlib.util.AppUtil;

/**
 * 设置: change password, version check, log out.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		super.onCreate(savedInstanceState);
		ActAllManage.add(getClass().getName(), this);
	}

	@Override
	protected String setTitle() {
		return "设置";
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void setListener() {
		findViewById(R.id.tv_change_pwd).setOnClickListener(this);
		findViewById(R.id.tv_check_version).setOnClickListener(this);
		findViewById(R.id.tv_quit).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_change_pwd:
			// GeneralSubActivity hosts the fragment whose class name is passed under
			// KEY_CLASS_NAME, with the given title.
			Intent intent = new Intent(context, GeneralSubActivity.class);
			intent.putExtra(GeneralSubActivity.KEY_CLASS_NAME, ChangPwdFragment.class.getName());
			intent.putExtra(GeneralSubActivity.KEY_ACTIVITY_TITLE, "修改密码");
			intent.putExtra(GeneralSubActivity.KEY_FROM, "setting");
			startActivity(intent);
			break;
		case R.id.tv_check_version:
			new CheckVersion(this, false);
			break;
		case R.id.tv_quit:
			// pushLogout builds its parameters right away, before the member fields are cleared
			// below; only its reply is handled later.
			pushLogout();
			// The exit event is recorded only when the app type is 1.
			if (BaseApplication.getAppType() == 1) {
				MobclickAgent.onEvent(context, "exit");
			}
			// The saved login and the in-memory id and token are dropped, so the member is logged
			// out in memory and in storage.
			new LoginKeeper(context).remove();
			BaseApplication.getMember().setId(null);
			BaseApplication.getMember().setLogintoken(null);
			// Reuses the intent variable declared in the first case, since every case shares one
			// switch scope.
			intent = new Intent(context, LoginActivity.class);
			intent.putExtra("from", 1);
			// Clearing the task removes this and the other logged-in screens, so Back cannot
			// return to them from the login screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 注销推送
	 */
	private void pushLogout() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_login_name", SPUtil.getUsername(context));
		map.put("user_type", String.valueOf(BaseApplication.getMember().getUser_type()));
		map.put("channelid", SPUtil.getChannelId(context));
		map.put("userid", SPUtil.getUserId(context));
		map.put("version", AppUtil.getAppVersionName(context));
		map.put("devicetype", String.valueOf(AppUtil.APP_TYPE));
		// Posted to Constant.BASE_HTTPS_URL; the reply is only logged on "0000", and other codes
		// and parse errors are not acted on.
		new PosRequest() {
			@Override
			public void onFinish(String response) {
				try {
					Type type = new TypeToken<ResponseBean<Map<String, Integer>>>() {
					}.getType();
					ResponseBean<Map<String, Integer>> rBean = new Gson().fromJson(response, type);
					if ("0000".equals(rBean.getCode())) {
						android.util.Log.i("pushlog", "PUSH注销成功!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.post(Constant.BASE_HTTPS_URL, "Members", "pushLogout", map);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
