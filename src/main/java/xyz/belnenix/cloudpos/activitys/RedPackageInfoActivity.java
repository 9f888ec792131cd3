/*
 * Gives a red packet to phone numbers the user types in, up to ten per submission. On start it
 * reads the flag, money and id extras. It requests the shop's account balance and shows it with
 * the number of recipients it covers. It seeds the shared views list with one blank row and hands
 * that list to PhoneNumberAdapter; getPhones later reads each row's phoneNum and flag back from
 * it. Submit joins the rows into one comma-separated string, disables the button and posts the
 * string with the shop and goods ids. resolveData re-enables the button on every outcome.
 */
package xyz.belnenix.cloudpos.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.EToast;

/**
 * @Description: 红包赠送
 */
public class RedPackageInfoActivity extends BaseActivity implements View.OnClickListener {
    private Button submitBT;

    /**
     * Shares the views list, so it must be notified after rows are added for the ListView to
     * redraw.
     */
    private PhoneNumberAdapter adatper;

    private ListView listView;

    /**
     * One Largesser per row being edited; starts with one blank row and onClick caps it at ten.
     */
    private List<Largesser> views;

    /**
     * Taken from the flag extra and passed unchanged to the adapter.
     */
    private String flag = "";

    private TextView titleInfo;

    /**
     * Parsed from the money extra. resolveAccountData divides the balance by it, so it must be set
     * before that asynchronous callback runs.
     */
    private double money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_red_package_largess);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
        return "赠送";
    }

    @Override
    protected void findView() {
        titleInfo = (TextView) findViewById(R.id.tv_title_info);
        listView = (ListView) findViewById(R.id.lv_largess_phonenum);
    }

    @Override
    protected void initView() {
        View view = View.inflate(context, R.layout.item_lv_foot, null);
        Button addPeopleBT = (Button) view.findViewById(R.id.bt_add_people);
        submitBT = (Button) view.findViewById(R.id.bt_submit);
        addPeopleBT.setOnClickListener(this);
        submitBT.setOnClickListener(this);
        // The footer holds the add and submit buttons, so they sit after the last phone row.
        listView.addFooterView(view);
        initData();
    }


    protected void initData() {
        flag = getIntent().getStringExtra("flag");
        // getStringExtra returns null when the extra is absent, and Double.parseDouble then throws
        // NullPointerException; a non-numeric string throws NumberFormatException.
        money = Double.parseDouble(getIntent().getStringExtra("money"));
        // Runs after money is assigned, because the balance reply divides by money.
        getTitleData();
        views = new ArrayList<Largesser>();
        views.add(createLargesser());
        adatper = new PhoneNumberAdapter(context, views, flag);
        listView.setAdapter(adatper);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_add_people:
                // At size 9 this adds a tenth row; at size 10 the toast shows instead.
                if (views.size() < 10) {
                    views.add(createLargesser());
                    adatper.notifyDataSetChanged();
                } else {
                    EToast.show(context, "每次最多赠送十个");
                }
                break;
            case R.id.bt_submit:
                String sb = getPhones();
                // getPhones returns null or an empty string on failure after showing its own
                // toast, and isEmpty treats both as empty.
                if (!TextUtils.isEmpty(sb)) {
                    subData(sb);
                } else {
                    EToast.show(context,"请输入赠送人手机号码");
                }
                break;

            default:
                break;
        }
    }

    /**
     * A blank row has an empty phone and owner and flag -1, which passes the flag check in
     * getPhones.
     */
    private Largesser createLargesser() {
        Largesser largesser = new Largesser();
        largesser.phoneNum = "";
        largesser.belongTo = "";
        largesser.flag = -1;
        return largesser;
    }

    /**
     * Walks the rows in order and stops at the first bad one. An empty phone, a flag above zero or
     * a length other than 11 each shows a toast and returns null. Valid rows a and b give "a,b"
     * once the trailing comma is deleted.
     */
    private String getPhones() {
        StringBuilder sb = new StringBuilder();
        for (Largesser lg : views) {
            String phone = lg.phoneNum;
            if (TextUtils.isEmpty(phone)) {
                EToast.show(context, "请输入赠送人手机号码");
                return null;
            } else if (lg.flag > 0 || phone.length() != 11) {
                EToast.show(context, getString(R.string.str_error_hint));
                return null;
            }
            sb.append(phone).append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        } else {
            EToast.show(context, "请输入赠送人手机号码");
            return "";
        }
        return sb.toString();
    }

    public int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * @Description: 提交赠送人员入红包
     */
    private void subData(String userphone) {
        // Stays disabled until resolveData re-enables it in each branch, so repeated taps cannot
        // post again while a request is pending.
        submitBT.setEnabled(false);
        showProgress("");
        Map<String, String> mp = new HashMap<String, String>();
        mp.put("shopid", BaseApplication.getMember().getShopid());
        mp.put("userphone", userphone);
        // The goods id comes from the launching intent's id extra.
        mp.put("goodsid", context.getIntent().getStringExtra("id"));
        new PosRequest() {
            @Override
            public void onFinish(String result) {
                hideProgress();
                resolveData(result);
            }
        }.post("ShopEcpPacket", "shopEcpPacketSend", mp);
    }

    /**
     * @Description: 处理赠送结果
     */
    private void resolveData(String result) {
        try {
            Type type = new TypeToken<ResponseBean<List<LargessRecordBean>>>() {
            }.getType();
            final ResponseBean<List<LargessRecordBean>> rBean = new Gson().fromJson(result, type);
            // "0000" is the success code; any other code shows the server's message instead of the
            // popup.
            if ("0000".equals(rBean.getCode())) {
                submitBT.setEnabled(true);
                LargessPopWindow lkpw = new LargessPopWindow(context);
                lkpw.initPopWithRqCode("赠送成功", "请消费者随时关注话费余额");
                lkpw.show();
            } else {
                submitBT.setEnabled(true);
                EToast.show(context, rBean.getMessage());
            }
        } catch (Exception e) {
            submitBT.setEnabled(true);
            EToast.showErrot(context, result);
            e.printStackTrace();
        }
    }

    /**
     * @Description: 获取账户信息
     */
    private void getTitleData() {
        showProgress("");
        Map<String, String> mp = new HashMap<String, String>();
        mp.put("shopid", BaseApplication.getMember().getShopid());
        new PosRequest() {
            @Override
            public void onFinish(String result) {
                resolveAccountData(result);
                // The progress indicator is hidden only after the title has been updated.
                hideProgress();
            }

        }.post("Members", "accountMoneyEcp", mp);
    }

    /**
     * @Description: 处理账户余额结果
     */
    private void resolveAccountData(String rs) {
        try {
            Type type = new TypeToken<ResponseBean<Map<String, String>>>() {
            }.getType();
            final ResponseBean<Map<String, String>> rBean = new Gson().fromJson(rs, type);
            if ("0000".equals(rBean.getCode())) {
                // For example, account 25.0 with money 10.0 gives num 2, because the int cast
                // drops the fraction. A zero money yields Infinity, which the cast turns into
                // Integer.MAX_VALUE.
                double accountD = Double.parseDouble(rBean.getDetailInfo().get("account"));
                String accountS = PriceTool.getHumanityPrice(accountD);
                int num = (int) (accountD / money);
                titleInfo.setText("您的账户余额" + accountS + "元,\n可赠送对象" + num + "个:");
            } else if ("-1".equals(rBean.getCode())) {
                EToast.show(context, rBean.getMessage());
            }
        } catch (Exception e) {
            EToast.showErrot(context, "数据获取失败");
            e.printStackTrace();
        }
    }

}
