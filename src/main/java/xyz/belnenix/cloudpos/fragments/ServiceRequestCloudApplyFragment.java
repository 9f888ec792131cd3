/*
 * Collects a shop opening request: manager name, phone, shop name and address from text fields,
 * plus a province picked in SelectProvinceActivity and a two-level choice from menu buttons. The
 * two-level data comes from a JSON asset parsed into Bank and SubBank lists. Their name arrays
 * follow the same order as the lists, so a tapped position maps straight to an id. On the apply
 * button the fields are trimmed, checked one at a time, and posted as a System/shopAdd form with
 * the member's id and login token. A success code closes the host activity.
 */
package xyz.belnenix.cloudpos.fragments;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.SelectProvinceActivity;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.views.EButton;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.fwlib.common.validator.Validator;
import xyz.belnenix.fwlib.http.LoadingResponseHandler;
import xyz.belnenix.fwlib.http.LogAsyncHttpClient;
import xyz.belnenix.fwlib.http.form.CloudRequestForm;
import xyz.belnenix.fwlib.http.form.RequestForm;
import xyz.belnenix.fwlib.http.result.ResponseResult;
import xyz.belnenix.fwlib.http.result.ResultCode;
import xyz.belnenix.fwlib.log.LogUtil;
import xyz.belnenix.fwlib.util.AssetsUtil;
import xyz.belnenix.fwlib.view.MenuButton;

public class ServiceRequestCloudApplyFragment extends BaseFragment {

    private EditText edt_shop_manager_name;
    private EditText edt_shop_manager_phone;
    private EditText edt_shop_name;
    private EditText edt_shop_address;

    private MenuButton mbtn_second,mbtn_stair;

    private EButton btn_apply;
    /**
     * Trimmed text of the four fields, refreshed by apply before validation and read by
     * validateForm and buildForm.
     */
    private String managerName,managerPhone,shopnName,shopAddress;


    /* 一级下拉列表数据 */
    private ArrayList<Bank> bankList;

    /* 二级下拉列表数据 */
    private ArrayList<SubBank> subBankList;

    /* 命名 ：一级 */
    private String[] bankNames;
    /**
     * Province code set only by onActivityResult; it is sent as the form's stair value and must be
     * non-empty for validateForm to pass.
     */
    private String provinceCode;

    /* 命名 ：二级 */
    private String[] subBankNames;
    /**
     * Id of the first-level menu choice, set on item click; buildForm sends provinceCode, not this
     * value.
     */
    private String stair_id;
    /**
     * Id of the second-level choice; reset to an empty string whenever the first level changes, so
     * a stale child of another parent is not sent.
     */
    private String second_id;
    /**
     * Request code for the province picker started from the first menu button.
     */
    private final int CODE_GETPROVINCE = 17;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_sr_cloud_apply, container, false);
    }

    @Override
    protected void findView() {
        edt_shop_manager_name = (EditText) rootView.findViewById(R.id.edt_shop_manager_name);
        edt_shop_manager_phone = (EditText) rootView.findViewById(R.id.edt_shop_manager_phone);
        edt_shop_name = (EditText) rootView.findViewById(R.id.edt_shop_name);
        edt_shop_address = (EditText) rootView.findViewById(R.id.edt_shop_address);
        btn_apply = (EButton) rootView.findViewById(R.id.btn_apply);
        mbtn_stair = (MenuButton) rootView.findViewById(R.id.mbtn_stair);
        mbtn_second = (MenuButton) rootView.findViewById(R.id.mbtn_second);


    }

    @Override
    protected void initView() {
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });

        // A plain click on the first menu button opens the province picker; its answer arrives in
        // onActivityResult.
        mbtn_stair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SelectProvinceActivity.class);
                startActivityForResult(intent, CODE_GETPROVINCE);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        /* 初始化银行数据*/
        setBankData();

        /* 根据上一步获得的银行数据获取银行名称 */
        bankNames = getBankNames();

        // The first menu lists bank names in bankList order, so a clicked position indexes
        // bankList directly.
        mbtn_stair.setData(bankNames);

        mbtn_stair.setOnItemClickListener(new MenuButton.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Selecting a new first-level item clears the shown second-level text and rebuilds
                // the second menu's choices from that item's citylist.
                mbtn_second.setText("");
                mbtn_stair.setText(bankNames[position]);
                setSubBankData(position);
                mbtn_second.setData(subBankNames);
                stair_id = bankList.get(position).id;
                second_id = "";
            }
        });
        mbtn_second.setOnItemClickListener(new MenuButton.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                mbtn_second.setText(subBankNames[position]);
                // subBankList was set by the last first-level click, so position indexes the same
                // list whose names were shown.
                second_id = subBankList.get(position).child_id;
            }
        });
    }

    /**
     * 申请开通
     */
    private void apply() {
        // Reads all four fields before validating so validateForm and buildForm see the current,
        // trimmed text.
        LogUtil.i("", "login");
        managerName = edt_shop_manager_name.getText().toString().trim();
        managerPhone = edt_shop_manager_phone.getText().toString().trim();
        shopnName = edt_shop_name.getText().toString().trim();
        shopAddress = edt_shop_address.getText().toString().trim();

        if (!validateForm()) {
            return;
        }

        LogAsyncHttpClient<CloudRequestForm> asyncHttpClient = new LogAsyncHttpClient<>("cloud_mpos");
        // LoadingResponseHandler is created with the context and the true flag; the two success
        // overloads and two failure overloads receive the outcomes of the post.
        asyncHttpClient.post(buildForm(),new LoadingResponseHandler(context, true, "login") {
            @Override
            public void failure() {
                LogUtil.i("", "failure");
            }

            @Override
            public void success(String aMessage) {
            }

            ;

            @Override
            public void failure(ResponseResult aResult) {
                // A failed result only shows its server message; the form stays open for another
                // try.
                Toast.makeText(context, aResult.getMessage(), Toast.LENGTH_SHORT).show();
            }

            ;

            @Override
            public void success(ResponseResult<Object> aResult) {
                // Only the ResultCode.SUCSSES code counts as accepted; then a toast is shown and
                // the host activity is finished, and any other code shows the server message.
                if (ResultCode.SUCSSES.equals(aResult.getCode())) {
                    Toast.makeText(context, "已提交，等待审核！", Toast.LENGTH_SHORT).show();
                    context.finish();

                } else {
                    Toast.makeText(context, aResult.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * 表单封装
     * @return
     */
    private RequestForm<CloudRequestForm> buildForm() {
        // Wraps the content in a form whose mod is System and act is shopAdd.
        RequestForm<CloudRequestForm> rf = new RequestForm<CloudRequestForm>();
        rf.setAct("shopAdd");
        rf.setMod("System");

        CloudRequestForm lf = new CloudRequestForm();
        // Member id and login token come from MyApplication's current member, so a member must be
        // logged in before apply runs.
        lf.setAdmid(MyApplication.getMember().getId());
        lf.setLogintoken(MyApplication.getMember().getLogintoken());
        lf.setAddress(shopAddress);
        lf.setCname(managerName);
        lf.setContact(managerPhone);
        lf.setShopname(shopnName);
        // The stair value is the province code from the picker, and second is the second-level
        // menu id, which may be empty.
        lf.setStair(provinceCode);
        lf.setSecond(second_id);
        rf.setContent(lf);
        return rf;
    }

    /**
     * 校验数据
     * @return
     */
    private boolean validateForm() {
        Validator.VResult vr = Validator.validateValue("店长姓名", managerName);
        if (!vr.isCorrect) {
            Toast.makeText(context, vr.wrongMessage, Toast.LENGTH_SHORT).show();
            return false;
        }

        // The phone is checked with the validator's cellphone rule instead of the plain value
        // check used for the other fields.
        vr = Validator.isCellphone(managerPhone);
        if (!vr.isCorrect) {
            Toast.makeText(context, vr.wrongMessage, Toast.LENGTH_SHORT).show();
            return false;
        }

        vr = Validator.validateValue("店铺名称", shopnName);
        if (!vr.isCorrect) {
            Toast.makeText(context, vr.wrongMessage, Toast.LENGTH_SHORT).show();
            return false;
        }

        vr = Validator.validateValue("店铺地址", shopAddress);
        if (!vr.isCorrect) {
            Toast.makeText(context, vr.wrongMessage, Toast.LENGTH_SHORT).show();
            return false;
        }

        // TextUtils.isEmpty rejects both null and an empty code, so the form cannot be sent until
        // the province picker has returned a code.
        if(TextUtils.isEmpty(provinceCode)){
            EToast.show(context,"请选择省份");
            return false;
        }

        return true;
    }

    /*
    初始化数据
     */
    private void setBankData() {
        // Reads the asset named banckinfo as text; Gson then maps it to a list of Bank using the
        // TypeToken, and the result is cast to ArrayList.
        String banks_json = AssetsUtil.getText(getActivity(), "banckinfo");
        Type type = new TypeToken<List<Bank>>() {}.getType();
        bankList = (ArrayList<Bank>) new Gson().fromJson(banks_json, type);
    }

    private String[] getBankNames() {
        // Builds a name array in the same order as bankList, so menu positions and list indices
        // agree.
        String[] bank_names = new String[bankList.size()];
        for (int i = 0; i < bankList.size(); i++) {
            bank_names[i] = bankList.get(i).bankname;
        }
        return bank_names;
    }

    /**
     * Gson fills these fields by name from the asset JSON, so the field names must match the JSON
     * keys.
     */
    class Bank implements Serializable {
        public String id;
        public String bankname;
        /**
         * Second-level entries of this bank, shown in the second menu when this bank is chosen.
         */
        public List<SubBank> citylist;
    }
    class SubBank implements Serializable {
        public String child_id;
        public String child_bankname;
    }
    private void setSubBankData(int index) {

        // The chosen bank's citylist becomes subBankList, and its names are copied in the same
        // order so a second-menu position indexes it.
        subBankList = (ArrayList<SubBank>) bankList.get(index).citylist;
        String[] bank_names = new String[subBankList.size()];
        for (int i = 0; i < subBankList.size(); i++) {
            bank_names[i] = subBankList.get(i).child_bankname;
        }
        subBankNames = bank_names;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; the intent is expected to carry the extras code and name,
        // which become provinceCode and the first button's text.
        switch (resultCode){
            case Activity.RESULT_OK:
                provinceCode = data.getStringExtra("code");
                mbtn_stair.setText(data.getStringExtra("name"));
                break;
        }
    }
}
