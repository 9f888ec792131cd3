/*
 * Lets the shop enter up to ten recipient phone numbers and send each a packet in one request,
 * after showing how many recipients the balance covers. initData reads the "flag" and "money"
 * arguments, requests the balance and seeds the list with one blank row. The footer buttons either
 * append a blank row or run getPhones, and subData posts the comma-joined result. resolveData then
 * shows a success popup or the server message, while resolveAccountData turns the balance into a
 * recipient count by dividing by money.
 */
package xyz.belnenix.cloudpos.fragments;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.adapters.PhoneNumberAdapter;
import xyz.belnenix.cloudpos.beans.LargessRecordBean;
import xyz.belnenix.cloudpos.beans.Largesser;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudpos.views.LargessPopWindow;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.EToast;

public class RedPackageLargessFragment extends BaseFragment implements View.OnClickListener{
    private TextView titleInfo;
    private ListView listView;

    private PhoneNumberAdapter adatper;

    /**
     * Input rows handed to PhoneNumberAdapter; onClick appends to this list and then notifies the
     * adapter, and getPhones reads each row's phoneNum and flag.
     */
    private List<Largesser> views;
    private String flag = "";//流量或话费
    private double money;//流量或话费的定价

    @Override
    protected View onCreateView(LayoutInflater inflater,
                                ViewGroup container) {
        return inflater.inflate(R.layout.fragment_red_package_largess,container,false);
    }

    @Override
    protected void findView() {
        titleInfo = (TextView) rootView.findViewById(R.id.tv_title_info);
        listView = (ListView) rootView.findViewById(R.id.lv_largess_phonenum);
    }

    @Override
    protected void initView() {
        View view = View.inflate(context, R.layout.item_lv_foot,null);
        Button addPeopleBT = (Button) view.findViewById(R.id.bt_add_people);
        Button submitBT = (Button) view.findViewById(R.id.bt_submit);

        addPeopleBT.setOnClickListener(this);
        submitBT.setOnClickListener(this);
        listView.addFooterView(view);
    }

    @Override
    protected void initData() {
        flag = getArguments().getString("flag");
        // money is parsed before the balance request is sent because resolveAccountData divides by
        // it; a missing or non-numeric argument throws here.
        money = Double.parseDouble(getArguments().getString("money"));
        getTitleData();
        views = new ArrayList<>();
        views.add(createLargesser());//初始化第一个输入框
        adatper = new PhoneNumberAdapter(context, views,flag);
        listView.setAdapter(adatper);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_add_people:
                // Caps the list at ten rows: with ten present, a further tap only shows the limit
                // toast.
                if (views.size()<10) {
                    views.add(createLargesser());
                    adatper.notifyDataSetChanged();
                } else
                    EToast.show(context,"每次最多赠送十个");
                break;
            case R.id.bt_submit:
                // getPhones yields null or an empty string when any row fails, after showing its
                // own hint; TextUtils.isEmpty treats both as no input.
                String sb = getPhones();
                if (!TextUtils.isEmpty(sb))
                    subData(sb);
                else
                    EToast.show(context,"请输入赠送人手机号码");

                break;
        }
    }

    //初始化输入框
    private Largesser createLargesser() {
        // New rows start with empty strings and flag -1, so they fail as not yet entered rather
        // than on the flag check in getPhones.
        Largesser largesser = new Largesser();
        largesser.phoneNum = "";
        largesser.belongTo = "";
        largesser.flag = -1;
        return largesser;
    }

    /**
     * Builds the comma-separated list and stops at the first bad row: an empty number, a flag
     * above zero, or a length other than 11 each show a toast and return null. Rows 13800000000
     * and 13900000000 give "13800000000,13900000000" once the trailing comma is dropped; with no
     * rows the result is an empty string.
     */
    private String getPhones() {
        StringBuilder sb = new StringBuilder();
        for (Largesser largesser:views){
            String phone= largesser.phoneNum;
            if (TextUtils.isEmpty(phone)) {
                EToast.show(context,"请输入赠送人手机号码");
                return null;
            }else if (largesser.flag>0||phone.length()!=11){
                EToast.show(context,getString(R.string.str_error_hint));
                return null;
            }
            else
                sb.append(phone).append(",");
        }
        String returnStr = "";
        if (sb.length()>0){
            sb.deleteCharAt(sb.length()-1);
            returnStr = sb.toString();
        }else
            EToast.show(context,"请输入赠送人手机号码");
        return returnStr;
    }

    /**
     * Adds 0.5 so the int cast rounds to nearest: 15dp at density 1.5 gives 22.5 + 0.5 = 23.
     */
    public int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    //赠送红包请求
    private void subData(String userphone) {
        // Posts to ShopEcpPacket/shopEcpPacketSend with the shop id, the comma-joined phones and
        // the goods id from context's intent extra "id"; the dialog is hidden before the reply is
        // parsed.
        showProgress("");
        Map<String,String> mp = new HashMap<>();
        mp.put("shopid", BaseApplication.getMember().getShopid());
        mp.put("userphone",userphone);
        mp.put("goodsid",context.getIntent().getStringExtra("id"));
        new PosRequest(){
            @Override
            public void onFinish(String rs) {
                hideProgress();
                resolveData(rs);
            }
        }.post("ShopEcpPacket","shopEcpPacketSend",mp);
    }

    private void resolveData(String json) {
        try {
            // The reply is typed as a record list, but only its code and message are used; any
            // parse failure shows the raw reply text.
            Type type = new TypeToken<ResponseBean<List<LargessRecordBean>>>(){}.getType();
            ResponseBean<List<LargessRecordBean>> rBean = new Gson().fromJson(json,type);
            if ("0000".equals(rBean.getCode())){
                LargessPopWindow lkpw = new LargessPopWindow(context);
                lkpw.initPopWithRqCode("赠送成功","请消费者随时关注话费余额");
                lkpw.show();

            }else
                EToast.show(context,rBean.getMessage());
        }catch (Exception e){
            EToast.showErrot(context,json);
            e.printStackTrace();
        }
    }

    //获取上面的文本数据
    private void getTitleData() {
        // Posts to Members/accountMoneyEcp with the shop id; the reply is parsed before the
        // progress dialog is hidden.
        showProgress("");
        Map<String,String> mp = new HashMap<>();
        mp.put("shopid", BaseApplication.getMember().getShopid());
        new PosRequest(){
            @Override
            public void onFinish(String rs) {
                resolveAccountData(rs);
                hideProgress();
            }
        }.post("Members","accountMoneyEcp",mp);
    }

    private void resolveAccountData(String rs) {
        try {
            Type type = new TypeToken<ResponseBean<Map<String,String>>>(){}.getType();
            ResponseBean<Map<String,String>> rBean = new Gson().fromJson(rs,type);
            if ("0000".equals(rBean.getCode())){
                // The balance arrives as a string under "account"; a missing key or non-numeric
                // value throws into the generic failure toast.
                double accountD = Double.parseDouble(rBean.getDetailInfo().get("account"));
                String accountS= PriceTool.getHumanityPrice(accountD);

                // Truncates to whole recipients: a balance of 100 with money 30 gives 3.33, shown
                // as 3.
                int num = (int) (accountD/money);
                titleInfo.setText("您的账户余额"+accountS+"元,\n可赠送对象"+num+"个:");
            }else if ("-1".equals(rBean.getCode())){
                EToast.show(context,rBean.getMessage());
            }
        }catch (Exception e){
            EToast.showErrot(context,"数据获取失败");
            e.printStackTrace();
        }
    }
}
