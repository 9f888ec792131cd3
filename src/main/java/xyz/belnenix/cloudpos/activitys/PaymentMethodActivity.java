/*
 * Lets the cashier settle a cart either in cash or by card through an external mPOS payment app.
 * The cart, the amount in yuan, the coupon user id and the service fee all come from the launching
 * intent. The card path runs getOrderIDByShopping, then analyseOrderJson, which stores the signed
 * order in mBean, then toPay, which starts the external app. The result comes back through
 * onActivityResult to posPayBack, then analysePosPayJson, which ends in onPaySuccess or onPayFail.
 * The cash path runs showDlog, then buyWithCash, then showDlogs. isPhoneOrder switches every
 * server request to its "Ecp" variant.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.OrderBean;
import xyz.belnenix.cloudpos.fragments.PhoneOrderFragment;
import xyz.belnenix.cloudpos.pub.beans.OrderPorderListBean;
import xyz.belnenix.cloudpos.pub.beans.ToBuyBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.ActManage;
import xyz.belnenix.cloudposlib.util.Constant;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.UIAlert;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;
import xyz.belnenix.fwlib.util.AppUtil;

public class PaymentMethodActivity extends BaseActivity {
    /**
     * Signed order returned by the server. It stays null until analyseOrderJson succeeds, and
     * toPay and onPaySuccess dereference it, so neither may run before a successful order request.
     */
    private OrderBean mBean;
    private ToBuyBean buyBean;
    /**
     * Amount in yuan as text, for example "12.34". initView rewrites it to "0" when it parses to
     * zero, and both request paths convert it to fen before sending.
     */
    private String payMoney;
    private String uid;
    private ZProgressHUD zpHUD;
    private final String mPageName = "Y_POS_PAY_VIEW";
    /**
     * Request code for the external payment app; onActivityResult ignores any other code.
     */
    private static final int REQ_PAY = 18;
    public static final String KEY_ISFROM = "key_isFrom";
    /**
     * True only when the launching intent's KEY_ISFROM extra equals "phone_order". It selects the
     * cashEcp and payPosmEcp actions with an ecp_ext field instead of the Cash and Payposm actions
     * with servicefee.
     */
    private boolean isPhoneOrder = false;
    /**
     * Sent only on the non-phone-order paths. It defaults to 0 when the intent has no "servicefee"
     * extra.
     */
    private double servicefee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Registered in ActManage so that ActManage.deleteAll, called after payment and on the
        // default click branch, also closes this screen.
        ActManage.add(getClass().getName(), this);
        ActAllManage.add(getClass().getName(), this);
        setContentView(R.layout.activity_payment_method);
        // The KEY_ISFROM extra and the "bean" extra are dereferenced right away, so the launching
        // intent has to supply both.
        isPhoneOrder = getIntent().getStringExtra(KEY_ISFROM).equals("phone_order");
        buyBean = (ToBuyBean) getIntent().getSerializableExtra("bean");
        // The cart's shop id is replaced with the logged-in member's shop before any request reads
        // it.
        buyBean.setShopId(BaseApplication.getMember().getShopid());
        payMoney = getIntent().getStringExtra("payMoney");
        uid = getIntent().getStringExtra("uid");
        servicefee = getIntent().getDoubleExtra("servicefee", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
        return "支付订单";
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void initView() {
        // parseDouble throws if payMoney is missing or not numeric. A zero amount such as "0.00"
        // becomes "0", and the card-payment row is disabled, so only cash remains.
        if (Double.parseDouble(payMoney) == 0) {
            payMoney = "0";
            ((RelativeLayout) findViewById(R.id.mpos_pay)).setEnabled(false);
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mpos_pay:
                getOrderIDByShopping();
                break;
            case R.id.buy_with_cash:
                showDlog();
                break;
            // Any other clicked view id closes every activity registered in ActManage, including
            // this one.
            default:
                ActManage.deleteAll();
                break;
        }
    }

    /**
     * Posts a cash sale and does nothing if the cart or amount is missing. The amount goes out in
     * fen under "paymoneys". Optional fields are added only when present: "num" for a non-empty
     * serial number and "coulogid" for a coupon id above 0. A "0000" reply leads to showDlogs; any
     * other code shows the server message.
     */
    private void buyWithCash() {
        if (buyBean != null && payMoney != null) {
            Map<String, String> map = new HashMap<String, String>();
            String act;
            if (isPhoneOrder) {
                act = "cashEcp";
                map.put("ecp_ext", buyBean.getEcpExt());
            } else {
                act = "Cash";
                // The fee is sent as Java prints a double, so 2.5 becomes "2.5" and the default
                // becomes "0.0".
                map.put("servicefee", "" + servicefee);
            }
            map.put("goods", buyBean.getGoods());
            // The cash path sends the cart's phone number, while the card path sends the member's
            // phone number.
            map.put("phone", buyBean.getPhone());
            if (!TextUtils.isEmpty(buyBean.getOrderSerialnumber())) {
                map.put("num", buyBean.getOrderSerialnumber());
            }
            map.put("paymoneys", getRelPic(payMoney));
            map.put("shopid", buyBean.getShopId());
            map.put("couloguid", uid);
            if (buyBean.getCouponID() > 0) {
                map.put("coulogid", String.valueOf(buyBean.getCouponID()));
            }
            final ZProgressHUD progressHud = new ZProgressHUD(context);
            progressHud.setMessage("支付中 ...");
            progressHud.show();
            new PosRequest() {
                @Override
                public void onFinish(String s) {
                    try {
                        // The HUD is dismissed before parsing, so it also closes when the reply is
                        // malformed.
                        progressHud.dismiss();
                        Type type = new TypeToken<ResponseBean>() {
                        }.getType();
                        ResponseBean rBean = new Gson().fromJson(s, type);
                        // "0000" is the success code checked by every request in this class.
                        if ("0000".equals(rBean.getCode())) {
                            showDlogs();
                        } else {
                            EToast.show(context, rBean.getMessage());
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        EToast.show(context, "服务器错误");
                    }
                }
            }.post(Constant.BASE_HTTPS_URL, "Cash", act, map);
        }
    }

    //元转分
    private String getRelPic(String opic) {
        // Rounded to the nearest fen: "0.53" gives 53.
        return String.valueOf(Math.round(Double.parseDouble(opic) * 100));
    }

    /**
     * Asks the cashier to confirm that the cash was received, showing the amount in yuan. Only the
     * confirm button calls buyWithCash; cancel just closes the dialog.
     */
    private void showDlog() {
        UIAlert.Builder alert = new UIAlert.Builder(context);
        alert.setTitle("客户已支付现金");
        alert.setMessage(payMoney + "元");
        alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                buyWithCash();
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    /**
     * Runs after a successful cash payment. It first posts "IndexPage1Fragment_refresh" on the
     * default EventBus so that subscribers reload. Both buttons then set RESULT_OK and finish this
     * screen after starting the next one.
     */
    private void showDlogs() {
        EventBus.getDefault().post("IndexPage1Fragment_refresh");
        UIAlert.Builder alert = new UIAlert.Builder(context);
        alert.setTitle("提示");
        alert.setMessage("支付完成");
        // "Continue shopping" opens IndexActivity.
        alert.setNegativeButton("继续购买", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(PaymentMethodActivity.this, IndexActivity.class);
                startActivity(intent);
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
        alert.setPositiveButton("查看订单", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                // For a phone order, "View order" opens GeneralSubActivity with PhoneOrderFragment
                // as its content, marked as coming from payment. Otherwise it opens
                // OrderTrueActivity.
                if (isPhoneOrder) {
                    intent = new Intent(context, GeneralSubActivity.class);
                    intent.putExtra("key_title", getString(R.string.title_phone_order));
                    intent.putExtra("key_class", PhoneOrderFragment.class.getName());
                    intent.putExtra("key_from", "payment");
                } else {
                    intent = new Intent(PaymentMethodActivity.this, OrderTrueActivity.class);
                }
                startActivity(intent);
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
        alert.create().show();
    }

    /**
     * Only the REQ_PAY result is handled. A null result intent counts as a failed payment, and the
     * result code is not examined.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_PAY) {
            if (data != null) {
                posPayBack(data);
            } else {
                onPayFail();
                EToast.show(this, "支付失败!");
            }
        }
    }

    /**
     * First step of the card path. It asks the server ("PaySign" with Payposm or payPosmEcp) to
     * create and sign an order, and analyseOrderJson handles the reply. The HUD cannot be
     * cancelled, so the user waits for the answer. The trade type, device type and currency code
     * are fixed values.
     */
    private void getOrderIDByShopping() {
        if (buyBean != null && payMoney != null) {
            // Same conversion as getRelPic: yuan to fen, rounded. For example, 3.2 becomes 320.
            final long payM = Math.round(Double.parseDouble(payMoney) * 100);
            final ZProgressHUD pHUD = new ZProgressHUD(context);
            pHUD.setCancelable(false);
            pHUD.setMessage("生成订单 ...");
            pHUD.show();
            Map<String, String> map = new HashMap<>();
            String act;
            if (isPhoneOrder) {
                act = "payPosmEcp";
                map.put("ecp_ext", buyBean.getEcpExt());
            } else {
                act = "Payposm";
                map.put("servicefee", "" + servicefee);
                // "type" is sent only for ordinary sales, not for phone orders.
                map.put("type", "1");
            }
            map.put("goods", buyBean.getGoods());
            // A coupon id of 0 or less means no coupon, and the field is omitted.
            if (buyBean.getCouponID() > 0) {
                map.put("coulogid", String.valueOf(buyBean.getCouponID()));
            }
            // The amount is sent in fen, for example "12.34" becomes "1234".
            map.put("paymoney", String.valueOf(payM));
            map.put("shopname", BaseApplication.getMember().getShopname());
            map.put("shopid", BaseApplication.getMember().getShopid());
            // The phone number here is the logged-in member's, not the cart's.
            map.put("phone", BaseApplication.getMember().getPhone());
            if (!TextUtils.isEmpty(buyBean.getOrderSerialnumber())) {
                map.put("num", buyBean.getOrderSerialnumber());
            }
            map.put("transType", "1021"); // 交易类型
            map.put("devicetype", "2"); // 设备类型
            map.put("currency", "156"); // 货币类型
            map.put("couloguid", uid);
            new PosRequest() {
                @Override
                public void onFinish(String s) {
                    analyseOrderJson(pHUD, s);
                }
            }.post(Constant.BASE_HTTPS_URL, "PaySign", act, map);
        }
    }

    /**
     * On success the signed order is kept in mBean, which toPay, onPaySuccess and the confirmation
     * step all read. Parse errors are logged and reported to the user.
     */
    private void analyseOrderJson(ZProgressHUD pHUD, String s) {
        // The HUD is dismissed first, so it closes even if parsing throws.
        pHUD.dismiss();
        try {
            Type type = new TypeToken<ResponseBean<OrderBean>>() {
            }.getType();
            ResponseBean<OrderBean> rBean = new Gson().fromJson(s, type);
            if ("0000".equals(rBean.getCode())) {
                // mBean must be stored before toPay, which builds the payment request from it.
                mBean = rBean.getDetailInfo();
                toPay();
            } else {
                EToast.show(context, rBean.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            EToast.show(context, "服务器错误");
        }
    }

    /**
     * Hands the signed order to the external payment app. If that app is not installed, only a
     * warning is shown. RESULT_OK is then set only when the cart has no order serial number.
     * Otherwise it starts an explicit component and waits for the REQ_PAY result in
     * onActivityResult.
     */
    private void toPay() {
        if (!AppUtil.isInstall(this, "com.ccb.mpos")) {
            EToast.show(this, getString(R.string.pos_package_alarm));
            if (TextUtils.isEmpty(buyBean.getOrderSerialnumber())) {
                setResult(RESULT_OK);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName comp = new ComponentName("com.ccb.mpos",
                    "com.ccb.mpos.activity.expose.ExposeActivity");
            intent.setComponent(comp);
            Bundle bundle = new Bundle();
            // This app's package name is sent as appIdentifier. posPayBack reads it back from the
            // result and forwards it to the server.
            bundle.putString("appIdentifier", AppUtil.getPkgName(this));
            bundle.putString("transType", mBean.getTransType());
            bundle.putString("mechantName", mBean.getMechantName());
            bundle.putString("orderNo", mBean.getOrderNo());
            // The phone number comes from the logged-in member, like the "phone" field of the
            // order request.
            bundle.putString("tel", MyApplication.getMember().getPhone());
            bundle.putString("currencyCode", mBean.getCurrencyCode());
            // The amount is cast to int, so any fractional part is dropped: 320.0 becomes "320".
            bundle.putString("amount", String.valueOf((int) mBean.getAmount()));
            bundle.putString("randomNum", mBean.getRandomNum());
            bundle.putString("signData", mBean.getSignData());
            intent.putExtras(bundle);
            startActivityForResult(intent, REQ_PAY);
        }
    }

    /**
     * Reads the external app's reply and forwards the transaction and e-voucher fields to the
     * server ("PaySign" with "Ypay"). analysePosPayJson then decides the outcome.
     */
    private void posPayBack(Intent data) {
        String appIdentifier = data.getStringExtra("appIdentifier");
        String orderNo = data.getStringExtra("orderNo");
        String transType = data.getStringExtra("transType");
        String respCode = data.getStringExtra("respCode");
        String respMsg = data.getStringExtra("respMsg");
        data.getStringExtra("tel");
        String randomNum = data.getStringExtra("randomNum");
        data.getStringExtra("signData");
        @SuppressWarnings("unchecked")
        HashMap<String, String> eleVoucher = (HashMap<String, String>) data.getSerializableExtra("eleVoucher");
        // Only respCode "1" counts as failure here. Any other code, including a missing one, goes
        // on to read the voucher map, which must then be present.
        if ("1".equals(respCode)) {
            onPayFail();
            EToast.show(this, "支付失败！");
        } else {
            String mechantName = eleVoucher.get("mechantName");
            String pmobile = eleVoucher.get("pmobile");
            String cmd = eleVoucher.get("cmd");
            String trantime = eleVoucher.get("trantime");
            String trandate = eleVoucher.get("trandate");
            String voucher = eleVoucher.get("voucher");
            String batchno = eleVoucher.get("batchno");
            String userimg = eleVoucher.get("userimg");
            String trace = eleVoucher.get("trace");
            String retrefno = eleVoucher.get("retrefno");
            String tid = eleVoucher.get("tid");
            String bankcardnum = eleVoucher.get("bankcardnum");
            String mername = eleVoucher.get("mername");
            String merid = eleVoucher.get("merid");
            final ZProgressHUD pHUD = new ZProgressHUD(context);
            pHUD.setCancelable(false);
            pHUD.setMessage("正在支付 ...");
            pHUD.show();
            Map<String, String> map = new HashMap<>();
            map.put("appidentifier", appIdentifier);
            // The order number echoed by the payment app is sent back as "num", the same key the
            // order request used.
            map.put("num", orderNo);
            map.put("randnum", randomNum);
            map.put("pmobile", pmobile);
            map.put("respmsg", respMsg);
            map.put("trandate", trandate);
            map.put("transType", transType);
            map.put("voucher", voucher);
            map.put("batchno", batchno);
            map.put("trace", trace);
            map.put("retrefno", retrefno);
            map.put("trantime", trantime);
            map.put("tid", tid);
            map.put("userimg", userimg);
            map.put("respcode", respCode);
            map.put("bankcardnum", bankcardnum);
            map.put("mername", mername);
            map.put("merid", merid);
            new PosRequest() {
                @Override
                public void onFinish(String s) {
                    analysePosPayJson(pHUD, s);
                }
            }.post(Constant.BASE_HTTPS_URL, "PaySign", "Ypay", map);
        }
    }

    /**
     * Final step of the card path. A "0000" reply sets RESULT_OK, runs onPaySuccess, shows a toast
     * and posts the index refresh event. Any other code, or any exception while parsing, ends in
     * onPayFail.
     */
    private void analysePosPayJson(ZProgressHUD pHUD, String s) {
        pHUD.dismiss();
        try {
            ResponseBean rBean = new Gson().fromJson(s, ResponseBean.class);
            if ("0000".equals(rBean.getCode())) {
                setResult(RESULT_OK);
                onPaySuccess();
                EToast.show(context, "支付成功！");
                EventBus.getDefault().post("IndexPage1Fragment_refresh");
            } else {
                onPayFail();
                EToast.show(context, "支付失败！");
            }
        } catch (Exception e) {
            e.printStackTrace();
            onPayFail();
            EToast.show(context, "服务器错误");
        }
    }

    /**
     * Builds a summary from mBean, with its order number and amount, and opens
     * OrderSignedActivity. The amount goes both as display text through PriceTool.getHumanityPrice
     * and as the bean. It then posts "_refresh" and closes every ActManage activity, this one
     * included.
     */
    private void onPaySuccess() {
        OrderPorderListBean orderPorderListBean = new OrderPorderListBean();
        orderPorderListBean.setNum(mBean.getOrderNo());
        orderPorderListBean.setPaymoney(mBean.getAmount());
        Intent intent = new Intent(this, OrderSignedActivity.class);
        intent.putExtra("money", PriceTool.getHumanityPrice(orderPorderListBean.getPaymoney()));
        intent.putExtra("mBean", orderPorderListBean);
        startActivity(intent);
        EventBus.getDefault().post("_refresh");
        ActManage.deleteAll();
    }

    /**
     * Sets the same RESULT_OK as the success path, then closes every activity registered in
     * ActManage.
     */
    private void onPayFail() {
        setResult(RESULT_OK);
        ActManage.deleteAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-level analytics: onPageStart here and onPageEnd in onPause bracket the time spent
        // on this screen under mPageName.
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
