/*
 * Creates a coupon in one of two modes chosen by the "key_tag" intent extra. With "cash" it shows
 * a goods list whose header holds the name, discount and date fields; otherwise it shows a simple
 * form for a face value and dates. In goods mode getData loads the shop's goods into the adapter,
 * and OnSelectGoodsListener keeps the header checkbox in step with the item selections. Date
 * fields open DatePickerDialogs guarded by a two-second flag that the Handler resets, and
 * submitData validates the fields and posts a CouponAdd request built by buildForm.
 */
package xyz.belnenix.cloudpos.activitys;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.adapters.CouponGoodsAdapter;
import xyz.belnenix.cloudpos.pub.beans.GoodsBean;
import xyz.belnenix.cloudpos.util.DateUtils;
import xyz.belnenix.cloudpos.views.WheelMain;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.UICheckBox;
import xyz.belnenix.fwlib.common.NBaseAcivity;
import xyz.belnenix.fwlib.common.validator.Validator;
import xyz.belnenix.fwlib.http.LoadingResponseHandler;
import xyz.belnenix.fwlib.http.LogAsyncHttpClient;
import xyz.belnenix.fwlib.http.form.AddCouponForm;
import xyz.belnenix.fwlib.http.form.RequestForm;
import xyz.belnenix.fwlib.http.result.ResponseResult;
import xyz.belnenix.fwlib.http.result.ResultCode;
import xyz.belnenix.fwlib.log.LogUtil;

/**
 * 优惠劵添加
 *
 */
public class CouponAddActivity extends NBaseAcivity {
    /**
     * Header checkbox that selects or clears every goods row; it exists only in goods mode.
     */
    private UICheckBox cbx_part;
    /**
     * In goods mode these come from the list header through initListHead, otherwise from the
     * activity layout through findView.
     */
    private EditText   edt_start_time, edt_end_time;
    private Button confirmBT;
    private String startTime, endTime, couponName, discount, moneyStr;
    private EditText edt_coupon_name, edt_discount;
    /**
     * Initial date for the picker dialogs; month is zero-based as Calendar returns it, which is
     * also what DatePickerDialog expects.
     */
    private int year, month, day, hour, min, second;
    private DatePickerDialog dpd = null;
    private ListView ltv_goods;
    private CouponGoodsAdapter adapter;
    private List<GoodsBean> beans;
    private View headView;
    //创建标记：true 为折扣券（按商品折扣），false 为面额券
    private boolean isCash;
    private WheelMain wheelMain;
    private int x = 1;
    /**
     * Cleared when a picker opens and set back by the handler after 2000 ms, so further taps
     * inside that window open no second dialog.
     */
    private boolean flag = true;//防止快速点击

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any key_tag other than "cash" selects the face-value layout and its analytics name.
        isCash = getIntent().getStringExtra("key_tag").equals("cash");
        int resId;
        if (isCash) {
            resId = R.layout.activity_coupon_cash_add;
            mPageName =  "Y_COUPON_ADD_VIEW";

        } else {
            resId = R.layout.activity_coupon_voucher_add;
            mPageName =  "Y_RED_PACKET_ADD_VIEW";

        }
        // Each mode's layout carries the view ids that findView looks up for that mode.
        setContentView(resId);
        ActAllManage.add(getClass().getName(), this);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected String setTitle() {
        return isCash ? getString(R.string.coupon_add_title) : getString(R.string.coupon_voucher_add_title);
    }

    @Override
    protected void findView() {
        confirmBT = (Button) findViewById(R.id.btn_apply);
        if (isCash) {
            ltv_goods = (ListView) findViewById(R.id.ltv_goods);
        } else {
            edtDenomination = (EditText) findViewById(R.id.edt_denomination);
            edt_start_time = (EditText) findViewById(R.id.edt_start_time);
            edt_end_time = (EditText) findViewById(R.id.edt_end_time);
        }
    }

    @Override
    protected void initView() {
        // The header is added before setAdapter, which older Android versions require for
        // addHeaderView.
        if (isCash) {
            headView = View.inflate(this, R.layout.list_head_coupon_add, null);
            beans = new ArrayList<GoodsBean>();
            adapter = new CouponGoodsAdapter(this, beans);
            ltv_goods.addHeaderView(headView);
            ltv_goods.setAdapter(adapter);
            // The header fields are bound first; getData then fills beans asynchronously and
            // refreshes the adapter.
            initListHead();
            getData();
        }
        Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
        Date mydate = new Date(); // 获取当前日期Date对象
        mycalendar.setTime(mydate);// //为Calendar对象设置时间为当前日期
        year = mycalendar.get(Calendar.YEAR); // 获取Calendar对象中的年
        month = mycalendar.get(Calendar.MONTH);// 获取Calendar对象中的月
        day = mycalendar.get(Calendar.DAY_OF_MONTH);// 获取这个月的第几天
    }

    private void initListHead() {
        edt_coupon_name = (EditText) headView.findViewById(R.id.edt_coupon_name);
        edt_discount = (EditText) headView.findViewById(R.id.edt_discount);
        edt_start_time = (EditText) headView.findViewById(R.id.edt_start_time);
        edt_end_time = (EditText) headView.findViewById(R.id.edt_end_time);
        cbx_part = (UICheckBox) headView.findViewById(R.id.cbx_part);
    }

    @Override
    protected void setListener() {
        if (isCash) {
            // After each selection change reported by the adapter, the header checkbox is checked
            // only when every item is selected.
            adapter.setOnSelectGoodsListener(new OnSelectGoodsListener() {
                @Override
                public void onSelected() {
                    cbx_part.setChecked(isAllItemSelecd());
                }
            });

            cbx_part.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the header checkbox applies its new state to every item.
                    setItemSelecd(cbx_part.isChecked());
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_apply:
                submitData();
                break;
            case R.id.edt_start_time:
                selectS();
                break;
            case R.id.start_time_btn:
                selectS();
                break;
            case R.id.edt_end_time:
                // The end picker opens only once a start date exists, because the end date is
                // validated against the start field's text.
                if (edt_start_time.getText().toString() == null || edt_start_time.getText().toString().equals("")) {
                    EToast.show(context, "请先选择开始时间");
                } else {
                    selectE();
                }
                break;
            case R.id.end_time_btn:
                if (edt_start_time.getText().toString() == null || edt_start_time.getText().toString().equals("")) {
                    EToast.show(context, "请先选择开始时间");
                } else {
                    selectE();
                }
                break;
        }
    }

    // 快速选择 开始时间
    public void selectS() {
        if (flag) {
            flag = false;
            initData();
            selectStartTime();
            // The message content is ignored; any message delivered to the handler resets flag.
            handler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    // 快速选择 结束时间
    public void selectE() {
        if (flag) {
            flag = false;
            initData();
            selectEndTime();
            handler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    /**
     * The date is read again before each dialog, so the picker opens on the current day even if
     * the screen has stayed open across midnight.
     */
    private void initData() {
        // 获取系统时间
        Calendar calendar = Calendar.getInstance();// 日历对象
        year = calendar.get(Calendar.YEAR);// 获取年份
        month = calendar.get(Calendar.MONTH);// 获取月份
        day = calendar.get(Calendar.DAY_OF_MONTH);// 获取日
        hour = calendar.get(Calendar.HOUR_OF_DAY);// 时
        min = calendar.get(Calendar.MINUTE);// 分
        second = calendar.get(Calendar.SECOND);// 秒
    }

    // 开始时间
    private void selectStartTime() {
        hideSoftMethod(this);
        // Clearing the end date forces it to be picked again after the start changes, so it is
        // always checked against the current start.
        edt_end_time.setText("");
        dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                // monthOfYear is zero-based, so picking March gives 2 and the string carries 3;
                // appending 23:59:59 passes the validator the end of the chosen day.
                Validator.VResult v = Validator.validateSelectTime(context, year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " 23:59:59");
                if (!v.isCorrect) {
                    EToast.show(context, v.wrongMessage);
                } else {
                    edt_start_time.setText(DateUtils.formatDataNew(calendar.getTime()));
                }
            }
        }, year, month, day);
        dpd.show();
    }

    // 结束时间
    private void selectEndTime() {
        hideSoftMethod(this);
        dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                // The start is taken from 00:00:00 and the end to 23:59:59, so a range that starts
                // and ends on the same day covers that whole day.
                Validator.VResult v = Validator.validateStartEndTime(context, edt_start_time.getText().toString() + " 00:00:00", DateUtils.formatDataNew(calendar.getTime()) + " 23:59:59");
                if (!v.isCorrect) {
                    EToast.show(context, v.wrongMessage);
                } else {
                    edt_end_time.setText(DateUtils.formatDataNew(calendar.getTime()));
                }
            }
        }, year, month, day);
        dpd.show();
    }

    private void setItemSelecd(boolean isSelect) {
        // Applies one selection state to every item and redraws the list.
        for (int i = 0; i < beans.size(); i++) {
            beans.get(i).setSelected(isSelect);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * An empty list counts as fully selected and returns true.
     */
    private boolean isAllItemSelecd() {
        for (int i = 0; i < beans.size(); i++) {
            if (!beans.get(i).isSelected()) {
                return false;
            }
        }
        return true;
    }

    private void getData() {
        Map<String, String> mp = new HashMap<>();
        String Act = "ssList";
        mp.put("admid", MyApplication.getMember().getId());
        mp.put("pageindex", String.valueOf(1));
        // Page 1 with a page size of 100000 asks for the whole goods list in a single call.
        mp.put("pagesize", String.valueOf(100000));
        mp.put("logintoken", MyApplication.getMember().getLogintoken());
        mp.put("shopid", MyApplication.getMember().getShopid());
        new PosRequest() {
            @Override
            public void onFinish(String s) {
                try {
                    Type type = new TypeToken<ResponseBean<List<GoodsBean>>>() {
                    }.getType();
                    ResponseBean<List<GoodsBean>> rBean = new Gson().fromJson(s, type);
                    // The code must parse as an integer. A non-numeric code or malformed JSON
                    // throws, the catch only logs it, and the list stays empty without a footer.
                    if (Integer.valueOf(rBean.getCode()) == 0) {
                        beans.addAll(rBean.getDetailInfo());
                        adapter.notifyDataSetChanged();
                    } else {
                        // Any non-zero code adds a 50dp white footer telling the user there are no
                        // goods to choose.
                        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, xyz.belnenix.cloudposlib.util.Math.dip2px(context, 50));
                        TextView tv = new TextView(context);
                        tv.setText("暂无商品，请添加！");
                        tv.setTextSize(14);
                        tv.setTextColor(getResources().getColor(R.color.e_gray_text));
                        tv.setLayoutParams(lp);
                        tv.setBackgroundColor(Color.WHITE);
                        tv.setGravity(Gravity.CENTER);
                        ltv_goods.addFooterView(tv);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.post("Goods", Act, mp);
    }

    private void submitData() {
        startTime = edt_start_time.getText().toString().trim();
        endTime = edt_end_time.getText().toString().trim();
        if (isCash) {
            // The adapter returns an empty goods-id string when no item is selected.
            if ("".equals(getGoodsid())) {
                EToast.show(this, "请选择需要生成折扣券的商品");
                return;
            } else {
                couponName = edt_coupon_name.getText().toString().trim();
                discount = edt_discount.getText().toString().trim();
                if (TextUtils.isEmpty(discount)) {
                    EToast.show(this, "折扣不能为空！");
                    return;
                }
                // validateForm checks the name and the discount format, and shows its own message
                // when a check fails.
                if (!validateForm()) {
                    return;
                }
            }
        } else {
            // The denomination is sent as typed; only emptiness is checked here.
            String denominationStr = edtDenomination.getText().toString();
            moneyStr = denominationStr;
            if (TextUtils.isEmpty(denominationStr)) {
                EToast.show(context, "面额不能为空! ");
                return;
            }
        }
        if (TextUtils.isEmpty(startTime)) {
            EToast.show(this, "请选择开始时间！");
        } else if (TextUtils.isEmpty(endTime)) {
            EToast.show(this, "请选择结束时间！");
        } else if (timeValidateForm()) {
            // The button is disabled to stop repeat submissions while the request runs; each
            // failure and success branch below re-enables it, and so does onResume.
            confirmBT.setEnabled(false);
            LogAsyncHttpClient asyncHttpClient = new LogAsyncHttpClient<>("cloud_mpos");
            // The start and end dates are widened to the first and last second of their days and
            // turned into long values by formTime; buildForm sends them as strings.
            asyncHttpClient.post(buildForm(Validator.formTime(startTime + " 00:00:00"), Validator.formTime(endTime
                    + " 23:59:59")), new LoadingResponseHandler(context, true, "add_coupon") {
                @Override
                public void success(String json) {
                }

                // This failure overload re-enables the button so the user can retry.
                @Override
                public void failure() {
                    LogUtil.i("", "failure");
                    confirmBT.setEnabled(true);
                }

                @Override
                public void failure(ResponseResult result) {
                    confirmBT.setEnabled(true);
                    Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();

                }

                @Override
                public void success(ResponseResult<Object> result) {
                    // A response that arrives but carries a non-success code shows the server's
                    // message and lets the user try again.
                    if (ResultCode.SUCSSES.equals(result.getCode())) {
                        Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
                        confirmBT.setEnabled(true);
                        // Posts the string "event_coupon_manage" to EventBus subscribers before
                        // finishing this screen.
                        EventBus.getDefault().post("event_coupon_manage");
                        finish();
                    } else {
                        Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                        confirmBT.setEnabled(true);
                    }
                }
            });
        }

    }

    /**
     * Wraps an AddCouponForm in a Coupon/CouponAdd request and fills it from the logged-in member
     * and from the fields that submitData has just read and checked.
     */
    private RequestForm<AddCouponForm> buildForm(long sTime, long eTime) {
        RequestForm<AddCouponForm> rf = new RequestForm<AddCouponForm>();
        rf.setAct("CouponAdd");
        rf.setMod("Coupon");
        AddCouponForm lf = new AddCouponForm();
        lf.setAdmid(MyApplication.getMember().getId());
        lf.setLogintoken(MyApplication.getMember().getLogintoken());
        lf.setShopid(MyApplication.getMember().getShopid());
        lf.setCoupondesc("");
        if (isCash) {
            lf.setCouponname(couponName);
        } else {
            lf.setMoney(moneyStr);
        }
        // Type "1" is the goods discount coupon with name, discount and goods ids; type "2" is the
        // face-value coupon with money.
        lf.setCoupontype(isCash ? "1" : "2");
        if (isCash) {
            lf.setDiscount(formDisCount());
            lf.setGoodsid(getGoodsid());
        }
        lf.setStarttime(String.valueOf(sTime));
        lf.setEndtime(String.valueOf(eTime));
        rf.setContent(lf);
        return rf;
    }

    /**
     * 验证表单字段
     */
    private boolean validateForm() {
        boolean result = false;
        // The discount is checked only when the name passes, so at most one message is shown.
        Validator.VResult v = Validator.validateValue("优惠券名称", couponName);
        if (v.isCorrect) v = Validator.validateValue("折扣", discount);
        if (!v.isCorrect) {
            Toast.makeText(this, v.wrongMessage, Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Parsed only to check the format: "8.5" passes and "8,5" fails. The raw text is
                // what formDisCount reshapes later.
                Float.parseFloat(discount);
                result = true;
            } catch (NumberFormatException e) {
                Toast.makeText(this, "折扣输入有误", Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }

    private boolean timeValidateForm() {
        boolean result = false;
        // Start is checked before end; the first failure shows its message and returns false.
        Validator.VResult v = Validator.validateDate("开始时间", startTime);
        if (!v.isCorrect) {
            Toast.makeText(this, v.wrongMessage, Toast.LENGTH_SHORT).show();
        } else {
            v = Validator.validateDate("结束时间", endTime);
            if (!v.isCorrect) {
                Toast.makeText(this, v.wrongMessage, Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        }
        return result;
    }

    private String formDisCount() {
        // Discount digits are prefixed with "0." and a typed point is dropped, e.g. "85" and "8.5"
        // become "0.85" and "5" becomes "0.5".
        return "0." + discount.replace(".", "");
    }

    private String getGoodsid() {
        // The selected goods ids as one string produced by the adapter; submitData treats "" as
        // nothing selected.
        return adapter.getSelected();
    }

    /**
     * 隐藏软键盘
     *
     * @param activity
     */
    public void hideSoftMethod(Activity activity) {
        try {
            // Nothing is done when no view has focus, since there is then no window token to hide
            // the keyboard from.
            View v = activity.getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly.
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented in setListener and handed to the adapter, so item selection changes can update
     * the header checkbox.
     */
    public interface OnSelectGoodsListener {
        void onSelected();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, the
     * main thread, so flag is reset there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            flag = true;
        }

        ;
    };

    private EditText edtDenomination;
    /**
     * The initializer runs at construction, before onCreate assigns the mode's name, so onResume
     * reports the name set in onCreate.
     */
    private String mPageName          = "";

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enabled so the button works again after the user returns to this screen, even if a
        // request left it disabled.
        confirmBT.setEnabled(true);
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page named in onCreate, pairing with onPageStart in onResume.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
