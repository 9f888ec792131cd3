/*
 * Resets a member's password in two steps. First, applyCode asks the server (Members/getCode) to
 * send a verification code to the account's phone number. Then apply sends the new password, its
 * confirmation, the account and that code as Members/forgetPass_v1. Each step reads the text
 * fields, checks them locally and posts only when the check passes, with LoadingResponseHandler
 * callbacks reporting the result as toasts. A successful code request starts the handler's
 * countdown, which keeps the code button disabled while it runs, and a successful reset closes the
 * screen.
 */
package xyz.belnenix.cloudpos.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.fwlib.common.NBaseAcivity;
import xyz.belnenix.fwlib.common.validator.Validator;
import xyz.belnenix.fwlib.http.LoadingResponseHandler;
import xyz.belnenix.fwlib.http.LogAsyncHttpClient;
import xyz.belnenix.fwlib.http.form.BaseForm;
import xyz.belnenix.fwlib.http.form.RequestForm;
import xyz.belnenix.fwlib.http.result.ResponseResult;
import xyz.belnenix.fwlib.http.result.ResultCode;
import xyz.belnenix.fwlib.log.LogUtil;

public class ForgetPwdActivity extends NBaseAcivity {

    /**
     * Page name reported to MobclickAgent between onResume and onPause.
     */
    private final String mPageName = "Y_FORGOT_PASS_VIEW";

    private EditText new_pwd_et;
    private EditText pwd_confirm_et;
    private EditText regist_username_et;
    private EditText edt_validate_code;
    private String newPwd;
    private String pwdConfirm;
    private String registName;
    private String validateCode;
    private Button validateBtn;
    /**
     * Seconds left before the code button is enabled again; reset to 90 when the countdown ends.
     */
    private int countdown = 90;

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forget_pwd);
        ActAllManage.add(getClass().getName(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
        return "密码重置";
    }

    @Override
    protected void findView() {
        new_pwd_et = (EditText) findViewById(R.id.new_pwd_et);
        pwd_confirm_et = (EditText) findViewById(R.id.pwd_confirm_et);
        regist_username_et = (EditText) findViewById(R.id.regist_username_et);
        edt_validate_code = (EditText) findViewById(R.id.edt_validate_code);
        validateBtn = (Button) findViewById(R.id.btn_get_validate_code);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_validate_code:
                applyCode();
                break;
            case R.id.btn_confirm:
                apply();
                break;
        }
    }

    private void apply() {
        // Fields are trimmed, so input made only of spaces counts as empty during validation.
        newPwd = new_pwd_et.getText().toString().trim();
        pwdConfirm = pwd_confirm_et.getText().toString().trim();
        registName = regist_username_et.getText().toString().trim();
        validateCode = edt_validate_code.getText().toString().trim();
        if (validateForm()) {
            // Posts only after every local check passes; a failed check has already shown its own
            // toast.
            LogAsyncHttpClient asyncHttpClient = new LogAsyncHttpClient<Object>("cloud_mpos");
            asyncHttpClient.post(buildForm(), new LoadingResponseHandler(this, true, "login") {
                // The raw-string callback is left empty; results are handled in the ResponseResult
                // overload below.
                @Override
                public void success(String responseString) {
                }

                @Override
                public void failure() {
                    LogUtil.i("", "failure");
                }

                @Override
                public void failure(ResponseResult responseResult) {
                    Toast.makeText(context, responseResult.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void success(ResponseResult<Object> responseResult) {
                    // Only ResultCode.SUCSSES counts as done and finishes the screen. Any other
                    // code shows the server's message and keeps the entered data.
                    if (ResultCode.SUCSSES.equals(responseResult.getCode())) {
                        Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(context, responseResult.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Wraps a ForgetPwdForm in a request for module Members, action forgetPass_v1, with a fixed
     * user_type of "2". It reads the fields apply has just stored, so it must be called after
     * them.
     */
    private RequestForm<ForgetPwdForm> buildForm() {
        RequestForm<ForgetPwdForm> rf = new RequestForm<ForgetPwdForm>();
        rf.setAct("forgetPass_v1");
        rf.setMod("Members");
        ForgetPwdForm lf = new ForgetPwdForm();
        lf.setUser_pass(newPwd);
        lf.setRepasswd(pwdConfirm);
        lf.setUser_login_name(registName);
        lf.setCode(validateCode);
        lf.setUser_type("2");
        rf.setContent(lf);
        return rf;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows its own toast:
     * account present, new password equal to the confirmation, password passing validatePWD,
     * account a cellphone number, code present. Only when all of them pass does it return true.
     */
    private boolean validateForm() {
        boolean flag = false;
        if (TextUtils.isEmpty(registName)) {
            EToast.show(context, "请输入账号");
        } else {
            // The match check comes before the password rule check, so mismatched entries are
            // reported first even when the password itself is invalid.
            Validator.VResult v = Validator.validatePWDC(newPwd, pwdConfirm);
            if (!v.isCorrect) {
                Toast.makeText(context, v.wrongMessage, Toast.LENGTH_SHORT).show();
            } else {
                v = Validator.validatePWD(newPwd);
                if (!v.isCorrect) {
                    Toast.makeText(context, v.wrongMessage, Toast.LENGTH_SHORT).show();
                } else {
                    // The account name is also the phone number the code request sends, so it must
                    // be a valid cellphone number.
                    v = Validator.isCellphone(registName);
                    if (!v.isCorrect) {
                        Toast.makeText(context, v.wrongMessage, Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(validateCode)) {
                        Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                    } else {
                        flag = true;
                    }
                }

            }
        }
        return flag;
    }

    /**
     * Request content for the reset; buildForm fills its fields.
     */
    public class ForgetPwdForm extends BaseForm implements Serializable {
        private static final long serialVersionUID = 1L;
        private String user_login_name;
        private String user_pass;
        private String repasswd;
        private String code;
        private String user_type;

        public String getUser_login_name() {
            return user_login_name;
        }

        public void setUser_login_name(String user_login_name) {
            this.user_login_name = user_login_name;
        }


        public String getUser_pass() {
            return user_pass;
        }

        public void setUser_pass(String user_pass) {
            this.user_pass = user_pass;
        }

        public String getRepasswd() {
            return repasswd;
        }

        public void setRepasswd(String repasswd) {
            this.repasswd = repasswd;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getUser_type() {
            return user_type;
        }

        public void setUser_type(String user_type) {
            this.user_type = user_type;
        }

    }

    /**
     * Asking for a code needs only the account field; the password and code fields are not read
     * here.
     */
    private void applyCode() {
        registName = regist_username_et.getText().toString().trim();
        if (validateCodeForm()) {
            LogAsyncHttpClient asyncHttpClient = new LogAsyncHttpClient<Object>("cloud_mpos");
            asyncHttpClient.post(buildCodeForm(), new LoadingResponseHandler(this, true, "applyCode") {
                @Override
                public void success(String responseString) {
                }

                @Override
                public void failure() {
                    LogUtil.i("", "failure");
                }

                @Override
                public void failure(ResponseResult responseResult) {
                    Toast.makeText(context, responseResult.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void success(ResponseResult<Object> responseResult) {
                    if (ResultCode.SUCSSES.equals(responseResult.getCode())) {
                        EToast.show(context, "验证码已发送");
                        // Starts the countdown on the handler as soon as the server confirms the
                        // code was sent.
                        handler.sendEmptyMessage(0);
                    } else {
                        Toast.makeText(context, responseResult.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Drives the countdown. Each message with a positive countdown shows the seconds left,
     * disables the button and schedules the next message one second later. Starting from 90, the
     * button shows 90 down to 1 across 90 messages; the 91st finds 0, resets countdown to 90 and
     * enables the button again.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (countdown > 0) {
                validateBtn.setText("等待" + countdown + "秒");
                validateBtn.setBackgroundResource(R.color.common_blue);
                validateBtn.setClickable(false);
                handler.sendEmptyMessageDelayed(0, 1000);
                countdown--;
            } else {
                countdown = 90;
                validateBtn.setBackgroundResource(R.color.common_blue);// 倒计时结束，重设为可获取验证码状态
                validateBtn.setText(getString(R.string.register_reget_code));// 倒计时结束，重设为可获取验证码状态
                validateBtn.setClickable(true);
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * Wraps a CodeForm for module Members, action getCode, sending the account name as the phone
     * with a fixed type of "22".
     */
    private RequestForm<CodeForm> buildCodeForm() {
        RequestForm<CodeForm> rf = new RequestForm<CodeForm>();
        rf.setAct("getCode");
        rf.setMod("Members");
        CodeForm lf = new CodeForm();
        lf.setPhone(registName);
        lf.setType("22");
        rf.setContent(lf);
        return rf;
    }

    /**
     * Only the cellphone check applies here; an invalid number shows its message as a toast and
     * returns false.
     */
    private boolean validateCodeForm() {
        boolean flag = false;
        Validator.VResult v = Validator.isCellphone(registName);
        if (!v.isCorrect) {
            Toast.makeText(context, v.wrongMessage, Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Request content for the code request; buildCodeForm fills it.
     */
    public class CodeForm extends BaseForm implements Serializable {
        private static final long serialVersionUID = 1L;
        private String type;
        private String phone;


        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
