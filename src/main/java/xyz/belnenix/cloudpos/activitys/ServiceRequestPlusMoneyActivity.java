/*
 * Lets the user pick one of the shop's MPOS devices and submit an amount adjustment for it. During
 * initView, getMpos() posts a "select" request. Its string callback parses the JSON into Mpos
 * records, shows their numbers in the MenuButton, and stores the chosen device's id in mposid when
 * an item is tapped. apply() reads and trims the amount, and validateForm() requires both a chosen
 * device and a valid amount. buildForm() then sends mposid, the amount and the member's identity
 * fields as an "adjust_v1" request. The mposid field is the state shared between the list load and
 * the submission, so nothing can be submitted until the list has loaded and an item has been
 * picked. The submit button is disabled during the request and re-enabled by the failure
 * callbacks, by both success branches and by onResume.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.bases.BaseFragmentActivity;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.MenuButton;
import xyz.belnenix.fwlib.common.validator.Validator;
import xyz.belnenix.fwlib.http.LoadingResponseHandler;
import xyz.belnenix.fwlib.http.LogAsyncHttpClient;
import xyz.belnenix.fwlib.http.form.BaseForm;
import xyz.belnenix.fwlib.http.form.RequestForm;
import xyz.belnenix.fwlib.http.result.ResponseResult;
import xyz.belnenix.fwlib.http.result.ResultCode;
import xyz.belnenix.fwlib.log.LogUtil;

/**
 * 调节金额
 */
public class ServiceRequestPlusMoneyActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    /**
     * Trimmed amount text captured in apply() and sent as-is; it is never parsed as a number in
     * this class.
     */
    private String moneyNum;
    /**
     * Id of the device picked in the menu; stays null until an item is tapped, which makes
     * validateForm reject the submission.
     */
    private String mposid;
    private EditText edt_plus_num;
    private Button applyBT;
    private ImageView right_button;
    private MenuButton mbtn_select;
    /**
     * Page name shared by the onPageStart and onPageEnd calls so MobclickAgent can pair them.
     */
    private final String mPageName = "Y_MPOS_LIMIT_VIEW";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout is set before the superclass onCreate so the view ids exist when the base class
        // starts up.
        setContentView(R.layout.activity_service_request_plus_money);
        super.onCreate(savedInstanceState);
        ActAllManage.add(getClass().getName(), this);
    }

    @Override
    protected String setTitle() {
        return getString(R.string.mpos_plus_money_request);
    }

    @Override
    protected void findView() {
        mbtn_select = (MenuButton) findViewById(R.id.mbtn_select);
        edt_plus_num  = (EditText) findViewById(R.id.edt_plus_num);
        right_button = (ImageView)findViewById(R.id.right_button);

        applyBT = (Button) findViewById(R.id.btn_apply);

        right_button.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // The device list is requested as soon as the screen is set up, so the menu fills in
        // asynchronously after the page appears.
        getMpos();
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.right_button:
                Intent intent = new Intent(this, MposApplyActivity.class);
                // Opens MposApplyActivity with type "2", where the repair screen passes "3".
                intent.putExtra("type","2");
                startActivity(intent);
                break;
            case R.id.btn_apply:
                apply();
                break;
        }
    }

    private void apply() {
        moneyNum = edt_plus_num.getText().toString().trim();
        if (!validateForm()) {
            return;
        }
        // Disabled before posting so a repeated tap cannot send a duplicate adjustment while one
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
                Toast.makeText(ServiceRequestPlusMoneyActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void failure(ResponseResult responseResult) {
                applyBT.setEnabled(true);
                Toast.makeText(ServiceRequestPlusMoneyActivity.this, responseResult.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(ResponseResult<Object> responseResult) {
                // Only the success code closes the screen; any other code shows the server's
                // message and keeps the entered amount for another try.
                if (ResultCode.SUCSSES.equals(responseResult.getCode())) {
                    applyBT.setEnabled(true);
                    Toast.makeText(ServiceRequestPlusMoneyActivity.this, "已提交", Toast.LENGTH_SHORT).show();
                    ServiceRequestPlusMoneyActivity.this.finish();
                    return;
                } else {
                    applyBT.setEnabled(true);
                    Toast.makeText(ServiceRequestPlusMoneyActivity.this, responseResult.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

            }
        });
    }

    private RequestForm<MoneyForm> buildForm() {
        RequestForm<MoneyForm> rf = new RequestForm<>();
        rf.setAct("adjust_v1");
        rf.setMod("System");
        MoneyForm lf = new MoneyForm();
        lf.setAdmid(MyApplication.getMember().getId());
        lf.setLogintoken(MyApplication.getMember().getLogintoken());
        lf.setShopid(MyApplication.getMember().getShopid());
        // mposid is the id of the chosen Mpos record, not the number displayed in the menu.
        lf.setMposid(mposid);
        lf.setSum(moneyNum);
        rf.setContent(lf);
        return rf;
    }

    private boolean validateForm() {


        // Device selection is checked before the amount, so with nothing selected and an empty
        // amount the user sees only the selection prompt.
        if (TextUtils.isEmpty(mposid)) {
            Toast.makeText(this, "请选择要调整的MPOS", Toast.LENGTH_SHORT).show();
            return false;
        }

        Validator.VResult v = Validator.validateValue("调整金额", moneyNum);
        if (!v.isCorrect) {
            Toast.makeText(this, v.wrongMessage, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Payload for the adjustment request; filled by buildForm with the member's id, token and shop
     * id plus the chosen device and amount.
     */
    public class MoneyForm extends BaseForm implements Serializable {

        private static final long serialVersionUID = 1L;

        private String admid;
        // 管理员id

        private String logintoken;
        // 用户登录标志

        private String mposid;
        // MPOS机id

        private String shopid;
        // 商户id

        private String sum;
        // 调整金额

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

        public String getMposid() {
            return mposid;
        }

        public void setMposid(String mposid) {
            this.mposid = mposid;
        }

        public String getSum() {
            return sum;
        }

        public void setSum(String sum) {
            this.sum = sum;
        }

        public String getShopid() {
            return shopid;
        }

        public void setShopid(String shopid) {
            this.shopid = shopid;
        }
    }



    /**
     * Deserialized by Gson, which matches the JSON keys to these field names. number is the label
     * shown in the menu and id is the value sent as mposid.
     */
    class Mpos implements Serializable {
        public String id;
        public String mposname;
        public String number;
    }

    private void getMpos() {
        LogAsyncHttpClient asyncHttpClient = new LogAsyncHttpClient<>("get_mpos");
        asyncHttpClient.post(buildMposForm(), new LoadingResponseHandler(
                this, true, "login") {
            @Override
            public void success(String result) {
                // 解析MPOS列表并填充选择菜单
                try {
                    Gson gson = new Gson();
                    // A TypeToken keeps the generic element type, so Gson builds Mpos objects
                    // rather than untyped maps for the list entries.
                    Type type = new TypeToken<ResponseResult<List<Mpos>>>() {
                    }.getType();
                    ResponseResult<List<Mpos>> rr = gson.fromJson(result, type);
                    // The cast relies on Gson creating an ArrayList for a field declared as List.
                    final ArrayList<Mpos> datas = (ArrayList<Mpos>) rr.getDetailInfo();
                    // formpos returns null for a null or empty list. In that case the menu gets no
                    // data and no listener, so mposid can never be set.
                    final String[] mpos_array = formpos(datas);
                    if (mpos_array != null) {
                        mbtn_select.setData(mpos_array);
                        mbtn_select.setOnItemClickListener(new MenuButton.OnItemClickListener() {

                            @Override
                            public void onItemClick(View view, int index) {
                                // formpos keeps the list order, so index points to the same device
                                // in both arrays. For example, with records (id 7, number N1) and
                                // (id 9, number N2), tapping index 1 shows N2 and sets mposid to
                                // "9".
                                mbtn_select.setText(mpos_array[index]);
                                mposid = datas.get(index).id;
                            }
                        });
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failure() {
                // A transport-level failure while loading the list is only logged, so the menu
                // simply stays empty.
                LogUtil.i("", "failure");
            }

            @Override
            public void failure(ResponseResult rs) {
                Toast.makeText(ServiceRequestPlusMoneyActivity.this, rs.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(ResponseResult<Object> rs) {

            }

        });
    }

    /**
     * Builds the "select" request, which carries only the member's identity fields and no device
     * or amount.
     */
    private RequestForm<MposForm> buildMposForm() {
        RequestForm<MposForm> rf = new RequestForm<>();
        rf.setAct("select");
        rf.setMod("System");
        MposForm lf = new MposForm();
        lf.setAdmid(MyApplication.getMember().getId());
        lf.setLogintoken(MyApplication.getMember().getLogintoken());
        lf.setShopid(MyApplication.getMember().getShopid());
        rf.setContent(lf);
        return rf;
    }

    /**
     * Builds the menu labels from each record's number, in list order. For example, two records
     * numbered N1 and N2 give {"N1", "N2"}.
     */
    private String[] formpos(List<Mpos> list) {
        String[] array = null;
        if (list != null && list.size() > 0) {
            array = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                array[i] = list.get(i).number;
            }
        }
        return array;
    }

    /**
     * Payload for the device-list request; it holds the same identity fields as MoneyForm without
     * a device or amount.
     */
    public class MposForm extends BaseForm implements Serializable {

        private static final long serialVersionUID = 1L;

        private String admid;
        // 管理员id

        private String logintoken;
        // 用户登录标志

        private String shopid;
        // 商户id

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

        public String getShopid() {
            return shopid;
        }

        public void setShopid(String shopid) {
            this.shopid = shopid;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables submission when the screen returns.
        applyBT.setEnabled(true);
        // Starts the page timing that onPause ends under the same page name.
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
