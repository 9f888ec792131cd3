/*
 * Confirms the purchase of one recharge product passed in the "bean" argument. The user types an
 * 11-digit recharge number, which is checked with "Phone/phone_v1" against the product's operator
 * and sets isRecharge. Coupons are found either by typing an 11-digit query phone
 * ("Order/OrderConfirm") or by scanning a code ("Order/CouponConfirm"), and each result is drawn
 * as a checkbox. The checked coupon drives uid, couponMoney and the shown payable amount. goToPay
 * sends mBean and that amount to PaymentMethodActivity, and when payment returns RESULT_OK the
 * host activity is finished with RESULT_OK.
 */
package xyz.belnenix.cloudpos.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.PaymentMethodActivity;
import xyz.belnenix.cloudpos.beans.AddValueBean;
import xyz.belnenix.cloudpos.beans.OrderConfirmBean;
import xyz.belnenix.cloudpos.beans.PhoneNumberBean;
import xyz.belnenix.cloudpos.pub.beans.ToBuyBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudpos.pub.utils.Utils;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.UICheckBox;
import xyz.belnenix.fwlib.http.result.ResponseResult;

public class OrderConfirmFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Order sent to payment; it collects the coupon id, the member phone, the recharge number and
     * the goods string.
     */
    private ToBuyBean mBean;
    private EditText rechargeET, queryET;
    private TextView addressTV, moneyTV;
    private LinearLayout orderConfirmsLL;
    private String uid;
    /**
     * Null until findView reads it from the arguments; every later price and id comes from it.
     */
    private AddValueBean addValueBean;
    /**
     * The coupon checkbox currently checked, or null when no coupon is selected.
     */
    private CompoundButton oldCheckedView = null;
    private final String mPageName = "Y_ORDER_CONFIRM_VIEW";
    private double couponMoney;
    private static final int TO_PAY=1;
    private static final int TO_SCAN=2;
    /**
     * Coupons from the last successful lookup; refreshView searches it by checkbox id.
     */
    private List<OrderConfirmBean> beane;
    /**
     * True only after the last operator lookup matched the product; goToPay refuses to continue
     * while it is false.
     */
    private boolean isRecharge;

    public OrderConfirmFragment() {
        mBean = new ToBuyBean();
        addValueBean = null;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.fragment_order_confirm, viewGroup, false);
    }

    @Override
    protected void findView() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(R.drawable.default_mpos_goods_bg).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageView iconIV = (ImageView) rootView.findViewById(R.id.iv_icon_left);
        TextView nameTV = (TextView) rootView.findViewById(R.id.tv_name);
        TextView priceTV = (TextView) rootView.findViewById(R.id.tv_price_right);
        addressTV=(TextView) rootView.findViewById(R.id.tv_address_hint);
        TextView usedCouponTV=(TextView) rootView.findViewById(R.id.tv_used_coupon_right);
        moneyTV=(TextView) rootView.findViewById(R.id.tv_money_right);
        TextView toPayBT=(TextView) rootView.findViewById(R.id.bt_to_pay);
        rechargeET=(EditText) rootView.findViewById(R.id.edit_recharge);
        orderConfirmsLL = (LinearLayout) rootView.findViewById(R.id.ll_order_confirms);
        queryET = (EditText) rootView.findViewById(R.id.edit_query);
        // Requires an arguments bundle holding an AddValueBean under "bean", because the lines
        // below read it directly.
        addValueBean = (AddValueBean) getArguments().getSerializable("bean");
        toPayBT.setOnClickListener(this);
        usedCouponTV.setOnClickListener(this);

        imageLoader.displayImage(addValueBean.goodspic, iconIV, options);
        nameTV.setText(addValueBean.goodsname);
        priceTV.setText(String.format(getString(R.string.price_out_hint), PriceTool.getHumanityPrice(addValueBean.goodsprice)));
        // The payable amount starts at the full goods price, because no coupon is selected yet.
        moneyTV.setText(String.format(getString(R.string.price_out_hint), PriceTool.getHumanityPrice(addValueBean.goodsprice)));
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        rechargeET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // At exactly 11 characters the number is looked up. A 12th character is removed,
                // and that deletion re-enters this watcher at 11, so a pasted 13-digit string is
                // trimmed twice down to its first 11 digits and then looked up.
                if (s.length() >= 11) {
                    if (s.length() == 11) {
                        Utils.hideSoftInput(context, rechargeET);
                        getPhoneAddress(s.toString());
                    } else {
                        s.delete(s.length() - 1, s.length());
                    }
                }
            }
        });
        queryET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 11) {
                    if (s.length() == 11) {
                        Utils.hideSoftInput(context, queryET);
                        // The query number is sent as phone with an empty code, which selects the
                        // OrderConfirm action.
                        getOrderConfirm(queryET.getText().toString(),"",false);
                    } else {
                        s.delete(s.length() - 1, s.length());
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); // 统计页面
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(getActivity());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_to_pay:
                goToPay();
                break;
            case R.id.tv_used_coupon_right:
                Intent intent = new Intent(context, CaptureActivity.class);
                // The scanner hands its text back through onActivityResult under "code" with
                // request code TO_SCAN.
                intent.putExtra("key_ishandler", false);
                startActivityForResult(intent, TO_SCAN);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TO_SCAN) {
                // A scanned code is looked up with an empty phone, which selects the CouponConfirm
                // action.
                String code = data.getStringExtra("code");
                getOrderConfirm("",code,true);
            }
            if (requestCode == TO_PAY){
                // Payment succeeded, so the hosting activity closes and reports RESULT_OK to its
                // own caller.
                context.setResult(Activity.RESULT_OK);
                context.finish();
            }
        }
    }

    private void getOrderConfirm(String phoneNum, String code, final boolean isScan) {
        // A new lookup drops the coupon picked before (the listener clears it).
        if (oldCheckedView != null) {
            oldCheckedView.setChecked(false);
        }
        showProgress("");
        String act;
        if (isScan) {
            act="CouponConfirm";
        }else {
            act="OrderConfirm";
        }
        Map<String, String> map = new HashMap<String, String>();
        // Both keys are always sent; whichever of phone and code the caller left empty goes as an
        // empty string.
        map.put("phone", phoneNum);
        map.put("code", code);
        map.put("shopid", MyApplication.getMember().getShopid());
        map.put("goodsid", addValueBean.id);
        new PosRequest() {

            @Override
            public void onFinish(String s) {
                hideProgress();
                try {
                    // A scan returns one coupon object, while a phone query returns a list, so
                    // each path parses its own shape.
                    if (isScan) {
                        Type type = new TypeToken<ResponseResult<OrderConfirmBean>>() {
                        }.getType();
                        ResponseResult<OrderConfirmBean> bean = new Gson().fromJson(s, type);
                        if ("0000".equals(bean.getCode())) {
                            if (beane ==null){
                                beane=new ArrayList<>();
                            }else {
                                beane.clear();
                            }
                            // Clearing the query text fires its watcher with length 0, which does
                            // nothing, and it shows that the listed coupon came from the scan.
                            queryET.setText("");
                            beane.add(bean.getDetailInfo());
                            setOrderConfirmRadio(beane);
                        } else {
                            if ("9998".equals(bean.getCode())){
                                EToast.show(context, "暂无优惠券");
                            }else {
                                EToast.show(context, bean.getMessage());
                            }
                        }
                    }else {
                        Type type = new TypeToken<ResponseResult<List<OrderConfirmBean>>>() {
                        }.getType();
                        ResponseResult<List<OrderConfirmBean>> bean = new Gson().fromJson(s, type);
                        if ("0000".equals(bean.getCode())) {
                            if (beane ==null){
                                beane=new ArrayList<>();
                            }else {
                                beane.clear();
                            }
                            // The list just created or cleared is replaced by the server's list,
                            // which becomes the one refreshView searches.
                            beane=bean.getDetailInfo();
                            setOrderConfirmRadio(bean.getDetailInfo());
                        } else {
                            // "9998" is reported as having no coupons; any other failure shows the
                            // server's message.
                            if ("9998".equals(bean.getCode())){
                                EToast.show(context, "暂无优惠券");
                            }else {
                                EToast.show(context, bean.getMessage());
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // An unparseable reply is also reported as having no coupons.
                    EToast.show(context, "暂无优惠券");
                }
            }
        }.post("Order", act, map);
    }

    private void setOrderConfirmRadio(List<OrderConfirmBean> beans) {
        // Old boxes are removed first, so only the latest lookup's coupons can be checked.
        orderConfirmsLL.removeAllViews();
        for (int i = 0; i < beans.size(); i++) {
            String moneyStr;
            // Type 2 is a fixed amount shown as a price. Any other type shows discount × 10
            // followed by "折", for example discount 0.8 gives "8.0折".
            if (beans.get(i).getCoupontype() == 2) {
                moneyStr = String.format(getString(R.string.price_out_hint), PriceTool.getHumanityPrice(beans.get(i).getMoney()));
            } else {
                moneyStr = beans.get(i).getDiscount() * 10.0 + "折";
            }
            UICheckBox checkBox = new UICheckBox(context);
            checkBox.setText(beans.get(i).getCouponname() + "\t" + moneyStr);
            // The coupon id is parsed into the view id, so it must be numeric; refreshView finds
            // the coupon again by this id.
            checkBox.setId(Integer.valueOf(beans.get(i).getId()));
            checkBox.setOnCheckedChangeListener(listener);
            checkBox.setButtonDrawable(R.drawable.checkbox_style);
            checkBox.setPadding(35, 10, 0, 10);
            orderConfirmsLL.addView(checkBox);
        }
    }

    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking box B while A is checked first unchecks A. That nested call clears uid,
            // couponMoney and the coupon id and sets oldCheckedView to null, and then B becomes
            // the selection and sets its own id.
            if (oldCheckedView != null) {
                oldCheckedView.setChecked(false);
            }
            oldCheckedView = buttonView;
            if (isChecked) {
                mBean.setCouponID(buttonView.getId());
            } else {
                if (oldCheckedView.getId()==buttonView.getId()){
                    uid = "";
                    couponMoney = 0;
                    mBean.setCouponID(0);
                    oldCheckedView=null;
                }
            }
            refreshView();
        }
    };

    private void refreshView() {
        if (oldCheckedView !=null) {
            // Copies uid and the deduction from the coupon whose id matches the checked box.
            for(OrderConfirmBean orderConfirmBean:beane){
                if (Integer.parseInt(orderConfirmBean.getId())==oldCheckedView.getId()){
                    uid=orderConfirmBean.getUid();
                    if (orderConfirmBean.getCoupontype()==2){
                        couponMoney=orderConfirmBean.getMoney();
                    }else {
                        // A rate coupon deducts (1 − discount) × price; for example, price 50 with
                        // discount 0.8 deducts 10 and shows 40.
                        couponMoney=(1.0-orderConfirmBean.getDiscount())*addValueBean.goodsprice;
                    }
                }
            }
        }
        double payable;
        // A fixed coupon larger than the price clamps the amount to 0; for example, a 30 coupon on
        // a 20 item shows 0 rather than −10.
        if ((addValueBean.goodsprice - couponMoney) < 0) {
            payable = 0;
        } else {
            payable = addValueBean.goodsprice - couponMoney ;
        }
        moneyTV.setText(String.format(getString(R.string.price_out_hint), PriceTool.getHumanityPrice(payable)));
    }

    private void getPhoneAddress(String number) {
        // Cleared before the request, so paying stays blocked until a reply confirms the operator
        // matches.
        isRecharge=false;
        Map<String, String> map = new HashMap<String, String>();
        map.put("tel", number);
        new PosRequest() {

            @Override
            public void onFinish(String s) {
                try {
                    Type type = new TypeToken<ResponseBean<PhoneNumberBean>>() {
                    }.getType();
                    ResponseBean<PhoneNumberBean> rBean = new Gson().fromJson(s, type);
                    if ("0000".equals(rBean.getCode())) {
                        PhoneNumberBean phoneInfo = rBean.getDetailInfo();
                        String mobileName = "";
                        // Operator codes 1 to 3 map to a carrier label; any other code leaves it
                        // empty, and the label is then not shown.
                        switch (phoneInfo.operator_type) {
                            case "1":
                                mobileName = "移动";
                                break;
                            case "2":
                                mobileName = "联通";
                                break;
                            case "3":
                                mobileName = "电信";
                                break;
                            default:
                                break;
                        }
                        // The recharge is allowed only when the number's operator code equals the
                        // product's operator.
                        if (!(addValueBean.operator.equals(phoneInfo.operator_type))){
                            isRecharge=false;
                            EToast.show(context, "请输入与该产品运营商匹配的手机号");
                        } else {
                            isRecharge=true;
                        }
                        if (!TextUtils.isEmpty(mobileName)) {
                            addressTV.setText(mobileName);
                            addressTV.setVisibility(View.VISIBLE);
                        }
                    } else if("-1".equals(rBean.getCode())){
                        addressTV.setVisibility(View.GONE);
                        isRecharge=false;
                        EToast.show(context, rBean.getMessage());
                    }else{
                        isRecharge=false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure isRecharge keeps the false set at the start, so paying stays
                    // blocked.
                    addressTV.setVisibility(View.GONE);
                }
            }
        }.post("Phone", "phone_v1", map);
    }

    private void goToPay() {
        mBean.setPhone(BaseApplication.getMember().getPhone());
        mBean.setEcpExt(rechargeET.getText().toString());
        // The recharge number must have exactly 11 characters and must have passed the operator
        // check below.
        if((TextUtils.isEmpty(mBean.getEcpExt())) || ((mBean.getEcpExt().length())!=11)){
            EToast.show(context, "对不起，请输入正确的充值手机号码");
        }else {
            if (isRecharge){
                String payMoney = moneyTV.getText().toString().replaceAll("\uffe5", "");
                String id = addValueBean.id;
                double goodsprice = addValueBean.goodsprice;
                // The goods string is id, quantity 1 and unit price joined by dashes; for example,
                // id "7" at 30.0 gives "7-1-30.0".
                mBean.setGoods(id + "-1-" + goodsprice);
                Intent intent = new Intent(context, PaymentMethodActivity.class);
                intent.putExtra("bean", mBean);
                intent.putExtra("payMoney", payMoney);
                // uid is null if no coupon was ever picked, and empty after a pick was cleared.
                intent.putExtra("uid", uid);
                intent.putExtra("key_isFrom","phone_order");
                startActivityForResult(intent, TO_PAY);
            }else{
                EToast.show(context, "请输入与该产品运营商匹配的手机号");
            }
        }
    }
}
