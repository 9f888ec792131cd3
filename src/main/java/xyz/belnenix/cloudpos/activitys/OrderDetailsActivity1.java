/*
 * Confirms an order before payment: it reads a ToBuyBean from the intent, shows the goods name,
 * the summed quantity and the price, and asks the server (Order/OrderPay) for the final price,
 * which it keeps in payMoney. Typing an 11-digit phone number fetches that customer's coupons
 * (Order/OrderConfirm) and turns them into checkboxes. Checking one sets the coupon id on the bean
 * and asks for the final price again; unchecking resets the coupon id to 0. In select-price mode
 * the same edit field holds a pay amount typed by hand instead of a phone number. The pay button
 * hands the bean, payMoney and uid to PaymentMethodActivity, and this screen finishes when that
 * screen returns RESULT_OK.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.adapters.OrderDetailsAdapter;
import xyz.belnenix.cloudpos.beans.OrderBean;
import xyz.belnenix.cloudpos.beans.OrderConfirmBean;
import xyz.belnenix.cloudpos.beans.OrderListBean;
import xyz.belnenix.cloudpos.pub.beans.ToBuyBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudpos.views.ListViewForScrollView;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.ActManage;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.UICheckBox;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;
import xyz.belnenix.fwlib.http.result.ResponseResult;

/**
 * 价格确认
 *
 */
public class OrderDetailsActivity1 extends BaseActivity {

    /**
     * Request code for the payment screen, matched in onActivityResult.
     */
    private static final int TO_PAY = 1;

    private TextView nameTV;
    private TextView buyNumTV;
    private TextView priceTV;
    private TextView soldedTV;
    private EditText editQueryET;
    private LinearLayout mGroups;

    /**
     * Starts at "0". Each successful getFinalPrice overwrites it, and in select-price mode onClick
     * replaces it with the typed amount.
     */
    private String payMoney = "0";  //最终支付费用
    private ToBuyBean mBean;
    /**
     * The coupon box that is currently checked, or null; the listener uses it so that at most one
     * box stays checked.
     */
    private CompoundButton oldCheckedView = null;
    /**
     * Coupon list from the latest successful OrderConfirm lookup; the listener reads uid from its
     * first entry.
     */
    List<OrderConfirmBean> beane;
    /**
     * Sent to the payment screen: null before any coupon is checked, and an empty string after one
     * is unchecked.
     */
    private String uid;
    private ListViewForScrollView lv_list;
    /**
     * Rows shown by mAdapter. getData adds to this same list instance, so the adapter only needs
     * notifyDataSetChanged.
     */
    private List<OrderListBean> bean;
    private OrderDetailsAdapter mAdapter;

    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only one coupon box stays checked: the previous box is unchecked with this listener
            // detached, so it does not call back into it.
            if (oldCheckedView != null && oldCheckedView != buttonView) {
                oldCheckedView.setOnCheckedChangeListener(null);
                oldCheckedView.setChecked(false);
                oldCheckedView.setOnCheckedChangeListener(this);
            }
            oldCheckedView = buttonView;
            if (isChecked) {
                // uid comes from the first entry of beane. The coupon id is the box's view id,
                // which setOrderConfirmRadio set from the coupon's id.
                uid = beane.get(0).getUid();
                mBean.setCouponID(buttonView.getId());
                getFinalPrice();
            } else if (oldCheckedView.getId() == buttonView.getId()) {
                uid = "";
                mBean.setCouponID(0);
                getFinalPrice();
                oldCheckedView = null;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActManage.add(getClass().getName(), this);
        ActAllManage.add(getClass().getName(), this);
        // Pan instead of resize, so the window shifts rather than shrinks when the keyboard opens
        // for the edit field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_order_details1);
        // The bean is taken from the intent before super.onCreate runs, so mBean is already set
        // for any code that call reaches.
        mBean = (ToBuyBean) getIntent().getSerializableExtra("bean");
        super.onCreate(savedInstanceState);
        // The callback of this request writes into bean and mAdapter, which initView creates.
        getData();
    }

    @Override
    protected String setTitle() {
        return "订单确认";
    }

    @Override
    protected void findView() {
        nameTV = (TextView) findViewById(R.id.name_tv);
        buyNumTV = (TextView) findViewById(R.id.buy_num);
        priceTV = (TextView) findViewById(R.id.price_tv);
        soldedTV = (TextView) findViewById(R.id.solded_tv);
        TextView priceLeftTV = (TextView) findViewById(R.id.tv_price_left);
        TextView queryLefTV = (TextView) findViewById(R.id.tv_query_left);
        editQueryET = (EditText) findViewById(R.id.edit_query);
        mGroups = (LinearLayout) findViewById(R.id.order_confirms);
        lv_list = (ListViewForScrollView) findViewById(R.id.lv_list);
        RelativeLayout payRL = (RelativeLayout) findViewById(R.id.relative_pay);
        // In select-price mode the edit field holds the amount that onClick reads, so the labels
        // are changed, the hint is cleared and relative_pay is hidden.
        if (mBean.isSelectPrice()) {
            priceLeftTV.setText("价格");
            queryLefTV.setText("支付金额");
            editQueryET.setHint("");
            payRL.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        // With no bean the screen shows an error and closes; otherwise it fills the header and
        // sets up an empty goods list.
        if (mBean == null) {
            EToast.show(context, "服务器错误");
            finish();
        } else {
            // Fills the header and sends the first final-price request with the bean's current
            // coupon id.
            processShoppingCarBean();
            bean = new ArrayList<>();
            mAdapter = new OrderDetailsAdapter(this, bean);
            lv_list.setAdapter(mAdapter);
        }
    }

    /**
     * goods is a comma list of "id-count" pairs. For example "12-2,15-3" gives 2 + 3 = 5 as the
     * quantity shown.
     */
    private void processShoppingCarBean() {
        int buyNum = 0;
        String[] goods = mBean.getGoods().split(",");
        for (String s : goods) {
            String[] goodAndId = s.split("-");
            // split never returns null. Entries without exactly one '-', such as "12" or "1-2-3",
            // are skipped. A count that is not an integer makes Integer.valueOf throw
            // NumberFormatException.
            if (goodAndId == null || goodAndId.length != 2) {
                continue;
            }
            buyNum += Integer.valueOf(goodAndId[1]);
        }
        nameTV.setText(mBean.getGoodsname());
        buyNumTV.setText(String.valueOf(buyNum));
        if (mBean.isSelectPrice()) {
            // selectTotalPrice must contain a '-' and only its first two parts are kept: "10-20"
            // and "10-20-30" both show "￥10-20".
            priceTV.setText("￥" + mBean.getSelectTotalPrice().split("-")[0] + "-" + mBean.getSelectTotalPrice().split("-")[1]);
        } else {
            priceTV.setText("￥" + PriceTool.getHumanityPrice(mBean.getTotalPrice()));
        }
        getFinalPrice();
    }

    @Override
    protected void setListener() {
        editQueryET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // In select-price mode the field holds an amount, so no coupon lookup runs.
                if (mBean.isSelectPrice())
                    return;
                // Under 11 characters the input is taken as incomplete and nothing happens.
                if (s.length() < 11) return;
                // At exactly 11 characters the keyboard is hidden and the text is used as the
                // phone number for the coupon lookup.
                if (s.length() == 11) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editQueryET.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    getOrderConfirm(editQueryET.getText().toString());
                } else {
                    // Longer input loses its last character, the one just typed. The delete fires
                    // this watcher again until the length is 11, and then the lookup runs.
                    s.delete(s.length() - 1, s.length());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.to_pay: {
                // Here the typed amount replaces the server's final price. An empty field keeps
                // the user on this screen with a message.
                if (mBean.isSelectPrice()) {
                    String priceStr = editQueryET.getText().toString();
                    if (TextUtils.isEmpty(priceStr)) {
                        EToast.show(context, "请输支付金额! ");
                        return;
                    } else {
                        payMoney = priceStr;
                    }

                }
                if (mBean.getOrderType() == 0) {
                    goToPay();
                } else {
                    goToPay();
                }
            }
            break;
            default:
        }
    }

    /**
     * Turns goods into a plain id list and posts it with the phone and shop id. For example
     * "12-2,15-3" becomes goodsid "12,15".
     */
    private void getOrderConfirm(String phoneNum) {
        StringBuilder sb = new StringBuilder();
        String[] goods = mBean.getGoods().split(",");
        for (String s1 : goods) {
            String[] goodAndId = s1.split("-");
            if (goodAndId == null || goodAndId.length != 2) {
                continue;
            }
            sb.append(goodAndId[0]).append(",");
        }
        // Drops the trailing comma that the loop leaves after the last id.
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        // An empty number is let through as well as a valid one. From the text watcher the number
        // always has 11 characters.
        if (TextUtils.isEmpty(phoneNum) || xyz.belnenix.cloudposlib.util.Math.isPhoneNumber(phoneNum)) {
            final ZProgressHUD pHUD = new ZProgressHUD(context);
            pHUD.show();
            Map<String, String> map = new HashMap<>();
            map.put("phone", phoneNum);
            map.put("shopid", MyApplication.getMember().getShopid());
            map.put("goodsid", sb.toString());
            new PosRequest() {
                public void onFinish(String content) {
                    pHUD.dismiss();
                    try {
                        Type type = new TypeToken<ResponseResult<List<OrderConfirmBean>>>() {
                        }.getType();
                        ResponseResult<List<OrderConfirmBean>> bean = new Gson().fromJson(content, type);

                        // 0000 stores the coupons and builds their boxes; 9998 means the customer
                        // has no coupons; any other code shows the server's message.
                        if ("0000".equals(bean.getCode())) {
                            // Kept so that the checkbox listener can read uid from it.
                            OrderDetailsActivity1.this.beane = bean.getDetailInfo();
                            setOrderConfirmRadio(bean.getDetailInfo());
                        } else if ("9998".equals(bean.getCode())) {
                            EToast.show(context, "暂无优惠券");
                        } else {
                            EToast.show(context, bean.getMessage());
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        EToast.showErrot(context, content);
                    }
                }
            }.post("Order", "OrderConfirm", map);
        } else {
            EToast.show(context, "对不起，手机号码不正确");
        }

    }

    // 设置优惠券
    private void setOrderConfirmRadio(List<OrderConfirmBean> beans) {
        // Removes the boxes from any earlier lookup, so a new phone number replaces the coupon
        // choices.
        mGroups.removeAllViews();
        for (int i = 0; i < beans.size(); i++) {
            UICheckBox checkBox = new UICheckBox(context);
            checkBox.setText(beans.get(i).getCouponname());
            // The view id carries the coupon id that the listener later sets on the bean. A
            // non-numeric id makes Integer.valueOf throw NumberFormatException.
            checkBox.setId(Integer.valueOf(beans.get(i).getId()));
            checkBox.setOnCheckedChangeListener(listener);
            checkBox.setButtonDrawable(R.drawable.checkbox_style);
            checkBox.setPadding(15, 10, 0, 10);
            mGroups.addView(checkBox);
        }
    }

    /**
     * Posts the coupon id and goods string to Order/OrderPay and shows the returned finalprice. It
     * is called from processShoppingCarBean and from each coupon change.
     */
    private void getFinalPrice() {
        final ZProgressHUD pHUD = new ZProgressHUD(context);
        pHUD.setMessage("获取支付价格");
        pHUD.show();
        Map<String, String> map = new HashMap<>();
        // 0 is the value the listener sets when no coupon is selected.
        map.put("couid", String.valueOf(mBean.getCouponID()));
        map.put("goods", mBean.getGoods());

        new PosRequest() {
            @Override
            public void onFinish(String s) {
                try {
                    Type type = new TypeToken<ResponseResult<Map<String, Double>>>() {
                    }.getType();
                    ResponseResult<Map<String, Double>> bean = new Gson().fromJson(s, type);

                    // On success finalprice is formatted by PriceTool, stored as payMoney and
                    // shown. Any other code leaves payMoney and the shown price unchanged and ends
                    // the progress HUD with a failure.
                    if ("0000".equals(bean.getCode())) {
                        String sp = PriceTool.getHumanityPrice(bean.getDetailInfo().get("finalprice"));
                        payMoney = sp;
                        soldedTV.setText("￥" + sp);
                        pHUD.dismiss();
                    } else {
                        pHUD.dismissWithFailure("服务器Error");
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    EToast.show(context, s);
                    pHUD.dismissWithFailure("服务器Error");
                }
            }
        }.post("Order", "OrderPay", map);
    }

    /*-----------------------------支付接口----------------------------*/

    /**
     * 获取订单ID (快速采购)
     */
    private void getOrderIDByFastBuy() {
        String phoneNum = editQueryET.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            EToast.show(context, "手机号码不能为空");
        } else if (!xyz.belnenix.cloudposlib.util.Math.isPhoneNumber(phoneNum)) {
            EToast.show(context, "对不起，手机号码不争取");
        } else {
            String[] goodAndId = mBean.getGoods().split("-");
            if (goodAndId.length != 2) {
                EToast.show(context, "对不起，服务器错误");
                return;
            }
            final ZProgressHUD pHUD = new ZProgressHUD(context);
            pHUD.setCancelable(false);
            pHUD.setMessage("生成订单 ...");
            pHUD.show();
            Map<String, String> map = new HashMap<>();
            map.put("devicetype", "2");
            map.put("goodsnum", goodAndId[0]);
            map.put("coulogid", String.valueOf(mBean.getCouponID()));
            map.put("goodsid", goodAndId[1]);
            map.put("type", "0");
            map.put("shopid", BaseApplication.getMember().getShopid());
            map.put("currency", "156");
            map.put("pmobile", MyApplication.getMember().getPhone());
            map.put("transType", "1021");
            new PosRequest() {
                @Override
                public void onFinish(String s) {
                    analyseOrderJson(pHUD, s);
                }
            }.post("PaySign", "Paympos", map);
        }
    }

    /**
     * 获取订单ID（购物车）
     */
    private void getOrderIDByShoppingCar() {
        mBean.setPhone(editQueryET.getText().toString().trim());
        if (TextUtils.isEmpty(mBean.getPhone())) {
            EToast.show(context, "手机号码不能为空");
        } else if (!xyz.belnenix.cloudposlib.util.Math.isPhoneNumber(mBean.getPhone())) {
            EToast.show(context, "对不起，手机号码不争取");
        } else {
            final ZProgressHUD pHUD = new ZProgressHUD(context);
            pHUD.setCancelable(false);
            pHUD.setMessage("生成订单 ...");
            pHUD.show();
            Map<String, String> map = new HashMap<>();
            map.put("goods", mBean.getGoods());
            map.put("num", "");
            map.put("coulogid", String.valueOf(mBean.getCouponID()));
            map.put("shopname", mBean.getShopName());
            map.put("shopid", BaseApplication.getMember().getShopid());
            map.put("phone", mBean.getPhone());
            map.put("transType", "1021");
            map.put("devicetype", "2");
            new PosRequest() {
                @Override
                public void onFinish(String s) {
                    analyseOrderJson(pHUD, s);
                }

            }.post("PaySign", "Paymposmore", map);
        }
    }

    /**
     * Only code 0000 closes the HUD normally and returns. Other codes show the server's message
     * and any exception is printed; both cases then fall through to the failure HUD.
     */
    private void analyseOrderJson(ZProgressHUD pHUD, String s) {
        try {
            Type type = new TypeToken<ResponseBean<OrderBean>>() {
            }.getType();
            ResponseBean<OrderBean> rBean = new Gson().fromJson(s, type);

            if ("0000".equals(rBean.getCode())) {
                pHUD.dismiss();
                return;
            } else {
                EToast.show(context, rBean.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pHUD.dismissWithFailure("生成订单失败");
    }

    private void goToPay() {
        // The phone comes from the logged-in member and overwrites the bean's. An empty phone
        // passes, while a non-empty invalid one stops the payment.
        mBean.setPhone(MyApplication.getMember().getPhone());
        if (!TextUtils.isEmpty(mBean.getPhone()) && !xyz.belnenix.cloudposlib.util.Math.isPhoneNumber(mBean.getPhone())) {
            EToast.show(context, "对不起，手机号码不正确");
            return;
        }
        // The payment screen gets the bean, the price to charge, the coupon uid and a marker for
        // where it was opened from. It is started for a result so that onActivityResult can close
        // this screen.
        Intent intent = new Intent(context, PaymentMethodActivity.class);
        intent.putExtra("bean", mBean);
        intent.putExtra("payMoney", payMoney);
        intent.putExtra("uid", uid);
        intent.putExtra(PaymentMethodActivity.KEY_ISFROM, "details_order");
        startActivityForResult(intent, TO_PAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The payment screen returns RESULT_OK when this confirmation screen should close too.
        if (requestCode == TO_PAY && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Posts the goods string to Goods/ShowGoods and fills the list shown below the order summary.
     */
    public void getData() {
        Map<String, String> mp = new HashMap<>();
        mp.put("goods", mBean.getGoods());
        new PosRequest() {
            public void onFinish(String content) {
                Type type = new TypeToken<ResponseBean<List<OrderListBean>>>() {
                }.getType();
                ResponseBean<List<OrderListBean>> rBean = new Gson().fromJson(content, type);

                // On success the returned rows are appended to bean and the list is redrawn; any
                // other code only shows a failure toast.
                if ("0000".equals(rBean.getCode())) {
                    bean.addAll(rBean.getDetailInfo());
                    mAdapter.notifyDataSetChanged();
                } else {
                    EToast.show(OrderDetailsActivity1.this, "获取失败");
                }
            }
        }.post("Goods", "ShowGoods", mp);
    }

}
