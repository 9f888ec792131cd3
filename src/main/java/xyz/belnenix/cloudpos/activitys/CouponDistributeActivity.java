/*
 * Sends one coupon either to phone numbers typed into the list rows or to a customer group picked
 * on a separate filter screen. The header checkbox (directed send) and the footer checkbox (group
 * send) form an exclusive pair kept by CheckedChangeListener through checkBoxID. The coupon passed
 * in the intent fills the header card, and the isCash extra chooses its look, the title and the
 * analytics page name. The group type comes back through onActivityResult into the shared type and
 * range fields, which submitData reads when it builds the request. The reply's list of failed
 * phones decides which message the user sees.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.adapters.PhoneNumberAdapter;
import xyz.belnenix.cloudpos.beans.Largesser;
import xyz.belnenix.cloudpos.views.XkPopWindow;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.Log;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;
import xyz.belnenix.fwlib.common.NBaseAcivity;
import xyz.belnenix.fwlib.http.form.BaseForm;
import xyz.belnenix.fwlib.http.result.Coupon;

/**
 * 优惠券现金券发放的类
 */
public class CouponDistributeActivity extends NBaseAcivity {
    /**
     * 返回列表的请求码
     */
    public static final int REQUES_CODE_INFORMATION = 0x11;
    private ListView listView;
    private CheckBox[] checkBoxes;
    private Button submitBT;
    private String type;
    private String phone;
    private List<Largesser> list;
    private PhoneNumberAdapter adatper;
    private View head;
    private View foot;
    private String startTime, endTime, startPrice, endPrice;
    LinearLayout ll_bg_item;
    private XkPopWindow mXkpw;
    private int checkBoxID;
    private Coupon data;
    private TextView tv_time, tv_money;
    private TextView title_tv;
    private LinearLayout ll_lj;
    private String mPageName = "";
    boolean isCash = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // isCash is read before super.onCreate because setTitle and initView both depend on it.
        setContentView(R.layout.activity_coupon_distribute);
        ActAllManage.add(getClass().getName(), this);
        isCash = this.getIntent().getBooleanExtra("isCash", false);
        Log.i("dev_tag", "isCash:" + isCash);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
        // The title template gets either the cash word or the voucher word.
        int stringId = isCash ? R.string.coupon_cash_title : R.string.coupon_voucher_title;
        return String.format(getString(R.string.coupon_distribute_title), getString(stringId));
    }

    @Override
    protected void findView() {
        listView = (ListView) this.findViewById(R.id.listview_lv);
        head = View.inflate(this, R.layout.item_coupon_head, null);
        ll_bg_item = (LinearLayout) head.findViewById(R.id.ll_bg_item);
        title_tv = (TextView) head.findViewById(R.id.title_tv);
        tv_time = (TextView) head.findViewById(R.id.tv_time);
        tv_money = (TextView) head.findViewById(R.id.tv_money);
        ll_lj = (LinearLayout) head.findViewById(R.id.ll_lj);
        // Index 0 is the directed box in the header and index 1 is the group box in the footer;
        // submitData and the listener both rely on this order.
        checkBoxes = new CheckBox[2];
        checkBoxes[0] = (CheckBox) head.findViewById(R.id.directional_gift_cb);
        foot = View.inflate(this, R.layout.item_coupon_foot, null);
        checkBoxes[1] = (CheckBox) foot.findViewById(R.id.cbx_all);
        // checkBoxID starts as the footer box's id, so the listener treats group send as the
        // current choice until the header box is ticked.
        checkBoxID = R.id.cbx_all;
        submitBT = (Button) foot.findViewById(R.id.submit_btn);
    }

    @Override
    protected void initView() {
        // The list starts with one blank row, so the adapter shows one phone entry field.
        list = new ArrayList<Largesser>();
        Largesser item = new Largesser();
        item.flag = 0;
        item.belongTo = "";
        item.phoneNum = "";
        list.add(item);
        adatper = new PhoneNumberAdapter(CouponDistributeActivity.this, list, "-2");
        // The header and footer are added before setAdapter, which older ListView versions
        // require.
        listView.addHeaderView(head);
        listView.addFooterView(foot);
        listView.setAdapter(adatper);
        // The coupon extra must be present, because every branch below reads from it.
        data = (Coupon) this.getIntent().getSerializableExtra("coupon_bean");

        if (isCash) { //现金券
            ll_bg_item.setBackgroundResource(R.drawable.coupon_zk_items);
            ll_lj.setBackgroundResource(R.drawable.bg_zk_rigt);
            title_tv.setText(data.getCouponname());
            // Discount is a fraction shown as tenths: 0.85 becomes 8.5 and shows "8.5折", and 0.9
            // shows "9.0折".
            DecimalFormat df2 = new DecimalFormat("###.0");
            tv_money.setText(df2.format(data.getDiscount() * 10.0) + "折");
            mPageName = "Y_COUPON_SEND_VIEW";
        } else { //红包
            ll_bg_item.setBackgroundResource(R.drawable.bg_red_item);
            ll_lj.setBackgroundResource(R.drawable.bg_red_rigt);
            title_tv.setText(String.format(context.getString(R.string.str_coupon_shop_name), data.getShopname()));
            // Money is in cents: 1500 becomes 15.0 and shows "￥15" with no decimals.
            DecimalFormat df = new DecimalFormat("0");
            tv_money.setText("￥" + df.format(data.getMoney() / 100.0));
            mPageName = "Y_RED_PACKET_SEND_VIEW";
        }

        // Start and end times are strings of seconds, which formateIndate turns into milliseconds.
        tv_time.setText(formateIndate(data.getStarttime(), data.getEndtime()));
        mXkpw = new XkPopWindow(this);
        // The popup is prepared once here and shown only when a send has no failures.
        mXkpw.initPopWithRqCode(context.getString(R.string.coupon_issued_dlg_title),
                context.getString(R.string.coupon_issued_dlg_msg), R.drawable.img_gg_download_rqcode);

    }

    @Override
    protected void setListener() {
        // One listener instance serves both boxes, so they share the checkBoxID state.
        CheckedChangeListener cl = new CheckedChangeListener();
        checkBoxes[0].setOnCheckedChangeListener(cl);
        checkBoxes[1].setOnCheckedChangeListener(cl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                submitData();
                break;
            case R.id.bt_add_people:
                // The list holds at most 10 phone rows, and further taps do nothing.
                if (list.size() < 10) {
                    Largesser item = new Largesser();
                    item.flag = 0;
                    item.belongTo = "";
                    item.phoneNum = "";
                    list.add(item);
                    adatper.notifyDataSetChanged();
                }
                break;
            case R.id.cbx_all:
                // Picking the group box opens the filter screen, and its answer arrives in
                // onActivityResult.
                Intent intent = new Intent(context, InformationActivity.class);
                startActivityForResult(intent, REQUES_CODE_INFORMATION);
                break;
            default:
                break;
        }
    }

    /**
     * Each argument is parsed as seconds and scaled by 1000 into milliseconds; a non-numeric value
     * throws NumberFormatException. Dates use the device's default time zone.
     */
    private String formateIndate(String startTime1, String endTime1) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String sd = sdf.format(new Date(Long.parseLong(startTime1) * 1000));
        String ed = sdf.format(new Date(Long.parseLong(endTime1) * 1000));
        return "有效期：" + sd + "-" + ed;
    }

    /*
     * 提交数据
     */
    private void submitData() {
        // Directed mode fixes type to "1" and gathers the phones, and it stops here when getPhones
        // gave null or "".
        if (checkBoxes[0].isChecked()) {//优惠券定向赠送
            type = "1";
            phone = getPhones();
            if (!validateForm()) {
                return;
            }
        }
        // type stays empty until either the directed box is ticked or the filter screen returns a
        // type, so the send request needs one of them; a "1" left from a directed send is no segment.
        if (TextUtils.isEmpty(type) || checkBoxes[1].isChecked() && type.equals("1")) {
            EToast.show(context, "发布类型不能为空");
        } else {
            // The button stays disabled until the reply arrives, and every branch of onFinish
            // enables it again.
            submitBT.setEnabled(false);
            final ZProgressHUD pHUD = new ZProgressHUD(context);
            pHUD.setMessage("下发中...");
            pHUD.show();
            Map<String, String> map = new HashMap<String, String>();
            map.put("shopid", MyApplication.getMember().getShopid());
            // Group mode sends the time and pay range only for type "5"; other group types send
            // just the shop, type and coupon.
            if (checkBoxes[1].isChecked()) {//所有用户
                if (type.equals("5")) {
                    map.put("starttime", startTime);
                    map.put("endtime", endTime);
                    map.put("startpay", startPrice);
                    map.put("endpay", endPrice);
                }
            } else {//定向用户
                // phone is the comma-joined string built by getPhones.
                map.put("phone", phone);
            }
            map.put("type", type);
            map.put("couponid", data.getId());
            new PosRequest() {

                @Override
                public void onFinish(String json) {
                    if (pHUD != null && pHUD.isShowing()) {
                        pHUD.dismiss();
                    }
                    // Inside this callback, type names this Gson Type and not the activity's
                    // String field.
                    Type type = new TypeToken<ResponseBean<List<String>>>() {
                    }.getType();
                    try {
                        ResponseBean<List<String>> rBean = new Gson().fromJson(json, type);
                        // The detail info lists the failed phones: an empty list means full
                        // success, a list as long as the rows means all failed, otherwise it is a
                        // partial count; a segment send has no rows, so only its failures are told.
                        if ("0000".equals(rBean.getCode())) {
                            List<String> l = rBean.getDetailInfo();
                            // A missing detail list throws here and ends in the catch, which shows
                            // "操作失败".
                            if (l.size() == 0) {
                                mXkpw.show();
                                submitBT.setEnabled(true);
                            } else if (checkBoxes[0].isChecked() && l.size() == list.size()) {
                                EToast.show(context, "下发失败");
                                submitBT.setEnabled(true);
                            } else {
                                submitBT.setEnabled(true);
                                // Example: with 5 rows and 2 failures, a directed send formats the
                                // hint with 3 and 2; a group send shows "2人下发失败".
                                EToast.show(context, checkBoxes[0].isChecked() ? String.format(getString(R.string.str_coupon_fail_hint), (list.size() - l.size()), l.size()) : l.size() + "人下发失败");
                            }
                        } else {
                            submitBT.setEnabled(true);
                            EToast.show(context, rBean.getMessage());
                        }
                    } catch (Exception e) {
                        // Any parse error or missing field in the reply lands here.
                        submitBT.setEnabled(true);
                        EToast.show(context, "操作失败");
                    }
                }

            }.post("Coupon", "satisfy_v1", map);
        }
    }

    /**
     * 获取电话
     */
    private String getPhones() {
        // Rows are checked in order. The first empty row returns null with no toast, and
        // validateForm then prompts for a number. The first invalid number shows a toast and
        // returns "". Otherwise all numbers are joined with commas, so the rows A and B give
        // "A,B".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            String phone = list.get(i).phoneNum;
            if (TextUtils.isEmpty(phone)) {
                return null;
            } else if (!xyz.belnenix.cloudposlib.util.Math.isPhoneNumber(phone)) {
                EToast.show(context, "\"" + phone + "\"不是手机号");
                return "";
            } else {
                builder.append(phone).append(",");
            }
        }
        String s = "";
        // This drops the trailing comma. The builder is empty only when the list has no rows.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
            s = builder.toString();
        } else {
            EToast.show(context, "请输入赠送人手机号");
        }
        return s;
    }

    /**
     * 验证结果是否合理
     */
    private boolean validateForm() {
        // Both null and "" fail, so an invalid number produces two toasts in a row.
        if (TextUtils.isEmpty(phone)) {
            EToast.show(context, "请输入赠送人手机号码");
            return false;
        }
        return true;
    }

    /**
     * 定向复选框互斥
     */
    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * If the event comes from the current choice, the box is forced back on, so the selected
         * mode can't be unticked. Ticking the other box makes it current, and the loop clears the
         * old one. That clearing fires this method again with isChecked false and a non-matching
         * id, which does nothing.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (checkBoxID == buttonView.getId())
                buttonView.setChecked(true);
            else {
                if (isChecked) {
                    checkBoxID = buttonView.getId();
                    for (int i = 0; i < checkBoxes.length; i++) {
                        checkBoxes[i].setChecked(buttonView.getId() == checkBoxes[i].getId());
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The type extra sets the group type for submitData. The filter screen must return it,
        // because equals is called on it.
        if (REQUES_CODE_INFORMATION == requestCode && RESULT_OK == resultCode) {
            type = data.getStringExtra("type");
            // Only type "5" carries a time range and a pay range; other types leave the earlier
            // values untouched.
            if (type.equals("5")) {// 按消费行为筛选
                startTime = data.getStringExtra("startTime");
                endTime = data.getStringExtra("endTime");
                startPrice = data.getStringExtra("startPrice");
                endPrice = data.getStringExtra("endPrice");
            }
        }
    }

    /**
     * 用于发放优惠券的表单类
     */
    public class SubCouponForm extends BaseForm implements Serializable {

        private static final long serialVersionUID = 1L;
        /**
         * 店铺id
         */
        private String shopid;
        private String type;
        /**
         * 优惠券id
         */
        private String couponid;
        /**
         * 赠送人手机号(定向赠送时使用)
         */
        private String phone;
        private String starttime;
        private String endtime;
        private String logintoken;
        private String admid;

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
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


        public String getShopid() {
            return shopid;
        }

        public void setShopid(String shopid) {
            this.shopid = shopid;
        }

        public String getCouponid() {
            return couponid;
        }

        public void setCouponid(String couponid) {
            this.couponid = couponid;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button is enabled again whenever the screen comes back, for example after returning
        // from the filter screen.
        submitBT.setEnabled(true);
        // mPageName was set in initView to match the coupon kind.
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName); //统计页面
        MobclickAgent.onPause(this);
    }
}
