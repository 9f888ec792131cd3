/*
 * Shows the detail screen for one order. It reads a summary bean from the hosting activity's
 * intent, fills the header from it, then posts an "Order" request and, when the full detail
 * arrives, renders the goods rows, payment fields and hidden sections. The BaseFragment hooks are
 * expected to run findView before initView, because findView loads mBean, which every later step
 * dereferences. The quick_buy button opens a signed-order screen for trade status 3 and otherwise
 * starts a repurchase through goToPay. The delete button posts a delete request and closes the
 * activity on success. BaseApplication.getAppType() values 1 and 3 select different target classes
 * and request parameters.
 */
package xyz.belnenix.cloudpos.pub.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.pub.beans.GoodsBean;
import xyz.belnenix.cloudpos.pub.beans.OrderDetailedBean;
import xyz.belnenix.cloudpos.pub.beans.OrderPorderListBean;
import xyz.belnenix.cloudpos.pub.beans.ToBuyBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.R;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.UITextView;

/**
 * 订单管理详情
 *
 */
public class OrderMDetailsFragment extends BaseFragment {
    /**
     * Made visible by initView only for app type 3. flashView fills it from the payInfo code or
     * hides it again.
     */
    private ImageView imageView;
    private TextView payWayTV,createTimeTV,statusTV,orderIdTV,phoneTV,buyNumTV,priceTV,tv_name,tv_phone,tv_adrrs;
    /**
     * Summary of the order taken from the intent extra "bean". The header texts, payment amount
     * and order number all come from it rather than from the detail response.
     */
    private OrderPorderListBean mBean;
    private LinearLayout namesLL;
    /**
     * Formatted payment amount set in flashView. It is null until the detail response has been
     * rendered, and goToSignedorder passes it on as is.
     */
    private String money;
    /**
     * Holds the quick_buy button, not the R.id.tag1 section view that shares the name.
     */
    private Button tag1;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_order_manage_details, container, false);
    }

    @Override
    protected void findView() {
        // If the activity was started without a "bean" extra, mBean stays null and initView throws
        // on its first access.
        mBean = (OrderPorderListBean) getActivity().getIntent().getSerializableExtra("bean");
        statusTV = (TextView) rootView.findViewById(R.id.status_tv);
        priceTV = (TextView) rootView.findViewById(R.id.price_tv);
        createTimeTV = (TextView) rootView.findViewById(R.id.create_time_tv);
        orderIdTV = (TextView) rootView.findViewById(R.id.order_id_tv);
        phoneTV = (TextView) rootView.findViewById(R.id.mobile_phone_tv);
        payWayTV = (TextView) rootView.findViewById(R.id.to_pay);
        namesLL = (LinearLayout) rootView.findViewById(R.id.name_ll);
        buyNumTV = (TextView) rootView.findViewById(R.id.buy_num);
        tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        tv_phone = (TextView) rootView.findViewById(R.id.tv_phone);
        tv_adrrs = (TextView) rootView.findViewById(R.id.tv_adrrs);
        imageView = (ImageView) rootView.findViewById(R.id.imageview);
    }

    @Override
    protected void initView() {
        // Provisional text from the summary status. getOrderContent overwrites it with the first
        // goods line's status once the detail arrives.
        statusTV.setText(getStatusTV());
        // The three sections stay hidden until flashView reveals them with slide-in animations.
        rootView.findViewById(R.id.tag1).setVisibility(View.GONE);
        rootView.findViewById(R.id.tag2).setVisibility(View.GONE);
        rootView.findViewById(R.id.tag3).setVisibility(View.GONE);
        tag1 = (Button) rootView.findViewById(R.id.quick_buy);
        // Status 3 turns the button into the signed-order entry. The click listener tests the same
        // status, so the label and the action match.
        if(mBean.getTradestatus() == 3){
            tag1 = (Button) rootView.findViewById(R.id.quick_buy);
            tag1.setBackgroundResource(R.drawable.btn_blue);
            tag1.setText("签购单");
        }
        // Payway 4 (cash, per getPayWayStr) hides the button. App type 3 hides it as well.
        if(mBean.getPayway() == 4){
            tag1.setVisibility(View.GONE);
        }
        if(BaseApplication.getAppType() == 3){
            tag1.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        getOrderContent();
    }

    @Override
    protected void setListener() {
        // If the status is not 3 and detailedBean has not arrived yet, a click does nothing.
        rootView.findViewById(R.id.quick_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mBean.getTradestatus() == 3){
                    goToSignedorder();
                }else if (detailedBean != null) {
                    goToPay();
                }
            }
        });
        // For app type 3, deleteOrder returns silently until the detail has loaded. Other types
        // only need mBean.getNum().
        rootView.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteOrder();
            }
        });
    }

    private String getStatusTV(){
        // Any status other than 1 or 2, including 3 and 4, is shown as success.
        return mBean.getTradestatus() == 1? "等待付款" : mBean.getTradestatus() == 2 ? "交易失败" : "交易成功";
    }

    private String getPayWayStr(){
        // Maps payway codes 1 to 4 to labels. Any other code gives the unknown label.
        return mBean.getPayway() == 1 ? "MPos" : mBean.getPayway() == 2 ? "支付宝" : mBean.getPayway() == 4 ? "现金支付" : mBean.getPayway() == 3 ? "银联" : "未知";
    }

    /**
     * Colours the prefix black and scales the value to 90%. For "下单日期: " (six chars), the black
     * span covers 0–6 and the smaller span covers from 6 to 6 plus the value length. str2 must be
     * non-null, because its length is read.
     */
    private SpannableString getSBText(String str1,String str2){
        SpannableString msp = new SpannableString(str1 + str2);
        msp.setSpan(new ForegroundColorSpan(Color.BLACK),0,str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new RelativeSizeSpan(0.9f),str1.length(),str1.length() + str2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    /**
     * Full detail from the "Order" response. goToPay and the type-3 delete path read its goods
     * list.
     */
    private OrderDetailedBean detailedBean;

    private void getOrderContent() {
        Map<String, String> map = new HashMap<>();
        // The detail is requested by the summary's id under the "pid" key.
        map.put("pid", mBean.getId());

        new PosRequest() {
            @Override
            public void onFinish(String json) {
                // Parse errors and null or index failures are caught and only printed, so a bad
                // response leaves the sections hidden with no message to the user.
                try {
                    Type type = new TypeToken<ResponseBean<OrderDetailedBean>>() {
                    }.getType();
                    ResponseBean<OrderDetailedBean> rBean = new Gson().fromJson(json, type);
                    if ("0000".equals(rBean.getCode())) {
                        // detailedBean is set only here. goToPay and deleteOrder do nothing until
                        // this response has arrived.
                        if(rBean.getDetailInfo() != null){
                            // flashView works from its argument, so it can run before detailedBean
                            // is assigned.
                            flashView(rBean.getDetailInfo());
                            detailedBean = rBean.getDetailInfo();
                            // get(0) requires at least one goods line. An empty list throws after
                            // flashView has already run, and the catch swallows it. Recipient
                            // name, contact and address appear only when the first line's trade
                            // status is 4.
                            if("4".equals(String.valueOf(detailedBean.getGoodsDetail().get(0).getTradestatus()))){
                                tv_name.setText("姓名: " + detailedBean.getGoodsDetail().get(0).getAcceptname());
                                tv_phone.setText("联系方式: " + detailedBean.getGoodsDetail().get(0).getContact());
                                tv_adrrs.setText("地址: " + detailedBean.getGoodsDetail().get(0).getAddress());
                                tv_name.setVisibility(View.VISIBLE);
                                tv_phone.setVisibility(View.VISIBLE);
                                tv_adrrs.setVisibility(View.VISIBLE);
                            }
                            // Only the first goods line decides the final status text.
                            int tradeStatus = detailedBean.getGoodsDetail().get(0).getTradestatus();
                            if(tradeStatus == 1){
                                statusTV.setText("等待支付");
                            }else if(tradeStatus == 2){
                                statusTV.setText("交易失败");
                            }else {
                                statusTV.setText("交易成功");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.post("Order", "Order", map);
    }

    private void flashView(OrderDetailedBean bean) {
        // One animation instance slides both tag1 and tag2 down from 200 px above over 500 ms.
        Animation animation = new TranslateAnimation(0, 0, -200, 0);
        animation.setDuration(500);
        if (bean.getGoodsDetail() != null) {
            int num = 0;
            // Rows are appended to namesLL without clearing it, so flashView is meant to run once
            // per view.
            for (OrderDetailedBean.GoodsDetail gBean : bean.getGoodsDetail()) {
                // Row text is the name, six tabs, then "x" and the count, for example
                // "Tea\t\t\t\t\t\tx2".
                namesLL.addView(addGoodsName(gBean.getGoodsname() + "\t\t\t\t\t\tx" + gBean.getGoodsnum(),gBean.getTradestatus()));
                num += gBean.getGoodsnum();
            }
            // The amount comes from the summary's paymoney, not from the sum of the goods lines.
            money = PriceTool.getHumanityPrice(mBean.getPaymoney());
            priceTV.setText("支付金额 ￥" + PriceTool.getHumanityPrice(mBean.getPaymoney()));
            buyNumTV.setText("共" + num + "件商品");
            rootView.findViewById(R.id.tag1).setAnimation(animation);
            rootView.findViewById(R.id.tag1).setVisibility(View.VISIBLE);
        }
        // The payInfo only gates this section. All four fields shown here come from mBean.
        if (bean.getPayInfo() != null) {
            rootView.findViewById(R.id.tag2).setVisibility(View.VISIBLE);
            createTimeTV.setText(getSBText("下单日期: ",mBean.getCtime()));
            orderIdTV.setText(getSBText("订单编号: ",mBean.getNum()));
            phoneTV.setText(getSBText("客户手机: ",mBean.getPhone()));
            payWayTV.setText(getSBText("支付方式: ",getPayWayStr()));
            rootView.findViewById(R.id.tag2).setAnimation(animation);
            rootView.findViewById(R.id.tag2).setVisibility(View.VISIBLE);
        }
        // The footer section slides up from 200 px below over 400 ms, whether or not goods or
        // payInfo exist.
        Animation animation1 = new TranslateAnimation(0, 0, 200, 0);
        animation1.setDuration(400);
        rootView.findViewById(R.id.tag3).setAnimation(animation1);
        rootView.findViewById(R.id.tag3).setVisibility(View.VISIBLE);
        // The image is shown only for app type 3 with a non-empty payInfo code. The code is loaded
        // as an image URI through Universal Image Loader.
        if(BaseApplication.getAppType() == 3 && bean.getPayInfo() != null && !TextUtils.isEmpty(bean.getPayInfo().getCode()) ){
            ImageLoader.getInstance().displayImage(bean.getPayInfo().getCode(), imageView);
        }else {
            imageView.setVisibility(View.GONE);
        }
    }

    private void goToSignedorder(){
        String clazz = "";
        // The activity class depends on the app type. Type 1 and type 3 use signed-order screens
        // in different packages.
        if(BaseApplication.getAppType() == 1){
            clazz = "xyz.belnenix.cloudpos.activitys.OrderSignedActivity";
        }else if(BaseApplication.getAppType() == 3){
            clazz = "xyz.belnenix.cloudpos.p.activitys.OrderSignedActivity";
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(getActivity().getPackageName(),clazz);
        intent.putExtra("money",money);
        // The summary bean travels under "mBean", alongside the formatted amount under "money".
        intent.putExtra("mBean",mBean);
        startActivity(intent);
    }

    private void goToPay(){
        // Requires detailedBean to be non-null, which the click listener checks. Any goods line
        // whose status is not 2 stops the flow with a toast before anything is launched.
        double totalPrice = 0.0;
        StringBuilder sb = new StringBuilder();
        for (OrderDetailedBean.GoodsDetail bean : detailedBean.getGoodsDetail()) {
            if(bean.getStatus() != 2){
                EToast.show(context, "部分产品已下架，暂不能购买");
                return;
            }
            // Builds "id-count" pairs joined by commas. For ids 7 and 9 with counts 2 and 1, this
            // gives "7-2,9-1" once the trailing comma is removed below.
            sb.append(bean.getGoodsid()).append("-").append(bean.getGoodsnum()).append(",");
            // Sums price times count through PriceTool. toPay only prints this sum, because the
            // purchase total is taken from mBean.getPaymoney().
            totalPrice = PriceTool.add(totalPrice, PriceTool.totalPrice(bean.getGoodsprice(), bean.getGoodsnum()));
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        // With one line, app type 3 opens the merchandise page for that goods item using its id,
        // price and picture. App type 1 goes to toPay, the same as for several lines.
        if (detailedBean.getGoodsDetail().size() == 1){//直接跳转到购物页面
            OrderDetailedBean.GoodsDetail bean = detailedBean.getGoodsDetail().get(0);
            GoodsBean gBean = new GoodsBean();
            gBean.setId(bean.getGoodsid());
            gBean.setGoodsprice(bean.getGoodsprice());
            gBean.setListpic(bean.getListpic());
            Intent intent = new Intent(Intent.ACTION_MAIN);
            if (BaseApplication.getAppType() == 1) {
                toPay(sb.toString(), totalPrice);
            } else if (BaseApplication.getAppType() == 3) {
                String classPath = "xyz.belnenix.cloudpos.p.activitys.MerchandiseDetailActivity";
                intent.setClassName(context, classPath);
                intent.putExtra("bean", gBean);
                startActivity(intent);
            }
        }else {
            toPay(sb.toString(), totalPrice);
        }
    }

    private void deleteOrder() {
        String action;
        // Type 3 sends the goods list with "Ydorderdel". Other types send the order number with
        // "Delorder". Both go to the "Signedorder" module.
        if (BaseApplication.getAppType() == 3) {
            action = "Ydorderdel";
        } else {
            action = "Delorder";
        }
        Map<String, String> map = new HashMap<>();
        if (BaseApplication.getAppType() == 3) {
            if (detailedBean == null) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (OrderDetailedBean.GoodsDetail bean : detailedBean.getGoodsDetail()) {
                sb.append(bean.getGoodsid()).append("-").append(bean.getGoodsnum()).append(",");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            map.put("goods", sb.toString());
        } else {
            map.put("num", mBean.getNum());
        }
        new PosRequest() {
            @Override
            public void onFinish(String result) {
                try {
                    // Only the code and message are read, so the raw ResponseBean type is used.
                    Type type = new TypeToken<ResponseBean>() {
                    }.getType();
                    ResponseBean rBean = new Gson().fromJson(result, type);
                    // On "0000", RESULT_OK is set for whichever activity started this one for a
                    // result, and the activity then closes. Any other code shows the server's
                    // message.
                    if (rBean.getCode().equals("0000")) {
                        EToast.show(context, "删除成功");
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        EToast.show(context, rBean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.post("Signedorder", action, map);
    }

    private TextView addGoodsName(String name,int tradestatus) {
        // Builds one 14sp goods row for namesLL.
        UITextView tv = new UITextView(context);
        tv.setText(name);
        tv.setTextSize(14);
        return tv;
    }

    /**
     * Opens the OrderDetailsActivity in the xyz.belnenix.cloudpos.activitys package for every app
     * type. It passes the goods string, the summary's paymoney, order type 1 and the order number
     * as the serial number.
     */
    private void toPay(String goods, double totalPrice) {
        System.out.println(totalPrice);
        ToBuyBean tb = new ToBuyBean();
        tb.setGoods(goods);
        tb.setTotalPrice(mBean.getPaymoney());
        // BaseApplication.getMember() must be non-null here, because the shop name and id are read
        // from it.
        tb.setShopName(BaseApplication.getMember().getShopname());
        tb.setShopId(BaseApplication.getMember().getShopid());
        tb.setOrderType(1);
        tb.setOrderSerialnumber(String.valueOf(mBean.getNum()));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(context.getPackageName(), "xyz.belnenix.cloudpos.activitys.OrderDetailsActivity");
        intent.putExtra("bean", tb);
        startActivity(intent);
    }
}
