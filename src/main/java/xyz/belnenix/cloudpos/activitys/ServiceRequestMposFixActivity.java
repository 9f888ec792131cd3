/*
 * Collects a fault title and description for an MPOS device and posts them to the server as a
 * repair request. apply() snapshots and trims both text fields into the title and description
 * fields, validateForm() checks them, and buildForm() copies them into a RepairForm together with
 * the logged-in member's id, login token and shop id. While a request is in flight the submit
 * button is disabled. Each failure callback and both branches of success(ResponseResult) turn it
 * back on, and so does onResume. A successful result code shows a confirmation toast and closes
 * the screen. MobclickAgent page tracking is opened in onResume and closed in onPause under the
 * same page name.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.bases.BaseFragmentActivity;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.fwlib.common.validator.Validator;
import xyz.belnenix.fwlib.http.LoadingResponseHandler;
import xyz.belnenix.fwlib.http.LogAsyncHttpClient;
import xyz.belnenix.fwlib.http.form.BaseForm;
import xyz.belnenix.fwlib.http.form.RequestForm;
import xyz.belnenix.fwlib.http.result.ResponseResult;
import xyz.belnenix.fwlib.http.result.ResultCode;
import xyz.belnenix.fwlib.log.LogUtil;

/**
 * MPOS故障报修
 */
public class ServiceRequestMposFixActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText edt_trouble_title;
    private EditText edt_trouble_description;
    /**
     * Trimmed snapshots of the two inputs, written by apply() before validateForm() and
     * buildForm() read them, so they always match what was on screen at submit time.
     */
    private String title;
    private String description;
    private Button applyBT;
    private ImageView right_button;
    /**
     * Page name passed to both MobclickAgent.onPageStart and onPageEnd; the two calls must use the
     * same value for the page to be paired.
     */
    private final String mPageName = "Y_MPOS_MAINTENANCE_VIEW";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the superclass onCreate runs, so the view ids used in findView
        // already exist when the base class starts up.
        setContentView(R.layout.activity_service_request_mpos_fix);
        super.onCreate(savedInstanceState);
        // Registers this activity with ActAllManage under its fully qualified class name.
        ActAllManage.add(getClass().getName(), this);
    }

    @Override
    protected String setTitle() {
        return getString(R.string.mpos_fix_request);
    }

    @Override
    protected void findView() {
        edt_trouble_title = (EditText) findViewById(R.id.edt_trouble_title);
        edt_trouble_description = (EditText) findViewById(R.id.edt_trouble_description);
        // Only the top-right icon gets this activity as its click listener here.
        right_button = (ImageView)findViewById(R.id.right_button);
        applyBT = (Button) findViewById(R.id.btn_apply);
        right_button.setOnClickListener(this);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.right_button:
                Intent intent = new Intent(this, MposApplyActivity.class);
                // Opens MposApplyActivity with type "3"; the amount-adjustment screen opens the
                // same activity with "2".
                intent.putExtra("type","3");
                startActivity(intent);
                break;
            case R.id.btn_apply:
                apply();
                break;
        }
    }

    private void apply() {
        LogUtil.i("", "login");
        // Trimming means input made only of spaces reaches the validator as an empty string.
        title = edt_trouble_title.getText().toString().trim();
        description = edt_trouble_description.getText().toString().trim();
        if (!validateForm()) {
            return;
        }
        // Disabled before posting so a second tap cannot send a duplicate request while the first
        // is pending.
        applyBT.setEnabled(false);
        LogAsyncHttpClient asyncHttpClient = new LogAsyncHttpClient<>("cloud_mpos");
        asyncHttpClient.post(buildForm(), new LoadingResponseHandler(this, true,
                "login") {
            @Override
            public void success(String result) {
            }

            @Override
            public void failure() {
                LogUtil.i("", "failure");
                applyBT.setEnabled(true);
                Toast.makeText(ServiceRequestMposFixActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void failure(ResponseResult responseResult) {
                applyBT.setEnabled(true);
                Toast.makeText(ServiceRequestMposFixActivity.this, responseResult.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(ResponseResult<Object> responseResult) {
                // Any code other than the success code keeps the screen open and shows the
                // server's message instead.
                if (ResultCode.SUCSSES.equals(responseResult.getCode())) {
                    applyBT.setEnabled(true);
                    Toast.makeText(ServiceRequestMposFixActivity.this, "已提交", Toast.LENGTH_SHORT).show();
                    // Closing the screen here is the only path that leaves it after a submission.
                    ServiceRequestMposFixActivity.this.finish();
                    return;
                } else {
                    applyBT.setEnabled(true);
                    Toast.makeText(ServiceRequestMposFixActivity.this, responseResult.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

            }
        });
    }

    private RequestForm<RepairForm> buildForm() {
        RequestForm<RepairForm> rf = new RequestForm<>();
        rf.setAct("repairs_v1");
        rf.setMod("System");
        RepairForm lf = new RepairForm();
        // Identity fields are read from the member held by MyApplication at the moment of
        // submission, not when the screen was opened.
        lf.setAdmid(MyApplication.getMember().getId());
        lf.setLogintoken(MyApplication.getMember().getLogintoken());
        lf.setShopid(MyApplication.getMember().getShopid());
        lf.setTitle(title);
        lf.setDescribe(description);
        rf.setContent(lf);
        return rf;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so if both fields are empty only
     * the title's message is shown.
     */
    private boolean validateForm() {

        Validator.VResult v = Validator.validateValue("故障标题", title);
        if (!v.isCorrect) {
            Toast.makeText(this, v.wrongMessage, Toast.LENGTH_SHORT).show();
            return false;
        }
        v = Validator.validateValue("故障描述", description);
        if (!v.isCorrect) {
            Toast.makeText(this, v.wrongMessage, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


    /**
     * Request payload for the repair call; buildForm fills it and wraps it in a RequestForm with
     * mod "System" and act "repairs_v1".
     */
    public class RepairForm extends BaseForm implements Serializable {

        /**
         * A fixed serialVersionUID keeps the serialized form's identity stable across builds of
         * this class.
         */
        private static final long serialVersionUID = 1L;

        private String admid;
        // 管理员id

        private String logintoken;
        // 用户登录标志

        private String title;
        //故障标题

        private String describe;
        //故障描述

        private String shopid;
        //商户id

        public String getShopid() {
            return shopid;
        }

        public void setShopid(String shopid) {
            this.shopid = shopid;
        }

        public String getAdmid() {
            return admid;
        }

        public void setAdmid(String admid) {
            this.admid = admid;
        }

        public String getLogintoken() {
            return logintoken;
        }

        public void setLogintoken(String logintoken) {
            this.logintoken = logintoken;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns the submit button back on whenever the screen returns.
        applyBT.setEnabled(true);
        // Starts the page timing that onPause ends with the same page name.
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
