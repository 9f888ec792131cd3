/*
 * Registers a store manager account from a phone number, a password typed twice and an SMS code,
 * with two agreement links that open WebActivity. Requesting a code checks the phone, posts it
 * with type 21 and starts a 90-second countdown on handler that locks the button. Submitting
 * checks the fields in a fixed order and posts them. On a "0000" reply it stores the returned
 * MemberBean through LoginKeeper, saves the name and password with SPUtil, sets RESULT_OK and
 * finishes. onResume and onPause report the page to MobclickAgent under mPageName.
 */
package xyz.belnenix.cloudpos.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.beans.MemberBean;
import xyz.belnenix.cloudpos.pub.db.service.LoginKeeper;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.SPUtil;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;
import xyz.belnenix.fwlib.common.NBaseAcivity;
import xyz.belnenix.fwlib.common.validator.Validator;
import xyz.belnenix.fwlib.util.AppUtil;

public class RegistActivity extends NBaseAcivity implements View.OnClickListener {


    private EditText regist_username_et;

    private EditText regist_password_et;

    private EditText regist_password_confirm_et;

    private EditText edt_validate_code;

    private Button btn_get_validate_code;

    private CheckBox ckb_licence;

    private TextView tv_web;
    private TextView tv_web2;

    /**
     * Shared by Code and register, which each reload it from the username field; sp reads
     * whichever value the last of these calls captured.
     */
    private String user_name;

    private String user_pwd;

    private String user_pwd_confirm;

    private String code;

    private final String mPageName = "Y_REGISTER_VIEW";

    /**
     * Sent as-is in the user_type field of the Register request.
     */
    private int user_type = 2;

    /**
     * Starts true, so the agreement counts as accepted until the box is unchecked; the listener in
     * setListener keeps it in step afterwards.
     */
    private boolean checkLicence = true; // 同意用户协议

    /**
     * Seconds left on the resend lock; handler counts it down and restores 90 when it reaches
     * zero.
     */
    private int countdown = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_regist);
        super.onCreate(savedInstanceState);
        // Registers this activity with ActAllManage under its class name.
        ActAllManage.add(getClass().getName(), this);
    }

    @Override
    protected String setTitle() {
        return "店长注册";
    }

    @Override
    protected void findView() {
        regist_username_et = (EditText) findViewById(R.id.regist_username_et);
        regist_password_et = (EditText) findViewById(R.id.regist_password_et);
        regist_password_confirm_et = (EditText) findViewById(R.id.regist_password_confirm_et);
        edt_validate_code = (EditText) findViewById(R.id.edt_validate_code);
        ckb_licence = (CheckBox) findViewById(R.id.ckb_licence);
        tv_web = (TextView) findViewById(R.id.tv_web);
        // setFlags replaces the whole paint flag set with underline alone rather than adding to
        // the existing flags.
        tv_web.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_web.setOnClickListener(this);
        tv_web2 = (TextView) findViewById(R.id.tv_web2);
        tv_web2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_web2.setOnClickListener(this);
        btn_get_validate_code = (Button) findViewById(R.id.btn_get_validate_code);
        btn_get_validate_code.setOnClickListener(this);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {
        ckb_licence.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkLicence = isChecked;
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.btn_get_validate_code:
                Code();
                break;
            case R.id.tv_web:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("name", "协议");
                intent.putExtra("url", "http://agreements.example/index.php/Api/WapStaticShow/agreement?type=ypos");
                startActivity(intent);
                break;
            case R.id.tv_web2:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("name", "协议");
                intent.putExtra("url", "http://agreements.example/index.php/Api/WapStaticShow/agreement?type=xkreserve");
                startActivity(intent);
                break;
            case R.id.btn_regist:
                register();
                break;
            default:
                break;
        }
    }

    // 发送验证码
    private void Code() {
        user_name = regist_username_et.getText().toString().trim();
        // Only the phone format is checked before a code is requested; the password fields play no
        // part here.
        if (validateCodeForm()) {
            Map<String, String> mp = new HashMap<>();
            mp.put("phone", user_name);
            // The type value 21 is sent to getCode as given.
            mp.put("type", "21");
            new PosRequest() {
                @Override
                public void onFinish(String s) {
                    try {
                        Type type = new TypeToken<ResponseBean>() {
                        }.getType();
                        ResponseBean rBean = new Gson().fromJson(s, type);
                        if ("0000".equals(rBean.getCode())) {
                            Toast.makeText(RegistActivity.this, "验证码已发送", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(RegistActivity.this, rBean.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }.post("Members", "getCode", mp);
            // The countdown starts as soon as the request is sent rather than when the reply
            // arrives, so the button locks even if sending the code fails.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Each message either shows the remaining seconds and reschedules itself one second later, or
     * unlocks the button. Starting from 90 it shows 90 down to 1 over about 90 seconds. The
     * message after 1 finds countdown at 0, resets it to 90 and restores the label.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (countdown > 0) {
                btn_get_validate_code.setText(countdown + "s" + "后重新获取");
                btn_get_validate_code.setBackgroundResource(R.color.common_blue);
                // Being unclickable keeps Code from running again while the countdown is on
                // screen.
                btn_get_validate_code.setClickable(false);
                handler.sendEmptyMessageDelayed(0, 1000);
                countdown--;
            } else {
                countdown = 90;
                btn_get_validate_code.setBackgroundResource(R.color.common_blue);
                btn_get_validate_code.setText(getString(R.string.register_reget_code));
                btn_get_validate_code.setClickable(true);
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing for
            // a plain Handler.
            return false;
        }
    });

    // 提交注册数据
    private void register() {

        user_name = regist_username_et.getText().toString().trim();
        user_pwd = regist_password_et.getText().toString().trim();
        user_pwd_confirm = regist_password_confirm_et.getText().toString().trim();
        code = edt_validate_code.getText().toString().trim();

        // An empty name and an empty code are rejected here with their own toasts before
        // validateForm runs, since validateForm never looks at the code.
        if (TextUtils.isEmpty(user_name)) {
            EToast.show(context, "请输入账号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            EToast.show(this, "验证码不能为空");
            return;
        }
        if (validateForm()) {
            final ZProgressHUD progressHud = new ZProgressHUD(context);
            progressHud.setMessage("注册中 ...");
            progressHud.show();
            Map<String, String> map = new HashMap<>();
            map.put("user_login_name", user_name);
            map.put("user_type", String.valueOf(user_type));
            map.put("user_pass", user_pwd);
            map.put("devicetype", String.valueOf(AppUtil.APP_TYPE));
            // The device token is the IMEI from appUtil, sent alongside the numeric device type.
            map.put("devicetoken", appUtil.getIMEI(context));
            map.put("code", code);
            new PosRequest() {

                @Override
                public void onFinish(String s) {

                    try {
                        Type type = new TypeToken<ResponseBean<MemberBean>>() {
                        }.getType();
                        ResponseBean<MemberBean> rBean = new Gson().fromJson(s, type);
                        if ("0000".equals(rBean.getCode())) {
                            LoginKeeper keeper = new LoginKeeper(context);
                            // Writes the returned member through LoginKeeper before setting the
                            // result and finishing.
                            keeper.write(rBean.getDetailInfo());
                            RegistActivity.this.setResult(Activity.RESULT_OK);
                            EToast.show(context, "注册成功");
                            // Saves the name and password from the last submit into SPUtil.
                            sp();
                            finish();
                        } else {
                            EToast.show(context, rBean.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (progressHud.isShowing()) {
                            progressHud.dismiss();
                        }
                    }
                }
            }.post("Members", "Register", map);
        }
    }

    private void sp() {
        SPUtil.setUsername(RegistActivity.this, user_name);
        SPUtil.setPassword(RegistActivity.this, user_pwd);
    }

    private void goIndex() {
        startActivity(new Intent(context, IndexActivity.class));
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast shows:
     * agreement, phone format, password match, the letter-and-digit pattern, then
     * Validator.validatePWD.
     */
    private boolean validateForm() {
        boolean isPass = false;
        if (!checkLicence) {
            Toast.makeText(context, "只有同意用户协议才能注册", Toast.LENGTH_SHORT).show();

            return isPass;
        }

        Validator.VResult v = Validator.isCellphone(user_name);
        if (!v.isCorrect) {
            Toast.makeText(context, v.wrongMessage, Toast.LENGTH_SHORT).show();
            return isPass;
        }

        v = Validator.validatePWDC(user_pwd, user_pwd_confirm);
        if (!v.isCorrect) {
            Toast.makeText(context, v.wrongMessage, Toast.LENGTH_SHORT).show();
            return isPass;
        }

        // 密码必须包含字母和数字
        Pattern pattern = Pattern.compile("^(?![^a-zA-Z]+$)(?!\\D+$).{6,}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(user_pwd);
        if (!matcher.matches()) {
            Toast.makeText(context, "密码必须包含字母和数字", Toast.LENGTH_SHORT).show();
            return isPass;
        }

        v = Validator.validatePWD(user_pwd);
        if (!v.isCorrect) {
            Toast.makeText(context, v.wrongMessage, Toast.LENGTH_SHORT).show();
            return isPass;
        }

        isPass = true;
        return isPass;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mPageName 为页面名称
        MobclickAgent.onPageStart(mPageName);
        // 统计时长
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Holds only the phone check that Code needs, and returns true when Validator accepts
     * user_name.
     */
    private boolean validateCodeForm() {
        boolean isPass = false;
        Validator.VResult v = Validator.isCellphone(user_name);
        if (!v.isCorrect) {
            Toast.makeText(this, v.wrongMessage, Toast.LENGTH_SHORT).show();
            return isPass;
        }
        isPass = true;
        return isPass;
    }

}
