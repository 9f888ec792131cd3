/*
 * Runs the order confirmation screen for a purchase passed in as a ToBuyBean under the "bean"
 * extra, whose goods are a comma list of "id-count" entries. getData loads the goods from the
 * server, then createGoodsListView builds one row per item with an editable settlement price.
 * Coupons come from a phone lookup or a scanned code through getOrderConfirm, and only one can be
 * checked at a time. Item totals, the coupon, the service fee (a percentage or a fixed amount) and
 * the prepayment all feed refreshView, which rewrites the amount due. goToPay then hands
 * everything to PaymentMethodActivity and closes this screen when payment returns RESULT_OK.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.GoodsListBean;
import xyz.belnenix.cloudpos.beans.OrderConfirmBean;
import xyz.belnenix.cloudpos.beans.OrderListBean;
import xyz.belnenix.cloudpos.pub.beans.ToBuyBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.ActManage;
import xyz.belnenix.cloudposlib.util.AndroidBug5497Workaround;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.UICheckBox;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;
import xyz.belnenix.fwlib.http.result.ResponseResult;
import xyz.belnenix.fwlib.view.MenuButton;

public class OrderDetailsActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a finished
     * payment from a scan result.
     */
    private static final int TO_PAY = 1;
    private static final int TO_SCAN = 2;

    /**
     * Page name reported to MobclickAgent in onResume and onPause.
     */
    private final String mPageName = "Y_ORDER_CONFIRM_VIEW";
    private EditText editQueryET;
    private LinearLayout goodsListLL;
    private TextView totalAmountTV;//总清算费
    private TextView serviceHintTV;//服务费
    /**
     * Service fee mode picker: position 0 treats the fee field as a percentage of the item total,
     * position 1 as a fixed amount.
     */
    private MenuButton servicePriceMB;//服务费
    private EditText servicePriceET;
    private TextView prepayTV;//预支付费用
    private EditText finalClearingAmountET;//收款金额
    private Button payBtn;
    private LinearLayout mGroups;
    /**
     * Labels of the service fee modes, loaded from resources in initView; their index is the value
     * stored in mbPositon.
     */
    private String[] mbArr;
    private TextView usedRedTV;
    /**
     * Uid of the checked coupon, set in refreshView, cleared when the coupon is unchecked and
     * passed to the payment screen.
     */
    private String uid;

    /**
     * The one coupon checkbox currently checked, or null; refreshView finds the coupon by matching
     * this view's id against the coupon ids.
     */
    private CompoundButton oldCheckedView = null; // 记录上次选中的radio
    /**
     * Coupons currently shown as checkboxes; replaced on each successful lookup.
     */
    List<OrderConfirmBean> beane;
    /**
     * Goods rows returned by the server; each holds its unit settlement fee at 100 times the typed
     * price and its row total at the typed scale.
     */
    private List<OrderListBean> bean;
    /**
     * Goods string from the incoming bean, for example "5-2,7-1" for two of item 5 and one of item
     * 7.
     */
    private String initGoods;
    private ToBuyBean mBean;

    private String priceHint;

    /**
     * True when the incoming bean carries an order serial number; the goods request then sends it
     * and the fixed service fee from the server is applied.
     */
    private boolean isOrder = false;
    /**
     * Service fee mode: 0 means percentage, 1 means fixed amount.
     */
    private int mbPositon = 0;


    /**
     * True while a coupon is checked; refreshView uses it to pick the discounted formula.
     */
    private boolean isCheckCunpon = false;
    /**
     * Set when an item is out of stock or the server reports pay_status 0; it keeps the pay button
     * disabled through onResume and failed goToPay calls.
     */
    private boolean isBlocked = false;

    /**
     * 服务费
     */
    private double servicefee = 0;


    /**
     * prepay is at display scale and is subtracted from every total; couponMoney is kept at 100
     * times that scale, like getMoney.
     */
    private double prepay = 0, couponMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers this instance under its class name in both activity registries.
        ActManage.add(this.getClass().getName(), this);
        ActAllManage.add(this.getClass().getName(), this);
        setContentView(R.layout.activity_order_details);

        // The bean and its goods are read before super.onCreate, so they are already set during
        // the base-class setup.
        mBean = (ToBuyBean) getIntent().getSerializableExtra("bean");
        if (mBean.getOrderSerialnumber() != null) {
            isOrder = true;
        }
        initGoods = mBean.getGoods();
        priceHint = getString(R.string.price_out_hint);
        super.onCreate(savedInstanceState);
        //处理键盘顶高全屏时的屏幕异常问题
        AndroidBug5497Workaround.assistActivity(this);
        // Runs after super.onCreate so the progress dialog and the views it fills already exist.
        getData();
    }

    @Override
    protected String setTitle() {
        return "订单确认";
    }

    @Override
    protected void findView() {
        editQueryET = (EditText) findViewById(R.id.edit_query);
        finalClearingAmountET = (EditText) findViewById(R.id.et_final_clearing_amount);
        servicePriceET = (EditText) findViewById(R.id.et_service_price);
        mGroups = (LinearLayout) findViewById(R.id.order_confirms);
        goodsListLL = (LinearLayout) findViewById(R.id.ll_goods_list);
        usedRedTV = (TextView) findViewById(R.id.tv_used_red);
        totalAmountTV = (TextView) findViewById(R.id.tv_total_amount);
        serviceHintTV = (TextView) findViewById(R.id.tv_service_hint);
        prepayTV = (TextView) findViewById(R.id.tv_prepay_right);
        servicePriceMB = (MenuButton) findViewById(R.id.mb_service_price);
        payBtn = (Button) findViewById(R.id.to_pay);
    }

    @Override
    protected void initView() {
        // With no bean there is nothing to confirm, so the screen closes.
        if (mBean == null) {
            EToast.show(context, "服务器错误");
            finish();
        } else {
            mbArr = getResources().getStringArray(R.array.str_mb_service_price);
            servicePriceMB.setData(mbArr);
            // Starts in percentage mode (index 0) until getData switches an existing order to the
            // fixed fee.
            servicePriceMB.setText(mbArr[0]);
            processShoppingCarBean();
            bean = new ArrayList<OrderListBean>();
            // For a booking that already carries a phone number, coupons are fetched at once;
            // isInit keeps an empty result from showing a toast.
            if (mBean.isBook()) {//会议室预定
                if (!TextUtils.isEmpty(mBean.getPhone())) {
                    editQueryET.setText(mBean.getPhone());
                    isInit = true;
                    getOrderConfirm(editQueryET.getText().toString(), "", false);
                }
            }
        }
    }

    /**
     * Adds up the count part of each "id-count" entry, so "5-2,7-1" gives 3. Entries without
     * exactly one dash are skipped, and a non-numeric count throws NumberFormatException.
     */
    private void processShoppingCarBean() {
        int buyNum = 0;
        String[] goods = initGoods.split(",");
        for (String s : goods) {
            String[] goodAndId = s.split("-");
            if (goodAndId != null && goodAndId.length == 2) {
                buyNum += Integer.valueOf(goodAndId[1]);
            }
        }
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
                // Once an 11-digit phone number is entered, the keyboard is hidden and coupons are
                // fetched. Any extra character is deleted, which brings the length back to 11 and
                // runs this watcher again.
                if (s.length() >= 11) {
                    if (s.length() == 11) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // 2 is InputMethodManager.HIDE_NOT_ALWAYS.
                        imm.hideSoftInputFromWindow(editQueryET.getWindowToken(), 2); // 强制隐藏键盘
                        getOrderConfirm(editQueryET.getText().toString(), "", false);


                    } else {
                        s.delete(s.length() - 1, s.length());
                    }
                }
            }
        });


        // Opens the QR scanner; the scanned code comes back in onActivityResult under TO_SCAN and
        // is looked up as a coupon.
        usedRedTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CaptureActivity.class);
                intent.putExtra("key_ishandler", false);
                startActivityForResult(intent, TO_SCAN);
            }
        });


        servicePriceMB.setOnItemClickListener(new MenuButton.OnItemClickListener() {
            @Override
            public void onItemClick(View parent, int position) {
                servicePriceMB.setText(mbArr[position]);
                mbPositon = position;
                // Fixed-amount mode shows the fee as formatted price text; percentage mode shows
                // the bare number and the hint. Any ￥ already in the field is stripped first so it
                // is not doubled.
                if (position == 1) {
                    servicePriceET.setText(String.format(getString(R.string.price_out_hint), servicePriceET.getText().toString().replace("￥", "")));
                    serviceHintTV.setVisibility(View.GONE);
                } else {
                    servicePriceET.setText(servicePriceET.getText().toString().replace("￥", ""));
                    serviceHintTV.setVisibility(View.VISIBLE);
                }
                // Puts the cursor at the end, because setText moves it to the start.
                servicePriceET.setSelection(servicePriceET.getText().toString().length());
                refreshView();
            }
        });

        servicePriceET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edit) {
                // An emptied field is reset to "￥", and that setText runs this watcher again, so
                // recalculation is left to that second pass.
                if (!isInputNull(servicePriceET, edit.toString())) {
                    inputControl(servicePriceET, edit.toString());
                    refreshView();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.to_pay:
                goToPay();
                break;


            default:
                break;
        }
    }

    /**
     * 获取订单确认优惠券数据
     */
    private void getOrderConfirm(String phoneNum, String code, final boolean isScan) {
        // A new lookup drops the coupon picked before (the listener clears it).
        if (oldCheckedView != null) {
            oldCheckedView.setChecked(false);
        }
        if (mGroups != null) {
            // Old checkboxes are removed before the request, so a failed lookup leaves no coupons
            // to pick.
            mGroups.removeAllViews();
        }

        // Collects only the item ids, so "5-2,7-1" becomes "5,7".
        StringBuilder sb = new StringBuilder();
        String[] goods = initGoods.split(",");
        for (String s : goods) {
            String[] goodAndId = s.split("-");
            if (goodAndId != null && goodAndId.length == 2) {
                sb.append(goodAndId[0]).append(",");
            }
        }
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }


        // An empty phone is allowed (the scan path sends ""), but a non-empty one must pass the
        // phone check before any request starts.
        if (!TextUtils.isEmpty(phoneNum) && !xyz.belnenix.cloudposlib.util.Math.isPhoneNumber(phoneNum)) {
            EToast.show(context, "对不起，手机号码不正确");
            return;
        }
        final ZProgressHUD pHUD = new ZProgressHUD(context);
        pHUD.show();
        String act;
        if (isScan) {
            act = "CouponConfirm";
        } else {
            act = "OrderConfirm";
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phoneNum);
        map.put("code", code);
        map.put("shopid", MyApplication.getMember().getShopid());
        map.put("goodsid", sb.toString());


        new PosRequest() {

            @Override
            public void onFinish(String s) {
                pHUD.dismiss();


                try {
                    if (isScan) {
                        Type type = new TypeToken<ResponseResult<OrderConfirmBean>>() {
                        }.getType();
                        ResponseResult<OrderConfirmBean> bean = new Gson().fromJson(s, type);
                        if ("0000".equals(bean.getCode())) {

                            if (beane == null) {
                                beane = new ArrayList<OrderConfirmBean>();
                            } else {
                                beane.clear();
                            }

                            // Clearing the phone field runs its watcher with length 0, which does
                            // nothing.
                            editQueryET.setText("");
                            beane.add(bean.getDetailInfo());
                            setOrderConfirmRadio(beane);
                        } else if ("9998".equals(bean.getCode())) {
                            EToast.show(context, "暂无优惠券");
                        } else {
                            EToast.show(context, bean.getMessage());
                        }
                    } else {
                        Type type = new TypeToken<ResponseResult<List<OrderConfirmBean>>>() {
                        }.getType();
                        ResponseResult<List<OrderConfirmBean>> bean = new Gson().fromJson(s, type);
                        if ("0000".equals(bean.getCode())) {
                            if (beane == null) {
                                beane = new ArrayList<OrderConfirmBean>();
                            } else {
                                beane.clear();
                            }
                            // Replaces the list with the reply's own list, so refreshView matches
                            // ids against exactly what is shown.
                            beane = bean.getDetailInfo();
                            setOrderConfirmRadio(bean.getDetailInfo());
                        } else if ("9998".equals(bean.getCode())) {

                            /**
                             * 当前选定购买的商品 没有 可以使用的优惠券
                             */
                            if (!isInit) {
                                EToast.show(context, "暂无优惠券");
                            }

                        } else {
                            EToast.show(context, bean.getMessage());
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    EToast.show(context, "暂无优惠券");
                } finally {
                    // isInit only needs to mute the first automatic lookup, so it is reset after
                    // any reply.
                    isInit = false;
                }


            }
        }.post("Order", act, map);
    }

    /**
     * Keeps at most one coupon checked. Checking B while A is checked first unchecks A, which
     * re-enters this listener with false and clears uid, couponMoney and the coupon id. The outer
     * call then records B, sets its coupon id and recalculates.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {

            if (oldCheckedView != null) {// 将之前的 CheckBox 复位
                oldCheckedView.setChecked(false);
            }

            // Stored before the unchecked branch, so the id comparison below matches the view
            // being unchecked.
            oldCheckedView = buttonView;

            if (isChecked) {
                isCheckCunpon = true;
                mBean.setCouponID(buttonView.getId());
            } else {
                isCheckCunpon = false;
                if (oldCheckedView.getId() == buttonView.getId()) {
                    uid = "";
                    couponMoney = 0;
                    mBean.setCouponID(0);
                    oldCheckedView = null;
                }
            }

            refreshView();
        }
    };


    /**
     * Adds one checkbox per coupon, whose view id is the coupon id parsed as an int. A non-numeric
     * id throws NumberFormatException.
     */
    private void setOrderConfirmRadio(List<OrderConfirmBean> beans) {
        for (int i = 0; i < beans.size(); i++) {
            String moneyStr;
            if (beans.get(i).getCoupontype() == 2) {//2 代金券，其他为折扣券
                moneyStr = String.format(priceHint, PriceTool.getHumanityPrice(beans.get(i).getMoney()));
            } else {
                // A discount rate of 0.85 becomes 8.5 and is shown as "8.5折".
                String sal = new DecimalFormat("#0.0").format(beans.get(i).getDiscount() * 10);
                moneyStr = sal + "折";
            }


            UICheckBox checkBox = new UICheckBox(context);
            checkBox.setText(beans.get(i).getCouponname() + "\t" + moneyStr);
            checkBox.setId(Integer.valueOf(beans.get(i).getId()));
            checkBox.setOnCheckedChangeListener(listener);
            checkBox.setButtonDrawable(R.drawable.checkbox_style);
            checkBox.setPadding(35, 10, 0, 10);
            mGroups.addView(checkBox);
        }
    }

    /**
     * Builds one row per loaded item, fills its price, its settlement fee and its row total, and
     * stores the starting fee on the item. Each row's settlement field gets its own watcher that
     * rewrites that item and recalculates, and rows short on stock block payment.
     */
    private void createGoodsListView() {
        final LayoutInflater mInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final int payNum = bean.size();
        for (int i = 0; i < payNum; i++) {

            View view = mInflater.inflate(R.layout.item_order, null);

            ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
            final EditText clearingPriceET = (EditText) view.findViewById(R.id.et_clearing_price);//清算费用
            TextView nameTV = (TextView) view.findViewById(R.id.tv_name);
            TextView jiaTV = (TextView) view.findViewById(R.id.tv_jia);
            TextView numTV = (TextView) view.findViewById(R.id.tv_num);
            TextView priceTV = (TextView) view.findViewById(R.id.price_hint);
            TextView not = (TextView) view.findViewById(R.id.not_text);
            TextView not_commodity = (TextView) view.findViewById(R.id.not_commodity);
            final TextView clearingAmountTV = (TextView) view.findViewById(R.id.tv_clearing_amount);//应付款

            final OrderListBean orderListBean = bean.get(i);
            ImageLoader.getInstance().displayImage(orderListBean.getListpic(), imageview);
            nameTV.setText(orderListBean.getGoodsname());
            // Price status "1" shows the end price unless it is 0, in which case the goods price
            // is shown.
            if (orderListBean.getPircestatus().equals("1")) {
                //打折
                jiaTV.setText(String.format(priceHint, PriceTool.getHumanityPrice(orderListBean.getEndprice() == 0 ? orderListBean.getGoodsprice() : orderListBean.getEndprice())));
            } else {
                //不打折
                jiaTV.setText(String.format(priceHint, PriceTool.getHumanityPrice(orderListBean.getGoodsprice())));
            }
            // The fee is formatted, then parsed back and multiplied by the count for the row total
            // shown.
            clearingPriceET.setText(String.format(priceHint, PriceTool.getHumanityPrice(getSettlefee(orderListBean))));
            clearingAmountTV.setText(String.format(priceHint, PriceTool.totalPrice(Double.parseDouble(PriceTool.getHumanityPrice(getSettlefee(orderListBean))), Integer.parseInt(orderListBean.getGoodsnum()))));
            // Saves the chosen starting fee so later calls to getSettlefee return it from the
            // positive-fee branch.
            orderListBean.setSettlefee(getSettlefee(orderListBean));
            // The stored row total is at display scale: a fee of 1250 for 3 items gives 12.5 × 3 =
            // 37.5.
            orderListBean.setTotalSettlefee(PriceTool.totalPrice(getSettlefee(orderListBean) / 100, Integer.parseInt(orderListBean.getGoodsnum())));
            // Bargain flag "2" means the server sets the settlement fee, so the field is
            // read-only.
            if (orderListBean.getIsbargain().equals("2")) {
                //服务器给值不能编辑
                clearingPriceET.setEnabled(false);
                priceTV.setVisibility(View.GONE);
                clearingPriceET.setBackgroundColor(context.getResources().getColor(R.color.common_white));
            } else {
                clearingPriceET.setEnabled(true);
                clearingPriceET.setBackgroundResource(R.drawable.bg_item_merchandise);
                clearingPriceET.setPadding(0, 0, 30, 0);
                priceTV.setVisibility(View.VISIBLE);
            }


            // Attached after the field has been filled, so filling the row does not run it.
            clearingPriceET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable edit) {
                    if (!isInputNull(clearingPriceET, edit.toString())) {
                        inputControl(clearingPriceET, edit.toString());

                        String etStr = edit.toString().replace("￥", "");
                        // An empty field or a lone "." counts as 0 so parsing cannot fail on
                        // partial input.
                        if (TextUtils.isEmpty(etStr) || ".".equals(etStr)) {
                            etStr = "0";
                        }
                        double settleFee = Double.parseDouble(etStr);
                        // Typing 12.5 stores 1250 as the unit fee; with 3 items the row shows
                        // 37.50 and stores 37.5 as its total.
                        orderListBean.setSettlefee(settleFee * 100);
                        clearingAmountTV.setText(String.format(priceHint, new DecimalFormat("0.00").format(PriceTool.totalPrice(settleFee, Integer.parseInt(orderListBean.getGoodsnum())))));
                        orderListBean.setTotalSettlefee(PriceTool.totalPrice(settleFee, Integer.parseInt(orderListBean.getGoodsnum())));
                        refreshView();
                    }
                }
            });
            String num = orderListBean.getGoodsnum();
            numTV.setText(num);
            /**
             * 判断商品库存数量,如果购买数量大于库存数量,则显示缺货
             * */
            int flag = 1;
            // Shows the out-of-stock marks when the count bought is greater than the stock count.
            if (Integer.parseInt(num) > Integer.parseInt(orderListBean.getStorenum())) {
                not.setVisibility(View.VISIBLE);
                not_commodity.setVisibility(View.VISIBLE);
                flag++;
            } else {
                not.setVisibility(View.GONE);
                not_commodity.setVisibility(View.GONE);
                flag--;
            }
            // Recalculates after each row, so the totals include every row added so far.
            refreshView();
            goodsListLL.addView(view);

            // flag starts at 1, so it is 2 only when the item is out of stock. The button is
            // disabled then and never re-enabled by a later row.
            if (flag != 0 && flag % 2 == 0) {
                payBtn.setEnabled(false);
                payBtn.setBackgroundColor(getResources().getColor(R.color.common_grey_4));
                isBlocked = true;
            }
        }
    }


    /**
     * Chooses the unit settlement fee: a positive stored fee wins; otherwise price status "1"
     * gives the end price and any other status the goods price. Unlike the shown price, a zero end
     * price is not replaced here.
     */
    private double getSettlefee(OrderListBean orderListBean) {
        double settlefee;
        if (orderListBean.getPircestatus().equals("1")) {
            if (orderListBean.getSettlefee() > 0) {
                settlefee = orderListBean.getSettlefee();
            } else {
                settlefee = orderListBean.getEndprice();
            }

        } else {
            if (orderListBean.getSettlefee() > 0) {
                settlefee = orderListBean.getSettlefee();
            } else {
                settlefee = orderListBean.getGoodsprice();
            }
        }
        return settlefee;
    }

    /**
     * Checks the member's phone and the amount due, rebuilds the goods string with each item's
     * settlement fee and starts the payment screen. The button is disabled first and turned back
     * on only on failure or in onResume.
     */
    private void goToPay() {
        mBean.setPhone(MyApplication.getMember().getPhone());
        if (!TextUtils.isEmpty(mBean.getPhone()) && !xyz.belnenix.cloudposlib.util.Math.isPhoneNumber(mBean.getPhone())) {
            EToast.show(context, "对不起，手机号码不正确");
            return;
        }
        // The amount due is read from the field that refreshView fills, with the ￥ sign removed.
        String payMoney = finalClearingAmountET.getText().toString().replaceAll("￥", "");
        if (TextUtils.isEmpty(payMoney)) {
            EToast.show(context, getString(R.string.final_clearing_no_empty_hint));
        } else {
            payBtn.setEnabled(false);
            StringBuilder sb = new StringBuilder();
            // For each item, only entries of initGoods that equal "id-count" get the fee appended,
            // for example "5-2" with fee 1250.0 becomes "5-2-1250.0,". Items whose count from the
            // server differs from the cart are left out.
            for (OrderListBean orderListBean : bean) {
                String[] goodsArr = initGoods.split(",");

                for (String goodStr : goodsArr) {
                    if (goodStr.equals(orderListBean.getGoodsid() + "-" + orderListBean.getGoodsnum())) {
                        sb.append(goodStr).append("-");

                        sb.append(orderListBean.getSettlefee()).append(",");

                    }
                }
            }

            // Nothing matched, so the button is restored unless payment is blocked.
            if (sb.length() == 0) {
                payBtn.setEnabled(!isBlocked);
                EToast.show(context, getString(R.string.get_goods_list_fail_hint));
                return;
            }
            // Drops the trailing comma.
            mBean.setGoods(sb.toString().substring(0, sb.length() - 1));
            Intent intent = new Intent(context, PaymentMethodActivity.class);
            intent.putExtra("bean", mBean);
            intent.putExtra("payMoney", payMoney);
            intent.putExtra("uid", uid);
            // The service fee is sent at 100 times display scale, like the settlement fees.
            intent.putExtra("servicefee", servicefee * 100);
            intent.putExtra("key_isFrom", "details_order");
            startActivityForResult(intent, TO_PAY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == TO_SCAN) {
                String code = data.getStringExtra("code");
                // A scanned code is looked up with an empty phone and in scan mode.
                getOrderConfirm("", code, true);
            }
            if (requestCode == TO_PAY) {
                /**
                 * 处理订单关闭
                 */
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Loads the goods for initGoods (and the order number for an existing order), then applies the
     * server's service fee, pay status and prepayment and builds the rows. createGoodsListView
     * runs even when the reply code fails, and then builds from whatever the list holds.
     */
    public void getData() {

        final ZProgressHUD pHUD = new ZProgressHUD(context);
        pHUD.show();
        Map<String, String> mp = new HashMap<String, String>();
        mp.put("goods", initGoods);
        if (isOrder) {
            mp.put("num", mBean.getOrderSerialnumber());
        }


        new PosRequest() {
            @Override
            public void onFinish(String s) {
                if (pHUD != null && pHUD.isShowing()) {
                    pHUD.dismiss();
                }
                Type type = new TypeToken<ResponseBean<GoodsListBean>>() {
                }.getType();
                ResponseBean<GoodsListBean> rBean = new Gson().fromJson(s, type);
                if ("0000".equals(rBean.getCode())) {
                    // Appends, so calling this twice would duplicate rows.
                    bean.addAll(rBean.getDetailInfo().goodslist);//物品


                    if (isOrder) {
                        /**
                         * 服务费选项
                         */
                        servicePriceMB.setText(mbArr[1]);
                        // Setting this text runs the service fee watcher, which recalculates
                        // before mbPositon is set to 1 below. The rows built afterwards
                        // recalculate again.
                        servicePriceET.setText(String.format(getString(R.string.price_out_hint), PriceTool.getHumanityPrice(rBean.getDetailInfo().servicefee)));
                        serviceHintTV.setVisibility(View.GONE);
                        mbPositon = 1;
                    }

                    // pay_status 0 blocks payment for the life of the screen.
                    if (rBean.getDetailInfo().pay_status == 0) {
                        isBlocked = true;
                        payBtn.setEnabled(false);
                        payBtn.setBackgroundColor(getResources().getColor(R.color.common_grey_4));


                    }

                    // The prepayment is turned into display scale through getHumanityPrice and
                    // kept as a double for refreshView.
                    prepay = Double.parseDouble(PriceTool.getHumanityPrice(rBean.getDetailInfo().prepay));
                    prepayTV.setText(String.format(getString(R.string.price_out_hint), prepay));

                } else {
                    EToast.show(OrderDetailsActivity.this, getString(R.string.get_goods_list_fail_hint));
                }

                if (bean != null) {
                    createGoodsListView();
                }

            }
        }.post("Goods", "showGoods_v1", mp);
    }

    /**
     * Recomputes the amount due from the row totals, the checked coupon, the service fee and the
     * prepayment, then writes it to both total views. It also sets servicefee, and when a coupon
     * is checked, uid and couponMoney. It is called after every edit, row build and coupon change.
     */
    private void refreshView() {
        double totalSettlefee = 0;
        //应收款 = 清算费用 + 服务费
        String servicePriceStr = servicePriceET.getText().toString().replace("￥", "");
        // A lone "." counts as no fee so parseDouble cannot fail on it.
        if (".".equals(servicePriceStr)) {
            servicePriceStr = "";
        }

        for (OrderListBean orderListBean : bean) {
            totalSettlefee += orderListBean.getTotalSettlefee();
        }
        //优惠级别
        if (oldCheckedView != null) {
            // Finds the checked coupon by comparing its id with the checkbox id.
            for (OrderConfirmBean orderConfirmBean : beane) {
                if (Integer.parseInt(orderConfirmBean.getId()) == oldCheckedView.getId()) {
                    uid = orderConfirmBean.getUid();
                    if (orderConfirmBean.getCoupontype() == 2) {//2 代金券
                        //总共要减去的代金券
                        couponMoney = orderConfirmBean.getMoney();
                    } else {
                        /**
                         * 折扣券：按 (1 - 折扣率) 计算优惠金额
                         */
                        couponMoney = (1 - orderConfirmBean.getDiscount()) * totalSettlefee * 100;
                    }
                }
            }
        }
        if (isCheckCunpon) {
            // Example: a total of 100 with a 1000 voucher (10.00 after getHumanityPrice) leaves
            // 90. With a fixed fee of 5 and a prepayment of 20 the amount due is 5 + 90 − 20 = 75.
            double cunponTotalPrice = totalSettlefee - Double.parseDouble(PriceTool.getHumanityPrice(couponMoney));
            /**
             * 收款金额: (可能为负值，显示时按 0 处理)
             */
            double totalPrice;
            if (TextUtils.isEmpty(servicePriceStr)) {
                servicefee = 0;
                totalPrice = cunponTotalPrice - prepay;
            } else {
                if (mbPositon == 0) {
                    // Percentage mode: a fee of 10 on a total of 200 gives 20.
                    servicefee = Double.parseDouble(servicePriceStr) * totalSettlefee / 100;
                } else {
                    servicefee = Double.parseDouble(servicePriceStr);
                }
                totalPrice = servicefee + cunponTotalPrice - prepay;
            }
            totalAmountTV.setText(totalPrice < 0 ? String.format(priceHint, new DecimalFormat("0.00").format(0)) : String.format(priceHint, new DecimalFormat("0.00").format(totalPrice)));

            finalClearingAmountET.setText(totalPrice < 0 ? String.format(priceHint, new DecimalFormat("0.00").format(0)) : String.format(priceHint, new DecimalFormat("0.00").format(totalPrice)));
        } else {
            // This branch compares against "0.00" as well, so a zero fee takes the plain path.
            if (TextUtils.isEmpty(servicePriceStr) || servicePriceStr.equals("0.00")) {
                servicefee = 0;
                // The difference is scaled by 100 before getHumanityPrice, the same scale as the
                // stored fees and coupon amounts. Unlike the coupon branch, a negative result is
                // not shown as 0.
                totalAmountTV.setText(String.format(priceHint, PriceTool.getHumanityPrice((totalSettlefee - prepay) * 100)));
                finalClearingAmountET.setText(String.format(priceHint, PriceTool.getHumanityPrice((totalSettlefee - prepay) * 100)));
            } else {

                if (mbPositon == 0) {
                    servicefee = Double.parseDouble(servicePriceStr) * totalSettlefee / 100;

                    totalAmountTV.setText(String.format(priceHint, new DecimalFormat("0.00").format((servicefee + totalSettlefee) - prepay)));
                    finalClearingAmountET.setText(String.format(priceHint, new DecimalFormat("0.00").format((servicefee + totalSettlefee) - prepay)));

                } else {
                    servicefee = Double.parseDouble(servicePriceStr);

                    totalAmountTV.setText(String.format(priceHint, new DecimalFormat("0.00").format((servicefee + totalSettlefee) - prepay)));
                    finalClearingAmountET.setText(String.format(priceHint, new DecimalFormat("0.00").format((servicefee + totalSettlefee) - prepay)));
                }
            }
        }
    }

    /**
     * Moves text typed in front of the ￥ sign into the price, for example "5￥12" is reformatted
     * with "512" and "5￥" with "5". The setText runs the field's watcher again, and this method
     * does nothing once nothing stands before the sign.
     */
    private void inputControl(EditText edit, String inputStr) {
        String[] regexArr = inputStr.split("￥");
        // The length check covers "￥" on its own, which split turns into an empty array.
        if (inputStr.indexOf("￥") != -1 && regexArr.length > 0 && regexArr[0].length() > 0) {
            edit.setText(String.format(getString(R.string.price_out_hint), regexArr.length == 1 ? regexArr[0] : (regexArr[0] + regexArr[1])));
            edit.setSelection(edit.getText().toString().length());
        }
    }

    /**
     * Returns true and puts back a lone "￥" with the cursor after it when the field is emptied.
     * The caller then skips its work, and the watcher pass caused by this setText recalculates
     * with a fee of 0.
     */
    private boolean isInputNull(EditText edit, String inputStr) {
        boolean flg = false;

        if (TextUtils.isEmpty(inputStr)) {
            edit.setText("￥");
            edit.setSelection(1);
            flg = true;
        }

        return flg;
    }

    /**
     * Set only for the automatic coupon lookup in initView and cleared when any reply arrives;
     * while set, a "no coupon" reply shows no toast.
     */
    private boolean isInit = false;

    @Override
    protected void onResume() {
        super.onResume();

        // The button is re-enabled on every resume, because goToPay disables it to prevent double
        // submission, unless stock or pay state blocks paying.
        payBtn.setEnabled(!isBlocked);

        // Page tracking starts here and ends in onPause under the same name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the page tracking started in onResume.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
