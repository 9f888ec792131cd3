/*
 * Shows one order from the order list. The list-row bean passed in the intent fills the status,
 * button and price fields at once. An Order request then fetches the goods and delivery details
 * and fills the rest. The same reply is parsed twice: into detailedBean for paying and deleting,
 * and into printBean for the print screen. flashView also builds the share text and the formatted
 * money that the signed-order screen receives. Until that reply succeeds, detailedBean, printBean
 * and money stay null, and a successful delete or pay finishes this screen with a result for its
 * caller.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.OrderDetailsBean;
import xyz.belnenix.cloudpos.myprinter.WorkService;
import xyz.belnenix.cloudpos.pub.beans.OrderDetailedBean;
import xyz.belnenix.cloudpos.pub.beans.OrderPorderListBean;
import xyz.belnenix.cloudpos.pub.beans.ToBuyBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.ActManage;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.UIAlert;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;

public class OrderManageDetailsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout namesLL;// 添加商品名称的容器


    private TextView createTimeTV,orderIdTV,phoneTV,priceTV,buyNumTV;
    private TextView payWayTV;// 支付方式
    private TextView tv_adrrs, tv_name, tv_phone, tradestatusTV; //配送信息
    /**
     * Request code for the pay screen; onActivityResult only reacts to results that carry it.
     */
    private final int TO_PAY = 17;

    /**
     * Page name reported to Umeng, started in onResume and ended in onPause so the two calls stay
     * paired.
     */
    private final String mPageName = "Y_ORDER_DETAIL_VIEW";

    /**
     * Row bean from the caller's intent; the price, prepay, pay way, number, time and phone shown
     * here come from it rather than from the detail reply.
     */
    private OrderPorderListBean mBean;

    private RelativeLayout sendInfoRL; //配送/地址/支付方式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before anything else because initView, getOrderContent and the click handlers all
        // dereference mBean.
        mBean = (OrderPorderListBean) getIntent().getSerializableExtra(
                "bean");
        ActManage.add(this.getClass().getName(), this);
        ActAllManage.add(this.getClass().getName(), this);
        this.setContentView(R.layout.activity_order_manage_details);
        super.onCreate(savedInstanceState);
        // Runs after the layout is set, since its reply writes into the view fields that findView
        // assigns.
        getOrderContent();
    }

    @Override
    protected String setTitle() {
        return "订单详情";
    }

    @Override
    protected void findView() {
        ImageView shareIV = (ImageView)findViewById(R.id.share_button);
        shareIV.setImageResource(R.drawable.menu_share_bg);
        statusTV = (TextView) findViewById(R.id.status_tv);
        priceTV = (TextView) findViewById(R.id.price_tv);
        createTimeTV = (TextView) findViewById(R.id.create_time_tv);
        orderIdTV = (TextView) findViewById(R.id.order_id_tv);
        phoneTV = (TextView) findViewById(R.id.mobile_phone_tv);
        payWayTV = (TextView) findViewById(R.id.to_pay);
        namesLL = (LinearLayout) findViewById(R.id.name_ll);
        buyNumTV = (TextView) findViewById(R.id.buy_num);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tradestatusTV = (TextView) findViewById(R.id.tv_tradestatus);
        tv_adrrs = (TextView) findViewById(R.id.tv_adrrs);
        sendInfoRL = (RelativeLayout) findViewById(R.id.rl_send_info);

    }

    @Override
    protected void initView() {
        // Shows the list-row status at once; the reply later replaces it with the status of its
        // first goods item.
        statusTV.setText(getStatusTV(mBean.getTradestatus()));
        // Both detail blocks start hidden, and flashView reveals them with a slide-in once data
        // exists.
        this.findViewById(R.id.tag1).setVisibility(View.GONE);

        this.findViewById(R.id.tag2).setVisibility(View.GONE);

        Button quickBtn = (Button) this.findViewById(R.id.quick_buy);
        // Status 3 (paid) relabels the button in blue, and the click handler then opens the
        // signed-order screen instead of paying.
        if (mBean.getTradestatus() == 3) {
            quickBtn = (Button) this.findViewById(R.id.quick_buy);
            quickBtn.setBackgroundResource(R.color.common_blue);
            quickBtn.setText("交易提示单");
        }
        // Pay way 4 is cash in getPayWayStr; for it the button is hidden whatever the status.
        if (mBean.getPayway() == 4) {
            quickBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        findViewById(R.id.quick_buy).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mBean.getTradestatus() == 3) {
                            goToSignedorder();
                        } else if (detailedBean != null) {
                            // goToPay reads detailedBean, which is only set after a successful
                            // detail response. A click before that does nothing.
                            goToPay();
                        }
                    }
                });
        this.findViewById(R.id.delete_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion only runs after the user confirms in this dialog.
                        UIAlert.Builder alert = new UIAlert.Builder(context);
                        alert.setTitle("提示");
                        alert.setMessage("您确定要删除这个订单吗?");
                        alert.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface,
                                                        int i) {
                                        dialogInterface.dismiss();
                                        deleteOrder();
                                    }
                                });
                        alert.setNegativeButton("取消", null);
                        alert.create().show();
                    }
                });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_button:
                // The print service is started only when its static worker thread is absent, so it
                // is not started again from here.
                if (WorkService.workThread == null) {
                    Intent intent = new Intent(this, WorkService.class);
                    startService(intent);
                }

                MobclickAgent.onEvent(context, "Print");
                Intent intent = new Intent(this, SearchBTActivity.class);
                // printBean is null until the detail reply has been parsed, so a print opened
                // earlier passes a null extra.
                intent.putExtra("bean", printBean);
                startActivity(intent);

                break;
            case R.id.share_button:
                MobclickAgent.onEvent(context, "Ordershare");
                // The share SDK is initialised on each share; shareContent holds only the greeting
                // until flashView has appended the order text.
                ShareSDK.initSDK(context);
                OnekeyShare oks = new OnekeyShare();
                oks.setText(shareContent);
                oks.show(context);
                break;
            default:
                break;
        }
    }

    private OrderDetailedBean detailedBean;
    /** The same reply in the shape the print screen reads. */
    private OrderDetailsBean printBean;
    private TextView statusTV;

    /**
     * Maps a trade status code to its label: 0 to 3 have their own text, and any other value, such
     * as 4 or -1, falls to the last label.
     */
    private String getStatusTV(int key) {
        String text;
        if (key == 0) {
            text = ("预定订单");
        } else if (key == 1) {
            text = ("等待付款");
        
        } else if (key == 2) {
            text = ("支付失败");
        
        } else if (key == 3) {
            text = ("支付成功");
        } else {
            text = ("预订成功");
        }
        return text;
    }

    /**
     * Maps mBean's pay way codes 1 to 4 to a name; any other code keeps the unknown label.
     */
    private String getPayWayStr() {
        String payway = "未知";
        if (mBean.getPayway() == 1) {
            payway = "MPos";
        } else if (mBean.getPayway() == 2) {
            payway = "支付宝";
        } else if (mBean.getPayway() == 4) {
            payway = "现金支付";
        } else if (mBean.getPayway() == 3) {
            payway = "银联";
        }
        return payway;
    }

    /**
     * Joins a label and a value, painting the label black and shrinking the value to 90%. For the
     * 6-character date label, the colour covers [0, 6) and the size span covers [6, 6 + value
     * length). Both arguments must be non-null, because their lengths are read.
     */
    private SpannableString getSBText(String one, String two) {
        SpannableString msp = new SpannableString(one + two);
        msp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, one.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new RelativeSizeSpan(.9f), one.length(), one.length()
                + two.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return msp;
    }

    private void getOrderContent() {
        final ZProgressHUD pHUD = new ZProgressHUD(context);
        pHUD.show();
        Map<String, String> map = new HashMap<String, String>();
        // pid is the list row's id; shopid comes from the logged-in member.
        map.put("pid", mBean.getId());
        map.put("shopid", MyApplication.getMember().getShopid());
        new PosRequest() {
            @Override
            public void onFinish(String response) {
                // The HUD is closed before parsing, so it goes away even when the reply fails to
                // parse.
                if (pHUD != null && pHUD.isShowing()) {
                    pHUD.dismiss();
                }
                try {
                    Type type = new TypeToken<ResponseBean<OrderDetailedBean>>() {
                    }.getType();
                    ResponseBean<OrderDetailedBean> rBean = new Gson().fromJson(
                            response, type);
                    // Only code 0000 counts as success; a null code also lands in the else branch,
                    // because the literal is the receiver.
                    if ("0000".equals(rBean.getCode())) {
                        if (rBean.getDetailInfo() != null) {
                            // flashView gets the bean directly, so it does not depend on
                            // detailedBean, which is set on the next line.
                            flashView(rBean.getDetailInfo());
                            detailedBean = rBean.getDetailInfo();
                            // A second parse of the same text yields the print-screen shape
                            // without converting between the two bean types.
                            printBean = new Gson().<ResponseBean<OrderDetailsBean>>fromJson(response,
                                    new TypeToken<ResponseBean<OrderDetailsBean>>() {}.getType()).getDetailInfo();
                            // Delivery data is taken from the first goods item only; an empty list
                            // throws here, and the catch below drops the rest of this update.
                            OrderDetailedBean.GoodsDetail goodsDetail = detailedBean.getGoodsDetail().get(0);
                            if (!TextUtils.isEmpty(goodsDetail.getAcceptname())) { //收货方式/地址/支付状态
                                sendInfoRL.setVisibility(View.VISIBLE);
                            }
                            if (detailedBean.getPayInfo().getTransport() > 0) {
                                // Transport codes are 1-based: transport 1 shows entry 0 of
                                // str_tradestatus, and 2 shows entry 1.
                                tradestatusTV.setText("配送方式: " + getResources().getStringArray(R.array.str_tradestatus)[detailedBean.getPayInfo().getTransport() - 1]);
                            }
                            tv_name.setText("姓名: " + goodsDetail.getAcceptname());
                            tv_phone.setText("联系方式: " + goodsDetail.getContact());
                            tv_adrrs.setText("地址: " + goodsDetail.getAddress());
                            int tradestatus;
                            // The status from the reply's first item replaces the list-row status
                            // set in initView.
                            tradestatus = goodsDetail.getTradestatus();
                            statusTV.setText(getStatusTV(tradestatus));
                        }

                    } else {

                        // A failed reply disables the quick button, so neither paying nor the
                        // signed-order screen can be reached from it.
                        findViewById(R.id.quick_buy).setEnabled(false);
                    }


                } catch (Exception e) {
                    // Parse errors, a null reply bean and bad data in flashView all end here; the
                    // screen keeps whatever was filled before the failure.
                    e.printStackTrace();
                }
            }

        }.post("Order", "Order", map);

    }

    /**
     * Formatted pay money set by flashView and passed to the signed-order screen; null until then.
     */
    private String money;

    private void flashView(OrderDetailedBean bean) {
        // The two upper blocks slide up 100 pixels over 500 ms, while tag3 below uses its own
        // slide of 200 pixels over 400 ms.
        Animation animation = new TranslateAnimation(0, 0, 100, 0);
        animation.setDuration(500);
        if (bean.getGoodsDetail() != null) {
            // Appends to the greeting, so the share text grows once per successful reply.
            shareContent = shareContent +
                    "您在" + MyApplication.getMember().getShopname() + "的订单编号" + bean.getPayInfo().getNum() + ", ";
            int num = 0;
            for (OrderDetailedBean.GoodsDetail gBean : bean.getGoodsDetail()) {
                // Each goods item adds a row and its count, so items of 2 and 3 give num 5 in the
                // total-count line.
                namesLL.addView(addGoodsName(gBean));
                num += gBean.getGoodsnum();
                shareContent = shareContent + gBean.getGoodsname() + "x" + gBean.getGoodsnum() + (", 共" + PriceTool.getHumanityPrice(gBean.getSunmprice()) + "元\t");
            }
            shareContent = shareContent + ", 下单时间" +  bean.getPayInfo().getCtime() + "。";
            money = PriceTool.getHumanityPrice(mBean.getPaymoney());
            double prepay;
            // An empty prepay means no deposit; a non-numeric one throws NumberFormatException,
            // which the catch in getOrderContent absorbs.
            if (TextUtils.isEmpty(mBean.getPrepay())) {
                prepay = 0;
            } else {
                prepay = Double.parseDouble(mBean.getPrepay());
            }

            // Status 4 shows the deposit and the amount still owed: with paymoney 100 and prepay
            // 30, the second figure is 100 - 30 = 70 before formatting.
            if (mBean.getTradestatus() == 4) {
                priceTV.setText("已付订金￥" + PriceTool.getHumanityPrice(prepay) + "\n\n还需支付￥" + PriceTool.getHumanityPrice(mBean.getPaymoney() - prepay));
            } else {
                // Other statuses show the same split, labelled as final settlement, only when a
                // deposit exists; otherwise they show the full amount.
                if (prepay > 0) {
                    priceTV.setText("已付订金￥" + PriceTool.getHumanityPrice(prepay) + "\n\n最后结算金额￥" + PriceTool.getHumanityPrice(mBean.getPaymoney() - prepay));
                } else {
                    priceTV.setText("最后结算金额￥" + PriceTool.getHumanityPrice(mBean.getPaymoney()));
                }
            }

            buyNumTV.setText("共" + num + "件商品");
            this.findViewById(R.id.tag1).setAnimation(animation);
            this.findViewById(R.id.tag1).setVisibility(View.VISIBLE);
        }
        // Values here come from mBean, the list row; the reply's pay info only decides whether the
        // block is shown.
        if (bean.getPayInfo() != null) {
            this.findViewById(R.id.tag2).setVisibility(View.VISIBLE);
            createTimeTV.setText(getSBText("下单日期: ", mBean.getCtime()));
            orderIdTV.setText(getSBText("订单编号: ", mBean.getNum()));
            phoneTV.setText(getSBText("客户手机: ", mBean.getPhone()));
            // The pay way line is hidden for any status but 3.
            if (mBean.getTradestatus() == 3) {
                payWayTV.setText(getSBText("支付方式: ", getPayWayStr()));
            } else {
                payWayTV.setVisibility(View.GONE);
            }
            this.findViewById(R.id.tag2).setAnimation(animation);
            this.findViewById(R.id.tag2).setVisibility(View.VISIBLE);
        }
        Animation animation1 = new TranslateAnimation(0, 0, 200, 0);
        animation1.setDuration(400);
        this.findViewById(R.id.tag3).setAnimation(animation1);
        this.findViewById(R.id.tag3).setVisibility(View.VISIBLE);
    }

    /**
     * Passes money and the list-row bean; money is null if the detail reply has not been shown
     * yet.
     */
    private void goToSignedorder() {
        Intent intent = new Intent(this, OrderSignedActivity.class);
        intent.putExtra("money", money);
        intent.putExtra("mBean", mBean);
        startActivity(intent);
    }

    private void goToPay() {
        double totalPrice = 0d;
        StringBuilder sb = new StringBuilder();
        // Builds goodsid-count pairs joined by commas: goods 12 ×2 and goods 7 ×1 give 12-2,7-1
        // once the trailing comma is removed.
        for (OrderDetailedBean.GoodsDetail bean : detailedBean.getGoodsDetail()) {
            sb.append(bean.getGoodsid()).append("-")
                    .append(bean.getGoodsnum()).append(",");
            totalPrice = PriceTool.add(totalPrice,
                    PriceTool.totalPrice(bean.getGoodsprice(),
                            bean.getGoodsnum()));
        }
        // Guarded so an empty goods list yields an empty string instead of deleting at index -1.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        toPay(sb.toString(), totalPrice);
    }

    private void deleteOrder() {
        String action;
        // App type 3 deletes by goods list through Ydorderdel; other types delete by order number
        // through Delorder.
        if (BaseApplication.getAppType() == 3) {
            action = "Ydorderdel";
        } else {
            action = "Delorder";
        }
        Map<String, String> map = new HashMap<String, String>();

        if (BaseApplication.getAppType() == 3) {
            // The goods list comes from the detail reply, so before it arrives a confirmed delete
            // under app type 3 does nothing.
            if (detailedBean == null) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (OrderDetailedBean.GoodsDetail bean : detailedBean
                    .getGoodsDetail()) {
                sb.append(bean.getGoodsid()).append("-")
                        .append(bean.getGoodsnum()).append(",");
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
                    Type type = new TypeToken<ResponseBean>() {
                    }.getType();

                    ResponseBean rBean = new Gson().fromJson(result, type);

                    // Here the code is the receiver, so a missing code throws and is caught below
                    // with no message shown.
                    if (rBean.getCode().equals("0000")) {
                        EToast.show(context, "删除成功");
                        // Result 100 tells the caller the order was deleted, as distinct from
                        // RESULT_OK, which is used after paying.
                        setResult(100);
                        finish();
                    } else {
                        EToast.show(context, rBean.getMessage());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.post("Signedorder", action, map);
    }



    /**
     * Builds one goods row with name, count and picture. RGB_565 uses half the bitmap memory of
     * ARGB_8888, failures show a grey colour, and the 100 ms fade runs only for images loaded from
     * the network, not from the disk or memory cache.
     */
    private View addGoodsName(OrderDetailedBean.GoodsDetail gBean) {
        // 显示图片的配置
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.color.black_gray)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100, true, false, false))
                .cacheOnDisk(true).cacheInMemory(true).build();


        ImageLoader imageLoader = ImageLoader.getInstance();


        // Inflated without a parent; flashView adds it to namesLL.
        View view = View.inflate(context, R.layout.item_order_details, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);

        TextView nameTV = (TextView) view.findViewById(R.id.tv_name);
        TextView numTV = (TextView) view.findViewById(R.id.tv_num);
        nameTV.setText(gBean.getGoodsname());
        numTV.setText("x" + gBean.getGoodsnum());

        // Loading is asynchronous, so the row is returned before the picture arrives.
        imageLoader.displayImage(gBean.getListpic(), imageView, options);
        return view;
    }

    /**
     * Packs the goods string, the order's paymoney as total, the member's shop and the order
     * number into a ToBuyBean with order type 1.
     */
    private void toPay(String goods, double totalPrice) {
        System.out.println(totalPrice);
        ToBuyBean tb = new ToBuyBean();
        tb.setGoods(goods);
        tb.setTotalPrice(mBean.getPaymoney());
        tb.setShopName(BaseApplication.getMember().getShopname());
        tb.setShopId(BaseApplication.getMember().getShopid());
        tb.setOrderType(1);
        tb.setOrderSerialnumber(String.valueOf(mBean.getNum()));
        // The pay screen is started by class name within this package, for result TO_PAY.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(context.getPackageName(),
                "xyz.belnenix.cloudpos.activitys.OrderDetailsActivity");
        intent.putExtra("bean", tb);
        startActivityForResult(intent, TO_PAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful pay passes RESULT_OK up and closes this screen; any other result leaves it
        // open.
        if (resultCode == RESULT_OK && requestCode == TO_PAY) {
            setResult(RESULT_OK);
            finish();

        }
    }

    /**
     * Greeting that starts the share text; flashView appends the order summary to it.
     */
    private String shareContent = "尊敬的用户: ";

    @Override
    protected void onResume() {
        super.onResume();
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
