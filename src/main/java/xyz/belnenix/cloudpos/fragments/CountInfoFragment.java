/*
 * Shows the shop's account balance and opens two web pages from tappable rows. initView requests
 * "Members"/"accountMoneyEcp" with the member's shop id and writes the formatted "account" value
 * into the balance text. Each row click builds a URL from the base address, the port, and the
 * logged-in member's id, shop id and login token, then hands the URL and a title to WebActivity.
 */
package xyz.belnenix.cloudpos.fragments;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.WebActivity;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.Constant;

public class CountInfoFragment extends BaseFragment implements View.OnClickListener {

    private TextView infoPriceTV;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_count_info, container, false);
    }

    @Override
    protected void findView() {
        // The row click listeners are attached here, since setListener is empty.
        RelativeLayout countRL = (RelativeLayout) rootView.findViewById(R.id.rl_count);
        RelativeLayout chargeRL = (RelativeLayout) rootView.findViewById(R.id.rl_charge);
        infoPriceTV = (TextView) rootView.findViewById(R.id.tv_info_price);
        countRL.setOnClickListener(this);
        chargeRL.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        getData();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View view) {
        // Member values are read on each click, so the URL always carries the login token current
        // at that moment. The values are concatenated into the query unencoded.
        String admid = BaseApplication.getMember().getId();
        String shopId = BaseApplication.getMember().getShopid();
        String loginToken = BaseApplication.getMember().getLogintoken();
        switch (view.getId()) {
            case R.id.rl_count:
                Intent countIntent = new Intent(context, WebActivity.class);
                countIntent.putExtra("name", "收支明细");
                // The URL is the base address and port, then the server path, then admid, shopid
                // and logintoken as query parameters.
                countIntent.putExtra("url", Constant.BASE_URL + ":" + Constant.HTTP_PORT + "/index.php/Api/EcpApply/tradeList?admid=" + admid + "&shopid=" + shopId + "&logintoken=" + loginToken);
                startActivity(countIntent);
                break;
            case R.id.rl_charge:
                Intent chargeIntent = new Intent(context, WebActivity.class);
                chargeIntent.putExtra("name", "充值");
                chargeIntent.putExtra("url", Constant.BASE_URL + ":" + Constant.HTTP_PORT + "/index.php/Api/EcpApply/chongZhiInfo?admid=" + admid + "&shopid=" + shopId + "&logintoken=" + loginToken);
                startActivity(chargeIntent);
                break;
        }
    }

    private void getData() {
        showProgress("获取账户余额中...");
        Map<String, String> map = new HashMap<>();
        map.put("shopid", BaseApplication.getMember().getShopid());
        new PosRequest() {
            @Override
            public void onFinish(String s) {
                // Hidden before parsing, so the progress dialog closes on any response.
                hideProgress();
                try {
                    Type type = new TypeToken<ResponseBean<Map<String, String>>>(){}.getType();
                    ResponseBean<Map<String, String>> rBean = new Gson().fromJson(s, type);
                    // Only code "0000" updates the balance. For example, an "account" of "12.5" is
                    // parsed to a double and formatted by PriceTool into price_out_hint. A missing
                    // or non-numeric value throws and is caught silently, and the text stays
                    // unchanged.
                    if ("0000".equals(rBean.getCode())) {
                        infoPriceTV.setText(String.format(getString(R.string.price_out_hint), PriceTool.getHumanityPrice(Double.parseDouble(rBean.getDetailInfo().get("account")))));
                    }
                } catch (Exception e) {

                }
            }
        }.post("Members", "accountMoneyEcp", map);
    }

}
