/*
 * Screen where a person applies to become a shop manager: findView binds the four input fields,
 * and onClick sends the button with id button to registration. registration checks the inputs in a
 * fixed order and stops at the first failure with a toast. When every check passes, it posts a
 * form map through PosRequest. The onFinish callback parses the JSON reply and closes the screen
 * only when the reply code is "0000".
 */
package xyz.belnenix.cloudpos.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.fwlib.http.result.ResponseResult;

/**
 * des：店长申请
 */
public class  NewManagerApplyActivity extends BaseActivity{

    /**
     * Bound in findView; registration reads all four, so they must be bound before the button is
     * clicked.
     */
    private EditText mobileET;
    private EditText passwordET;
    private EditText rePasswordET;
    private EditText nameET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_manager_apply);
        super.onCreate(savedInstanceState);
        // Registers this screen with ActAllManage under its class name as the key.
        ActAllManage.add(getClass().getName(), NewManagerApplyActivity.this);
    }

    @Override
    protected String setTitle() {
        return "店长申请";
    }

    @Override
    protected void findView() {
        mobileET = (EditText) findViewById(R.id.mobile_phone_tv);
        passwordET = (EditText) findViewById(R.id.password_ed);
        rePasswordET = (EditText) findViewById(R.id.re_password_ed);
        nameET = (EditText) findViewById(R.id.txv_manager_name);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button:
                registration();
                break;
        }
    }

    /**
     * des：申请
     */
    private void registration() {
        // Every input is trimmed, so a password of only spaces becomes empty and fails the empty
        // check below.
        String nameStr = nameET.getText().toString().trim();
        String mobileStr = mobileET.getText().toString().trim();
        String pwdStr = passwordET.getText().toString().trim();
        String rePwdStr = rePasswordET.getText().toString().trim();

        // Only the first failing check shows its toast, and no request is sent. For example, a
        // name of "Li" with a blank phone field shows only the empty-phone message.
        if (TextUtils.isEmpty(nameStr)) {
            EToast.show(context, "对不起，真实姓名不能为空");
        } else if (TextUtils.isEmpty(mobileStr)) {
            EToast.show(context, "对不起，手机号不能为空");
        } else if (!xyz.belnenix.cloudposlib.util.Math.isPhoneNumber(mobileStr)) {
            EToast.show(context, "对不起，手机号格式不正确");
        } else if (TextUtils.isEmpty(pwdStr)) {
            EToast.show(context, "对不起，密码不能为空");
        } else if (TextUtils.isEmpty(rePwdStr)) {
            EToast.show(context, "对不起，重复密码不能为空");
        } else if (!pwdStr.equals(rePwdStr)) {
            EToast.show(context, "对不起，两次密码不一致");
        } else {
            // The agreement checkbox is read only after all text fields pass, so a field error is
            // reported before a missing tick.
            CheckBox isRead = (CheckBox) findViewById(R.id.checkbox);
            if (!isRead.isChecked()) {
                EToast.show(context, "对不起，必须同意用户协议");
            } else {
                // Both passwords are sent, even though they were already confirmed equal above.
                // The shop id comes from the current member held by MyApplication.
                Map<String, String> map = new HashMap<>();
                map.put("user_realname", nameStr);
                map.put("user_login",mobileStr);
                map.put("user_pass",pwdStr);
                map.put("repasswd",rePwdStr);
                map.put("devicetype","2");
                map.put("shopid",MyApplication.getMember().getShopid());
                PosRequest request=new PosRequest() {
                    @Override
                    public void onFinish(String pResult) {
                        try {
                            Type type=new TypeToken<ResponseResult>(){}.getType();
                            ResponseResult rBean = new Gson().fromJson(pResult, type);
                            EToast.show(context,rBean.getMessage());
                            // Any code other than "0000" still shows the server message but keeps
                            // the screen open for another try.
                            if ("0000".equals(rBean.getCode())) {
                                context.finish();
                            }
                        }catch (Exception pE){
                            pE.printStackTrace();
                            // If the reply cannot be parsed, the raw response text is shown as the
                            // error.
                            EToast.showErrot(context,pResult);
                        }
                    }
                };
                request.post("Master","MasterAdd",map);
            }
        }
    }
}
