/*
 * Changes the user's password. apply reads three fields, checks them in a fixed order and toasts
 * the first failure. Only when every check passes does submitToNewwork send the old and new
 * passwords to the server. On success the new password is saved with SPUtil and the host activity
 * finishes; otherwise the server's message is shown. For app type 1, onResume and onPause report
 * page start and end to the analytics agent.
 */
package xyz.belnenix.cloudpos.pub.fragments;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.pub.utils.Utils;
import xyz.belnenix.cloudposlib.R;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.SPUtil;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;

/**
 * 修改密码
 *
 */
public class ChangPwdFragment extends BaseFragment{
	
	/**
	 * Used by both onPageStart and onPageEnd, so the two calls refer to the same page.
	 */
	private final String mPageName = "Y_CHANGE_PASS_VIEW";

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_chang_pwd, container, false);
	}

	@Override
	protected void findView() {
	}
	
	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListener() {
		rootView.findViewById(R.id.btn_apply).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						apply();
					}
				});
	}

	private void apply() {
		EditText pwdET=(EditText)rootView.findViewById(R.id.password_et);
		EditText newPwdET=(EditText)rootView.findViewById(R.id.new_password_et);
		EditText reNewPwdET=(EditText)rootView.findViewById(R.id.re_new_password_et);
		// Input is trimmed, so leading or trailing spaces never become part of a password.
		String pwdStr= pwdET.getText().toString().trim();
		String newPwdStr = newPwdET.getText().toString().trim();
		String reNewPwdStr = reNewPwdET.getText().toString().trim();
		// Checks stop at the first failure, in this order: empty old password, empty new password,
		// new password rejected by Utils.isConformPwd, mismatch with the confirmation, then new
		// password equal to the old one.
		if (TextUtils.isEmpty (pwdStr)){
			EToast.show(context,"密码不能为空");
		}else if (TextUtils.isEmpty (newPwdStr)){
			EToast.show(context,"新密码不能为空");
		}else if (!Utils.isConformPwd(newPwdStr)) {
			EToast.show(context,"请设置6位数字与字母组合");
		}else if (!newPwdStr.equals(reNewPwdStr)) {
			EToast.show(context,"两次新密码不一致");
		}else if (newPwdStr.equals(pwdStr)){
			EToast.show(context,"新密码与原密码一致");
		} else {
			submitToNewwork(pwdStr,newPwdStr);
		}
	}

	/**
	 * rePwd is the new password. It fills both new_pass and repasswd because apply has already
	 * checked that the confirmation matches.
	 */
	private void submitToNewwork(final String pwd, final String rePwd) {
		final ZProgressHUD dialog = new ZProgressHUD(context);
		dialog.show();
		Map<String,String> map=new HashMap<>();
		map.put("user_pass", pwd);
		map.put("new_pass", rePwd);
		map.put("repasswd", rePwd);
		PosRequest request = new PosRequest() {			
			@Override
			public void onFinish(String result) {
				// The progress dialog stays up until the response arrives. It is closed before
				// parsing, so it is gone even if parsing fails.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					// Parsed as a raw ResponseBean because only the code and message are read.
					Type type = new TypeToken<ResponseBean>(){}.getType();
					ResponseBean rBean = new Gson().fromJson(result, type);
					if ("0000".equals(rBean.getCode())) {
						EToast.show(context,"密码修改成功");
						// The password is stored locally only after the server accepts it.
						SPUtil.setPassword(context, rePwd);
						context.finish();
					} else {
						EToast.show(context,rBean.getMessage());
					}
				} catch (Exception e) {
					// A parse failure is only printed. No toast appears and the screen stays open.
					e.printStackTrace();
				}
			}
		};
		request.post("UserChange", "Modify", map);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Tracking runs only for app type 1. onPause repeats the same check, so every page start
		// has a matching end.
		if (BaseApplication.getAppType() == 1) {
			MobclickAgent.onPageStart(mPageName);
			MobclickAgent.onResume(getActivity());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (BaseApplication.getAppType() == 1) {
			MobclickAgent.onPageEnd(mPageName);
			MobclickAgent.onPause(getActivity());
		}
	}
}
