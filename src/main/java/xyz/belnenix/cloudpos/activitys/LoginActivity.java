/*
 * Shows the login screen, checks the phone-number user name and password locally, and posts them
 * with device and channel details to the Members/Login endpoint. On a "0000" reply it saves the
 * returned member through LoginKeeper and the credentials through SPUtil. initLogin then copies
 * that stored member into BaseApplication's member. When opened with the "from" extra equal to 1,
 * it picks the next screen from the member's shop count and application status; otherwise it
 * returns RESULT_OK to its caller. A RESULT_OK coming back from the registration screen takes the
 * same success path.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.beans.MemberBean;
import xyz.belnenix.cloudpos.pub.db.service.LoginKeeper;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.Constant;
import xyz.belnenix.cloudposlib.util.Log;
import xyz.belnenix.cloudposlib.util.SPUtil;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;
import xyz.belnenix.fwlib.common.NBaseAcivity;
import xyz.belnenix.fwlib.common.validator.Validator;
import xyz.belnenix.fwlib.util.AppUtil;

/**
 * 登陆界面
 *
 */
public class LoginActivity extends NBaseAcivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    private EditText login_username_et, login_password_et;
    private RadioGroup rdg_login_role;
    private RadioButton btn_manager_login;
    private RadioButton btn_assistant_login;

    /**
     * Set from the trimmed inputs each time newLogin runs; sp() later saves these same values, so
     * they must be filled before a success reply is handled.
     */
    private String user_name, user_pwd;
    private TextView btn_forget_pwd, btn_go_regist;

    private final String mPageName = "Y_LOGIN_VIEW";
    /**
     * Role sent as user_type: 2 while the manager radio button is checked (the default), 3 while
     * the assistant one is.
     */
    private int user_type = 2;
    /**
     * Read from the launching intent's "from" extra. A value of 1 hides left_button and makes a
     * successful login open the next screen instead of returning a result.
     */
    private int from_type = 0;// 1 初始进入

    /**
     * The layout and from_type are set before the base onCreate runs, so both are already in place
     * for anything that call sets up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        from_type = getIntent().getIntExtra("from", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
        return null;
    }

    protected void findView() {
        rdg_login_role = (RadioGroup) findViewById(R.id.rdg_login_role);
        login_username_et = (EditText) findViewById(R.id.login_username_et);
        login_password_et = (EditText) findViewById(R.id.login_password_et);
        btn_manager_login = ((RadioButton) findViewById(R.id.btn_manager_login));
        btn_assistant_login = ((RadioButton) findViewById(R.id.btn_assistant_login));
        btn_forget_pwd = (TextView) findViewById(R.id.btn_forget_pwd);
        btn_forget_pwd.setOnClickListener(this);
        btn_go_regist = (TextView) findViewById(R.id.btn_go_regist);
        btn_go_regist.setOnClickListener(this);
    }

    protected void initView() {
        // An initial entry (from_type 1) hides left_button.
        if (from_type == 1) {
            findViewById(R.id.left_button).setVisibility(View.INVISIBLE);
        }
        // Below API level 13 the password text colour is forced to black.
        if (Build.VERSION.SDK_INT < 13) {
            login_password_et.setTextColor(Color.BLACK);
        }
    }

    protected void setListener() {
        rdg_login_role.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Keeps user_type and the two button drawables in step with the checked role:
                // login_dian marks the checked button and login_moren the other.
                switch (checkedId) {
                    case R.id.btn_manager_login:
                        user_type = 2;
                        btn_manager_login.setButtonDrawable(R.drawable.login_dian);
                        btn_assistant_login.setButtonDrawable(R.drawable.login_moren);
                        break;
                    case R.id.btn_assistant_login:
                        user_type = 3;
                        btn_manager_login.setButtonDrawable(R.drawable.login_moren);
                        btn_assistant_login.setButtonDrawable(R.drawable.login_dian);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // left_button closes the screen, btn_login starts login, and the two text links open
        // password recovery or registration.
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.btn_login:
                newLogin();
                break;
            case R.id.btn_forget_pwd:
                goforgetPwd();
                break;
            case R.id.btn_go_regist:
                goRegist();
                break;
        }
    }

    /**
     * If validation fails, only a toast is shown. Otherwise a progress HUD appears and the form is
     * posted asynchronously, so the outcome is handled later in onFinish.
     */
    private void newLogin() {
        user_name = login_username_et.getText().toString().trim();
        user_pwd = login_password_et.getText().toString().trim();

        if (validateForm()) {

            final ZProgressHUD progressHud = new ZProgressHUD(context);
            progressHud.setMessage("登录中 ...");
            progressHud.show();
            // The form carries the credentials, the role, the stored channel and user ids, the app
            // version, the OS and device type, and the IMEI as devicetoken.
            Map<String, String> map = new HashMap<String, String>();
            map.put("user_login_name", user_name);
            map.put("user_type", String.valueOf(user_type));
            map.put("user_pass", user_pwd);
            map.put("channelid", SPUtil.getChannelId(context));
            map.put("userid", SPUtil.getUserId(context));
            map.put("version", String.valueOf(appUtil.getAppVersionName(context)));
            map.put("os_type", Constant.OS_TYPE);
            map.put("devicetype", String.valueOf(AppUtil.APP_TYPE));
            map.put("devicetoken", appUtil.getIMEI(context));

            new PosRequest() {

                @Override
                public void onFinish(String result) {
                    Type type = new TypeToken<ResponseBean<MemberBean>>() {
                    }.getType();
                    try {
                        // A parse failure, or a reply that Gson turns into null, throws here or on
                        // getCode and ends in the catch, which only logs it.
                        final ResponseBean<MemberBean> rBean = new Gson().fromJson(result, type);
                        // "0000" is the only code treated as success; any other code shows the
                        // server's message and leaves the user on this screen.
                        if ("0000".equals(rBean.getCode())) {
                            MemberBean info = rBean.getDetailInfo();

                            // The member is written to LoginKeeper before onLoginSuccess, because
                            // initLogin reads it back from there rather than using info directly.
                            LoginKeeper keeper = new LoginKeeper(context);
                            keeper.write(info);

                            sp();
                            onLoginSuccess();

                        } else {
                            EToast.show(context, rBean.getMessage());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    } finally {
                        // Runs after a success reply, an error reply or an exception alike, so the
                        // HUD does not stay up once a reply has been handled.
                        if (progressHud.isShowing()) {
                            progressHud.dismiss();
                        }
                    }
                }
            }.post(Constant.BASE_HTTPS_URL, "Members", "Login", map);

        }
    }

    private void registerDevice() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_login_name", user_name);
        map.put("user_type", String.valueOf(user_type));
        map.put("channelid", SPUtil.getChannelId(context));
        map.put("userid", SPUtil.getUserId(context));
        map.put("version", String.valueOf(appUtil.getAppVersionName(context)));
        map.put("os_type", Constant.OS_TYPE);
        map.put("devicetype", String.valueOf(AppUtil.APP_TYPE));

        new PosRequest() {
            @Override
            public void onFinish(String result) {
                Type type = new TypeToken<ResponseBean<Map<String, Integer>>>() {
                }.getType();
                try {
                    final ResponseBean<Map<String, Integer>> rBean = new Gson().fromJson(result, type);
                    if ("0000".equals(rBean.getCode())) {
                        Log.i("atuan", "PUSH注册成功!");
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }.post(Constant.BASE_HTTPS_URL, "Members", "pushRegiste", map);

    }

    /**
     * Stores through SPUtil the user name and password last read by newLogin.
     */
    private void sp() {
        SPUtil.setUsername(this, user_name);
        SPUtil.setPassword(this, user_pwd);
    }



    private void goforgetPwd() {
        startActivity(new Intent(context, ForgetPwdActivity.class));
    }

    /**
     * Started with request code 0; its RESULT_OK is handled in onActivityResult.
     */
    private void goRegist() {
        Intent intent = new Intent(context, RegistActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Checks the user name as a cell phone number first and only then the password, toasting only
     * the first failure's message. For example, a valid number with a rejected password returns
     * false after one toast; true comes back only when both pass.
     */
    private boolean validateForm() {
        boolean submit = false;

        Validator.VResult result = Validator.isCellphone(user_name);
        if (!result.isCorrect) {
            Toast.makeText(context, result.wrongMessage, Toast.LENGTH_SHORT).show();
        } else {
            result = Validator.validatePWD(user_pwd);
            if (!result.isCorrect) {
                Toast.makeText(context, result.wrongMessage, Toast.LENGTH_SHORT).show();
            } else {
                submit = true;
            }
        }
        return submit;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any RESULT_OK, such as one from the registration
        // screen, is handled as a completed login that reads whatever LoginKeeper holds.
        if (resultCode == RESULT_OK) {
            onLoginSuccess();
        }
    }

    private void onLoginSuccess() {
        initLogin();
    }

    private void initLogin() {
        LoginKeeper keeper = new LoginKeeper(this);
        MemberBean member = keeper.read();

        // Copies the stored member's id, token, phone, shop and application fields one by one into
        // the application-wide member.
        BaseApplication.getMember().setId(member.getId());
        BaseApplication.getMember().setLogintoken(member.getLogintoken());
        BaseApplication.getMember().setPhone(member.getPhone());
        BaseApplication.getMember().setShopid(member.getShopid());
        BaseApplication.getMember().setShopname(member.getShopname());
        BaseApplication.getMember().setUser_type(member.getUser_type());

        BaseApplication.getMember().setShop_apply_status(member.getShop_apply_status());
        BaseApplication.getMember().setShopid_num(member.getShopid_num());
        BaseApplication.getMember().setShop_licensepic(member.getShop_licensepic());
        BaseApplication.getMember().setEcp_business_status(member.getEcp_business_status());
        BaseApplication.getMember().setFailreason(member.getFailreason());

        // Only an initial entry chooses a next screen; otherwise the caller just receives
        // RESULT_OK.
        if (from_type == 1) {
            // Two or more shops go straight to the shop list, before the application status is
            // looked at.
            if (member.getShopid_num() >= 2) {
                Intent st = new Intent(context, ShopListActivity.class);
                startActivity(st);
            } else {

                Intent itt = new Intent();
                // With fewer than two shops, status 2 with shop_licensepic 0 opens the apply
                // screen with title 2, and status 2 otherwise opens IndexActivity. Status 0 opens
                // the apply screen with title 1, and any other status, for example 1, opens
                // ApprovalResultActivity with key_status 1.
                if (member.getShop_apply_status() == 2) {
                    if (member.getShop_licensepic() == 0) {
                        itt.setClass(context, ServiceRequestCloudApplyActivity.class);
                        itt.putExtra("key_title", getString(R.string.title_service_apply_2));
                    } else {
                        itt.setClass(context, IndexActivity.class);
                    }
                } else {
                    if (member.getShop_apply_status() == 0) {
                        itt.setClass(context, ServiceRequestCloudApplyActivity.class);
                        itt.putExtra("key_title", getString(R.string.title_service_apply_1));
                    } else {
                        moveToApprovalResult(itt, member.getShop_apply_status());
                    }
                }
                startActivity(itt);
            }


            // In every initial-entry branch the login screen finishes after launching the next
            // screen.
            finish();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Only fills in the target class and the status extra; the caller starts the intent.
     */
    private void moveToApprovalResult(Intent itt, int status) {
        itt.setClass(context, ApprovalResultActivity.class);
        itt.putExtra("key_status", status);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page and session tracking here are paired with the calls in onPause under the same page
        // name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

}
