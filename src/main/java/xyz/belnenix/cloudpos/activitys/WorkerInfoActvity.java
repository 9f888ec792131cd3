/*
 * Provides the form that adds a new shop staff member or edits an existing one, choosing the mode
 * by whether a WorkerBean arrives in the intent extra "bean". In add mode the user must first
 * request an SMS code: getCode validates the name and phone, starts a 90-second countdown through
 * handler, and posts Members/getCode. Submitting runs uploadData, which validates the fields and
 * builds one parameter map, then hands it to newMaster (Assistant/AssistantAdd_v1) for a new
 * worker or to upload (Assistant/AssistantEdit) for an existing one. On a "0000" response either
 * path sets RESULT_OK and finishes, which tells the caller to reload its list.
 */
package xyz.belnenix.cloudpos.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.WorkerBean;
import xyz.belnenix.cloudpos.util.StringUtil;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.AndroidBug5497Workaround;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.MenuButton;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;

/**
 * 店员信息新增/修改
 */
public class WorkerInfoActvity extends BaseActivity implements View.OnClickListener{

	/**
	 * Analytics page name; stays empty until initView picks it by mode, and is then used by the
	 * paired onResume/onPause calls.
	 */
	private String mPageName = "";
	private MenuButton selectButton;// 选择商户
	private EditText nameET;// 员工姓名
	private EditText phoneET;// 手机号码
	private EditText pwdET;
	private EditText rePwdET;
	private Button button;// 提交
	private EditText validateET;
	private TextView validateTV;
	/**
	 * Seconds left before another code may be requested; handler decrements it once per tick and
	 * resetApply restores it to 90.
	 */
	private int countdown = 90;
	private RelativeLayout validateRL;

	/**
	 * Null means add mode; otherwise this is the worker being edited, and its id is sent with the
	 * edit request.
	 */
	private WorkerBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before setContentView and super.onCreate, because setTitle and initView both branch
		// on bean.
		bean = (WorkerBean) getIntent().getSerializableExtra("bean");
		setContentView(R.layout.activity_worker_info_actvity);
		AndroidBug5497Workaround.assistActivity(this);
		super.onCreate(savedInstanceState);
		ActAllManage.add(getClass().getName(), this);

	}

	@Override
	protected String setTitle() {
		return bean == null ? "店员新增" : "店员修改";
	}

	@Override
	protected void findView() {
		selectButton = (MenuButton) findViewById(R.id.select_stores_menu);
		nameET = (EditText) findViewById(R.id.name_tv);
		phoneET = (EditText) findViewById(R.id.mobile_phone_tv);
		pwdET = (EditText) findViewById(R.id.password_ed);
		rePwdET = (EditText) findViewById(R.id.re_password_ed);
		button = (Button) findViewById(R.id.button);

		validateET = (EditText) findViewById(R.id.et_validate_code);
		validateTV = (TextView) findViewById(R.id.tv_validate_code);
		validateTV.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		
		validateRL = (RelativeLayout) findViewById(R.id.rl_validate_code);


		// Edit mode pre-fills the stored name and login, and hides the verification-code row
		// because the edit request sends no code.
		if (bean != null) {
			nameET.setText(bean.getUser_realname());
			phoneET.setText(bean.getUser_login());
			validateRL.setVisibility(View.GONE);
		}

		if (bean != null) {
			button.setText("修改");
			// The phone field is sent as user_login, so locking it keeps an edit tied to the
			// worker's existing login.
			phoneET.setEnabled(false);
			phoneET.setFocusable(false);
			mPageName = "Y_ADD_SALESMAN_VIEW";
			validateRL.setVisibility(View.GONE);
		} else {
			mPageName = "Y_SHOPKEEPER_RIGHT_VIEW";
			validateRL.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id: the submit button and the "get code" label share this listener.
		if (v.getId() == R.id.button) {
			uploadData();
		}
		if (v.getId() == R.id.tv_validate_code) {
			getCode();
		}
	}
	
	/**
	 * Checks the same first three rules as uploadData; the countdown starts as soon as they pass,
	 * before the server answers, so the label stays locked for the full 90 seconds even if sending
	 * fails.
	 */
	private void getCode() {
		String nameStr = nameET.getText().toString().trim();
		String phoneStr = phoneET.getText().toString().trim();
		if (TextUtils.isEmpty(nameStr)) {
			EToast.show(context, "员工姓名不能为空");
		}  else if (TextUtils.isEmpty(phoneStr)) {
			EToast.show(context, "手机号不能为空");
		} else if (!xyz.belnenix.cloudposlib.util.Math.isPhoneNumber(phoneStr)) {
			EToast.show(context, "手机号不正确");
		} else {
			handler.sendEmptyMessage(0);
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("phone", phoneStr);
			mp.put("type", "31");
			new PosRequest() {
				@Override
				public void onFinish(String response) {
					try {
						Type type = new TypeToken<ResponseBean>() {
						}.getType();
						ResponseBean rBean = new Gson().fromJson(response, type);
						// Only "0000" counts as sent; any other code shows the server's own
						// message, and a JSON parse error is only logged.
						if ("0000".equals(rBean.getCode())) {
							Toast.makeText(WorkerInfoActvity.this, "验证码已发送", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(WorkerInfoActvity.this, rBean.getMessage(), Toast.LENGTH_LONG).show();
						}
					}catch (JsonSyntaxException e) {
						e.printStackTrace();
					}catch (Throwable e) {
						throw e;
					}
				}
			}.post("Members", "getCode", mp);
		}
	}

	/**
	 * Checks run in order and only the first failure is toasted. The password is required only in
	 * add mode; in edit mode an empty password skips the format check, and an empty pair still
	 * passes the match check. For example, in edit mode pwd "" and repeat "" passes, while pwd
	 * "abc1" with repeat "" fails with "两次密码不一致".
	 */
	private void uploadData() {
		String nameStr = nameET.getText().toString().trim();
		String phoneStr = phoneET.getText().toString().trim();
		String pwdStr = pwdET.getText().toString().trim();
		String rePwdStr = rePwdET.getText().toString().trim();
		String validateCodeStr = validateET.getText().toString().trim();

		if (TextUtils.isEmpty(nameStr)) {
			EToast.show(context, "员工姓名不能为空");
		} else if (TextUtils.isEmpty(phoneStr)) {
			EToast.show(context, "手机号不能为空");
		} else if (!xyz.belnenix.cloudposlib.util.Math.isPhoneNumber(phoneStr)) {
			EToast.show(context, "手机号不正确");
		} else if (bean == null && TextUtils.isEmpty(pwdStr)) {
			EToast.show(context, "密码不能为空");
		} else if (!TextUtils.isEmpty(pwdStr) && !StringUtil.isConformPwd(pwdStr)) {
			EToast.show(context, getString(R.string.input_pwd_error));
		} else if (!pwdStr.equals(rePwdStr)) {
			EToast.show(context, "两次密码不一致");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_login", phoneStr);
			// The shop id comes from the logged-in member held by MyApplication, so the worker is
			// created or edited under that shop.
			map.put("shopid", MyApplication.getMember().getShopid());
			map.put("user_realname", nameStr);
			map.put("user_pass", pwdStr);
			map.put("repasswd", rePwdStr);
			map.put("devicetype", "2");

			if (bean == null) {
				// The code is checked only after the other fields pass; if it is empty nothing is
				// sent, and the edit path never needs it.
				if (TextUtils.isEmpty(validateCodeStr)) {
					EToast.show(context, "验证码不能为空");
				}else {
					map.put("code", validateCodeStr);
					map.put("status", "1");
					newMaster(map);
				}
			} else {
				map.put("id", bean.getId());
				upload(map);
			}
		}

	}

	/**
	 * The button stays disabled from send until the reply so a second tap cannot post a duplicate
	 * add; every handled outcome (success, error code, parse error) enables it again.
	 */
	private void newMaster(Map<String, String> mp) {

		final ZProgressHUD dialog = new ZProgressHUD(context);
		dialog.show();
		button.setEnabled(false);
		new PosRequest() {
			@Override
			public void onFinish(String response) {
				try {
					dialog.dismiss();
					Type type = new TypeToken<ResponseBean>() {
					}.getType();
					// This local bean is the parsed reply and hides the worker field of the same
					// name.
					ResponseBean bean = new Gson().fromJson(response, type);
					if ("0000".equals(bean.getCode())) {
						EToast.show(context, "添加成功");
						button.setEnabled(true);
						WorkerInfoActvity.this.setResult(Activity.RESULT_OK);
						WorkerInfoActvity.this.context.finish();
					} else {
						button.setEnabled(true);
						EToast.show(context, bean.getMessage());
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					button.setEnabled(true);
					EToast.showErrot(context, response);
				}
			}
		}.post("Assistant", "AssistantAdd_v1", mp);
	}

	/**
	 * The button is not disabled on this path; the progress dialog is closed before parsing so it
	 * also goes away when parsing fails.
	 */
	private void upload(Map<String, String> mp) {
		final ZProgressHUD dialog = new ZProgressHUD(context);
		dialog.show();
		new PosRequest() {
			@Override
			public void onFinish(String response) {
				dialog.dismiss();
				try {
					Type type = new TypeToken<ResponseBean>() {
					}.getType();
					ResponseBean bean = new Gson().fromJson(response, type);
					if ("0000".equals(bean.getCode())) {
						EToast.show(context, bean.getMessage());
						WorkerInfoActvity.this.setResult(Activity.RESULT_OK);
						WorkerInfoActvity.this.context.finish();
					}
					// Runs for every parsed reply, so a failure code still shows the server's
					// message.
					EToast.show(context, bean.getMessage());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					EToast.showErrot(context, response);
				}
			}
		}.post("Assistant", "AssistantEdit", mp);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Enables the submit button again whenever the page returns to the foreground.
		button.setEnabled(true);
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this); 
	}

    // Counts down once per second until the verification code can be requested again
    private Handler handler = new Handler(new Handler.Callback() {

        // Each message while countdown is above zero shows the seconds left, locks the label and
        // queues the next message one second later. Starting from 90, the label shows 90 down to
        // 1; the 91st message finds 0 and calls resetApply. Returning false lets Handler's own
        // handleMessage run too, which does nothing by default.
        @Override
        public boolean handleMessage(Message msg) {
            if (countdown > 0) {
            	validateTV.setText(countdown + "S后重新获取");
            	validateTV.setBackgroundResource(R.color.bg_validate_code);
            	validateTV.setClickable(false);
                handler.sendEmptyMessageDelayed(0, 1000);
                countdown--;
            } else {
                resetApply();
            }            
            return false;
        }
    });
    /**
     * Restores the full 90 seconds so the next tap starts a fresh countdown, and unlocks the
     * label.
     */
    private void resetApply() {
    	countdown = 90;
    	validateTV.setBackgroundResource(R.color.common_blue);
    	validateTV.setText("重新获取验证码");
    	validateTV.setClickable(true);            
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page opened in onResume under the same mPageName.
		MobclickAgent.onPageEnd(mPageName); 
		MobclickAgent.onPause(this);
	}
}
