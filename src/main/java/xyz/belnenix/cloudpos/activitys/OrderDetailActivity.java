/*
 * Shows one order's details, fetched from the server by order id and number, and routes the pay
 * button to the matching payment or receipt screen. onCreate reads the list-row bean and the
 * phone-order flag from the Intent and then calls getDate. getDate's network callback fills every
 * view, the goods list and the fields that later clicks rely on: mData, finalPay, serviceCharge
 * and shareContent. goToPay then builds a ToBuyBean from that loaded data and starts a payment
 * screen for a result. A RESULT_OK for request code 17 closes this screen with RESULT_OK too.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.adapters.OrderDetailAdapter;
import xyz.belnenix.cloudpos.beans.AddValueBean;
import xyz.belnenix.cloudpos.beans.OrderDetailsBean;
import xyz.belnenix.cloudpos.myprinter.WorkService;
import xyz.belnenix.cloudpos.pub.beans.OrderPorderListBean;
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

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private ListViewForScrollView lv_list;
    private TextView tv_state;
    private TextView tv_order_num;
    private TextView tv_needpay;
    private TextView tv_peisong;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_adrrs;
    private TextView tv_remarks;
    private TextView tv_money;
    private TextView tv_customer_name;
    private Button bt_pay;
    /**
     * Full order returned by the server, null until getDate succeeds; mBean below is the lighter
     * list-row bean passed in by the caller.
     */
    private OrderDetailsBean mData;
    /**
     * Amount still to pay (paymoney minus prepay), already formatted by PriceTool; it is passed on
     * as "payMoney" by toPayUp.
     */
    private String finalPay;
    private OrderDetailAdapter mAdapter;
    private List<OrderDetailsBean.GoodsDetailEntity> mBeans;
    /**
     * 0x11 equals 17, the request code that every payment path passes literally and that
     * onActivityResult checks.
     */
    private final int TO_PAY = 0x11;
    private android.widget.TextView tv_price_name;
    private android.widget.TextView tv_hpay;
    private android.widget.TextView tv_time;
    private android.widget.TextView tv_num;
    private android.widget.ImageView iv_code;
    private android.widget.TextView tv_code_text;
    private OrderDetailsBean.PayInfoEntity payInfo;
    private double serviceCharge;
    /**
     * Text for the one-key share dialog, built only after a successful load; it stays null before
     * that.
     */
    private String shareContent;
    /**
     * Row bean from the order list, sent as the "bean" extra; getDate may overwrite some of its
     * fields, and its tradestatus picks the pay path.
     */
    private OrderPorderListBean mBean;
    private final String mPageName = "Y_ORDER_DETAIL_VIEW";
    private android.widget.TextView tv_pay;
    private android.widget.TextView tv_paid;
    private android.widget.TextView tv_charge;
    /**
     * True whenever the "isFrom" extra is non-empty; it switches the screen to the phone top-up
     * layout and the top-up payment path.
     */
    private boolean isPhoneOrder = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mBean = (OrderPorderListBean) getIntent().getSerializableExtra("bean");
        // Any non-empty value marks a phone order; the value itself is never compared.
        isPhoneOrder = !TextUtils.isEmpty(getIntent().getStringExtra("isFrom"));
        ActManage.add(getClass().getName(), this);
        ActAllManage.add(getClass().getName(), this);
        setContentView(R.layout.activity_order_detail);
        super.onCreate(savedInstanceState);

        // getDate runs after super.onCreate, and its callback writes to the views from findView
        // and to mBeans from initView, so both must be set by then.
        getDate();
    }

    @Override
    protected String setTitle() {
        return "订单详情";
    }

    @Override
    protected void findView() {
        ((ImageView) findViewById(R.id.share_button)).setImageResource(R.drawable.menu_share_bg);
        tv_code_text = (TextView) findViewById(R.id.tv_code_text);
        lv_list = (ListViewForScrollView) findViewById(R.id.lv_list);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_needpay = (TextView) findViewById(R.id.tv_needpay);
        tv_peisong = (TextView) findViewById(R.id.tv_peisong);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_adrrs = (TextView) findViewById(R.id.tv_adrrs);
        tv_remarks = (TextView) findViewById(R.id.tv_remarks);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_paid = (TextView) findViewById(R.id.tv_paid);
        tv_hpay = (TextView) findViewById(R.id.tv_hpay);
        tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_price_name = (TextView) findViewById(R.id.tv_price_name);
        tv_money = (TextView) findViewById(R.id.tv_couponfee);
        tv_charge = (TextView) findViewById(R.id.tv_charge);
        iv_code = (ImageView) findViewById(R.id.iv_code);
        bt_pay = (Button) findViewById(R.id.bt_pay);
        bt_pay.setOnClickListener(this);
    }

    /**
     * Maps the server status code to a label: "0" reserved order, "1" awaiting payment, "2"
     * payment failed, "3" payment succeeded, and any other value, null included, falls through to
     * the booking-succeeded label.
     */
    private String getStatusTV(String tradestatus) {
        return "0".equals(tradestatus) ? "预定订单" : "1".equals(tradestatus) ? "等待付款" : "2".equals(tradestatus) ? "支付失败" : "3".equals(tradestatus) ? "支付成功" : "预订成功";
    }

    @Override
    protected void initView() {
        // The adapter holds this same list, so getDate's addAll followed by notifyDataSetChanged
        // is what fills the goods rows.
        mBeans = new ArrayList<>();
        mAdapter = new OrderDetailAdapter(this, mBeans);
        lv_list.setAdapter(mAdapter);

    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_button: {
                // The print service is started only if its worker thread does not exist yet, so
                // repeated taps do not start it again.
                if (WorkService.workThread == null) {
                    Intent start_service = new Intent(this, WorkService.class);
                    startService(start_service);
                }
                MobclickAgent.onEvent(context, "Print");
                Intent intent = new Intent(this, SearchBTActivity.class);
                intent.putExtra("bean", mData);
                startActivity(intent);
                break;
            }
            case R.id.share_button: {
                MobclickAgent.onEvent(context, "Ordershare");
                ShareSDK.initSDK(context);
                OnekeyShare oks = new OnekeyShare();
                oks.setText(shareContent);
                oks.show(context);
                break;
            }
            case R.id.bt_pay:
                // Status 3 is set on mBean by getDate only when the server reports status "3" with
                // payway "1"; that case opens the signed-order screen instead of paying.
                if (mBean.getTradestatus() == 3) {
                    goToSignedorder();
                } else {
                    goToPay();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts pid, num and the member's shop id to the "Order" endpoint and fills the whole screen
     * in the callback. Any exception in parsing or rendering is caught and printed, so one bad
     * field leaves the rest of the screen as it was.
     */
    private void getDate() {
        Map<String, String> mp = new HashMap<>();
        mp.put("pid", mBean.getId());
        mp.put("num", mBean.getNum());
        mp.put("shopid", MyApplication.getMember().getShopid());
        showProgress("");
        new PosRequest() {
            @Override
            public void onFinish(String s) {
                hideProgress();
                try {
                    Type type = new TypeToken<ResponseBean<OrderDetailsBean>>() {
                    }.getType();
                    ResponseBean<OrderDetailsBean> rBean = new Gson().fromJson(s, type);
                    // Only code "0000" counts as success and enables the pay button; any other
                    // code shows the server message and disables it.
                    if ("0000".equals(rBean.getCode())) {
                        bt_pay.setEnabled(true);
                        mData = rBean.getDetailInfo();
                        // With the "flag" extra set, mBean is refreshed from the server's pay
                        // info. Payway is parsed as an int, so a non-numeric value throws here and
                        // the catch below skips all later rendering.
                        if (getIntent().getBooleanExtra("flag", false)) {
                            OrderDetailsBean.PayInfoEntity payInfoBean = mData.getPayInfo();
                            mBean.setPhone(payInfoBean.getPhone());
                            mBean.setAddress(payInfoBean.getAddress());
                            mBean.setCtime(payInfoBean.getCtime());
                            mBean.setNum(payInfoBean.getNum());
                            mBean.setPaymoney(payInfoBean.getPaymoney());
                            mBean.setPayway(Integer.parseInt(payInfoBean.getPayway()));
                            mBean.setPrepay(String.valueOf(payInfoBean.getPrepay()));
                        }
                        mBeans.addAll(rBean.getDetailInfo().getGoodsDetail());
                        mAdapter.notifyDataSetChanged();

                        tv_state.setText(getStatusTV(rBean.getDetailInfo().getPayInfo().getTradestatus()));

                        tv_order_num.setText("订单编号：" + rBean.getDetailInfo().getPayInfo().getNum());

                        // Remaining amount is paymoney minus prepay; for example 100 paid in total
                        // with 30 prepaid gives 70 before formatting.
                        finalPay = PriceTool.getHumanityPrice(rBean.getDetailInfo().getPayInfo().getPaymoney() - rBean.getDetailInfo().getPayInfo().getPrepay());
                        // Status "4" shows the remainder under a still-to-pay label; every other
                        // status shows it as the final settled amount.
                        if ("4".equals(rBean.getDetailInfo().getPayInfo().getTradestatus())) {
                            tv_price_name.setText("还需支付：");
                            tv_hpay.setText("￥" + finalPay);
                            tv_needpay.setText("￥" + finalPay);
                        } else {
                            tv_needpay.setText("最后结算金额：￥" + finalPay);
                            tv_hpay.setText(String.format(getString(R.string.price_out_hint), finalPay));
                        }

                        // Phone orders show only the top-up number; otherwise transport "1" is
                        // pickup in store and "2" is home delivery with receiver, phone and
                        // address.
                        if (isPhoneOrder) {
                            tv_name.setText("充值手机号码：" + rBean.getDetailInfo().getPayInfo().getEcp_ext());
                            tv_peisong.setText("");
                            tv_customer_name.setText("");
                            tv_phone.setText("");
                            tv_adrrs.setText("");
                        } else if ("1".equals(rBean.getDetailInfo().getPayInfo().getTransport())) {//自取
                            tv_peisong.setText("到店自取");
                            tv_name.setText("收货人：" + rBean.getDetailInfo().getPayInfo().getPhone());
                            tv_phone.setText("");
                            tv_adrrs.setText("");
                        } else if ("2".equals(rBean.getDetailInfo().getPayInfo().getTransport())) {
                            tv_peisong.setText("送货上门");
                            tv_name.setText("收货人：" + rBean.getDetailInfo().getPayInfo().getAcceptname());
                            tv_phone.setText(rBean.getDetailInfo().getPayInfo().getPhone());
                            tv_adrrs.setText("地址：" + rBean.getDetailInfo().getPayInfo().getAddress());
                        } else {
                            tv_peisong.setText("");
                            tv_name.setText("");
                            tv_customer_name.setText("");
                            tv_phone.setText("");
                            tv_adrrs.setText("");
                        }
                        // Set after the branches above, so the buyer line always shows the
                        // pay-info phone, including the cases that had just cleared it.
                        tv_customer_name.setText("购买客户：" + rBean.getDetailInfo().getPayInfo().getPhone());
                        tv_remarks.setText(rBean.getDetailInfo().getPayInfo().getRemark());
                        // Joins the payment way names with "+" and drops the trailing one; for
                        // example ways A and B build "A+B+", which becomes "A+B".
                        if (rBean.getDetailInfo().getPayInfo().getPayway_list() != null) {
                            String payStr = "";
                            for (OrderDetailsBean.PayInfoEntity.PaywayList str : rBean.getDetailInfo().getPayInfo().getPayway_list()) {
                                payStr += str.getPayway() + "+";
                            }
                            if (!TextUtils.isEmpty(payStr)) {
                                tv_pay.setText(payStr.substring(0, payStr.length() - 1));
                            }
                        } else {
                            tv_pay.setText("");
                        }

                        serviceCharge = rBean.getDetailInfo().getPayInfo().getServicefee();
                        tv_money.setText(String.format(getString(R.string.price_out_hint), PriceTool.getHumanityPrice(rBean.getDetailInfo().getPayInfo().getCouponfee().doubleValue())));
                        tv_charge.setText(String.format(getString(R.string.price_out_hint), PriceTool.getHumanityPrice(serviceCharge)));
                        tv_paid.setText(String.format(getString(R.string.price_out_hint), PriceTool.getHumanityPrice(rBean.getDetailInfo().getPayInfo().getPrepay().doubleValue())));

                        tv_time.setText("下单日期：" + rBean.getDetailInfo().getPayInfo().getCtime());
                        tv_num.setText("订单编号：" + rBean.getDetailInfo().getPayInfo().getNum());
                        if (isPhoneOrder) {
                            tv_code_text.setVisibility(View.GONE);
                            iv_code.setVisibility(View.GONE);
                        } else {
                            tv_code_text.setVisibility(View.VISIBLE);
                            iv_code.setVisibility(View.VISIBLE);
                            // QR code image loaded from the URL in pay info; an empty URL or a
                            // failed load shows the placeholder drawable, and the image is cached
                            // on disk but not in memory.
                            ImageLoader.getInstance().displayImage(rBean.getDetailInfo().getPayInfo().getCode(), iv_code,
                                    new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                                            .showImageForEmptyUri(R.drawable.border_bg_item_pos_group)
                                            .showImageOnFail(R.drawable.border_bg_item_pos_group).cacheOnDisk(true)
                                            .cacheInMemory(false)
                                            .displayer(new RoundedBitmapDisplayer(xyz.belnenix.cloudposlib.util.Math.dip2px(OrderDetailActivity.this.context, 3), 2)).build());
                        }

                        // A paid order (status "3") with payway "1" marks mBean as status 3 and
                        // turns the button into the transaction-note button; payway "4" hides the
                        // button instead.
                        if ("3".equals(rBean.getDetailInfo().getPayInfo().getTradestatus()) && "1".equals(rBean.getDetailInfo().getPayInfo().getPayway())) {
                            mBean.setTradestatus(Integer.parseInt(rBean.getDetailInfo().getPayInfo().getTradestatus()));
                            bt_pay.setBackgroundResource(R.color.e_orange);
                            bt_pay.setText("交易提示单");
                        } else if ("4".equals(rBean.getDetailInfo().getPayInfo().getPayway())) {
                            bt_pay.setVisibility(View.GONE);
                        }
                        // Share text combines the shop name, order number, each item as name x
                        // count, the total paid and the creation time.
                        shareContent = "您好，" + MyApplication.getMember().getShopname() + rBean.getDetailInfo().getPayInfo().getNum() + "的订单已确认, " + getShopContent(rBean.getDetailInfo().getGoodsDetail()) + "共" + PriceTool.getHumanityPrice(rBean.getDetailInfo().getPayInfo().getPaymoney()) + "，" + rBean.getDetailInfo().getPayInfo().getCtime();
                    } else {
                        EToast.show(OrderDetailActivity.this, rBean.getMessage());
                        bt_pay.setEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.post("Order", "Order", mp);
    }

    /**
     * Builds "name x count，" for each item; the last separator is kept, so the total follows it
     * directly.
     */
    private String getShopContent(List<OrderDetailsBean.GoodsDetailEntity> goodsDetails) {
        String shopContent = "";
        for (OrderDetailsBean.GoodsDetailEntity goodsDetailEntity : goodsDetails) {
            shopContent += goodsDetailEntity.getGoodsname() + "x" + goodsDetailEntity.getGoodsnum() + "，";
        }
        return shopContent;
    }

    /**
     * Opens the signed-order screen with the formatted paid amount and the row bean.
     */
    private void goToSignedorder() {
        Intent intent = new Intent(this, OrderSignedActivity.class);
        intent.putExtra("money", PriceTool.getHumanityPrice(mBean.getPaymoney()));
        intent.putExtra("mBean", mBean);
        startActivity(intent);
    }

    /**
     * An empty coupon log id becomes -1, for example "" maps to -1L, while "42" maps to 42L. A
     * non-numeric id throws NumberFormatException.
     */
    private void goToPay() {
        String uid = mData.getPayInfo().getCouloguid();
        long coulogid = Long.parseLong(TextUtils.isEmpty(mData.getPayInfo().getCoulogid()) ? "-1" : mData.getPayInfo().getCoulogid());
        // Phone top-ups use only the first goods entry, so mData must hold at least one goods row
        // on this path.
        if (isPhoneOrder) {
            AddValueBean addValueBean = new AddValueBean();
            addValueBean.operator = mData.getGoodsDetail().get(0).getTel_operator();
            addValueBean.goodsname = mData.getGoodsDetail().get(0).getGoodsname();
            String payMoney = PriceTool.getHumanityPrice(mData.getPayInfo().getPaymoney());
            String goodsid = mData.getGoodsDetail().get(0).getGoodsid();
            String s = String.valueOf(mData.getGoodsDetail().get(0).getGoodsprice());

            ToBuyBean toBuyBean = new ToBuyBean();
            toBuyBean.setGoods(goodsid + "-1-" + s);//商品id - 商品数量 - 手机充值金额
            toBuyBean.setOrderSerialnumber(mData.getPayInfo().getNum());//订单号
            toBuyBean.setPhone(BaseApplication.getMember().getPhone());
            toBuyBean.setEcpExt(mData.getPayInfo().getEcp_ext());
            toBuyBean.setCouponID(coulogid);

            Intent intent = new Intent(context, PaymentMethodActivity.class);
            intent.putExtra("bean", toBuyBean);
            intent.putExtra("payMoney", payMoney);
            intent.putExtra("uid", uid);
            intent.putExtra("key_isFrom", "phone_order");
            startActivityForResult(intent, 17);
        } else {
            // Builds "goodsid-count" pairs joined by commas, for example "12-2,15-1", and sums
            // price times count through PriceTool.
            double totalPrice = 0;
            StringBuilder sb = new StringBuilder();
            for (OrderDetailsBean.GoodsDetailEntity bean : mBeans) {
                sb.append(bean.getGoodsid()).append("-").append(bean.getGoodsnum()).append(",");
                totalPrice = PriceTool.add(totalPrice, PriceTool.totalPrice(bean.getGoodsprice(), bean.getGoodsnum()));
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            // Status 1 (awaiting payment) or 2 (payment failed) pays the outstanding order; any
            // other status goes through toPay, where status 4 is flagged as a booking.
            if (mBean.getTradestatus() == 1 || mBean.getTradestatus() == 2) {
                toPayUp(sb.toString(), uid, coulogid);
            } else {
                toPay(sb.toString(), totalPrice, coulogid);
            }
        }
    }

    /**
     * Rewrites the goods string by appending each item's settle fee to its matching pair. For
     * example "12-2,15-1" with fees 9.5 and 3 becomes "12-2-9.5,15-1-3". A pair is copied once for
     * every match, so duplicate goodsid-count entries repeat.
     */
    public void toPayUp(String initGoods, String uid, long coulogid) {
        ToBuyBean tb = new ToBuyBean();
        tb.setGoods(initGoods);
        tb.setTotalPrice(mBean.getPaymoney());
        tb.setShopName(BaseApplication.getMember().getShopname());
        tb.setShopId(BaseApplication.getMember().getShopid());
        tb.setOrderType(1);
        tb.setCouponID(coulogid);
        tb.setOrderSerialnumber(String.valueOf(mBean.getNum()));
        tb.setPhone(MyApplication.getMember().getPhone());

        StringBuilder sb = new StringBuilder();
        for (OrderDetailsBean.GoodsDetailEntity goodsDetailEntity : mBeans) {
            String[] goodsArr = tb.getGoods().split(",");
            for (String goodStr : goodsArr) {
                if (goodStr.equals(goodsDetailEntity.getGoodsid() + "-" + goodsDetailEntity.getGoodsnum())) {
                    sb.append(goodStr).append("-");
                    sb.append(goodsDetailEntity.getSettlefee()).append(",");
                }
            }
        }
        // Drops the trailing comma that the loop leaves behind.
        tb.setGoods(sb.toString().substring(0, sb.length() - 1));

        Intent intent = new Intent(context, PaymentMethodActivity.class);
        intent.putExtra("bean", tb);
        // Payment screen receives the remaining amount finalPay, not the order total set on the
        // bean.
        intent.putExtra("payMoney", finalPay);
        intent.putExtra("uid", uid);
        intent.putExtra("servicefee", serviceCharge);
        intent.putExtra("key_isFrom", "details_order");
        startActivityForResult(intent, 17);
    }

    /**
     * totalPrice is only printed; the bean carries mBean's paymoney as its total.
     */
    private void toPay(String goods, double totalPrice, long coulogid) {
        System.out.println(totalPrice);
        ToBuyBean tb = new ToBuyBean();
        tb.setGoods(goods);
        tb.setIsBook(mBean.getTradestatus() == 4);
        tb.setPhone(mData.getPayInfo().getPhone());
        tb.setTotalPrice(mBean.getPaymoney());
        tb.setShopName(BaseApplication.getMember().getShopname());
        tb.setShopId(BaseApplication.getMember().getShopid());
        tb.setOrderType(1);
        tb.setCouponID(coulogid);
        tb.setOrderSerialnumber(String.valueOf(mBean.getNum()));

        // Starts a different class, named OrderDetailsActivity with an "s", by explicit package
        // and class name, as an ACTION_MAIN intent.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(context.getPackageName(), "xyz.belnenix.cloudpos.activitys.OrderDetailsActivity");
        intent.putExtra("bean", tb);
        startActivityForResult(intent, 17);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three payment launches use request code 17, so a successful payment on any of them
        // returns OK to this screen's caller and closes it.
        if (resultCode == RESULT_OK && requestCode == 17) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end calls share mPageName so the analytics library can pair this screen's
        // visits; onPause below closes each one.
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
