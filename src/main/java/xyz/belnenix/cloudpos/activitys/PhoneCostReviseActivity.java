/*
 * Edits the sale price of one phone-credit goods item passed in as the "rebean" extra. findView
 * fills the name, the editable sale price and the cost hint, converting amounts from fen to yuan.
 * Tapping the status text runs addGoods, which checks the input, converts it to fen and posts it
 * together with status "1". resolveJson closes the screen with a "true" result when the server
 * answers "0000".
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.GoodsManagerBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EToast;

/**
 * 话费修改
 */
public class PhoneCostReviseActivity extends BaseActivity {
    private EditText goodsalepriceET;
    private TextView goodstatusTV;
    private GoodsManagerBean goodsManagerBean;
    /**
     * Used as the result code in setResult, so the caller receives 1 (the value of
     * Activity.RESULT_FIRST_USER), not RESULT_OK.
     */
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_phonecost_up);
        ActAllManage.add(getClass().getName(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
        return "话费修改";
    }

    @Override
    protected void findView() {
        TextView goodnameTV = (TextView) findViewById(R.id.tv_good_name_up);
        TextView goodcheckpriceTV = (TextView) findViewById(R.id.tv_checkprice_up);
        goodsalepriceET = (EditText) findViewById(R.id.et_phonecost);
        goodstatusTV = (TextView) findViewById(R.id.tv_good_status);
        // The "rebean" extra is dereferenced right away, so the launching intent must carry it.
        goodsManagerBean = (GoodsManagerBean) getIntent().getSerializableExtra("rebean");
        // Both amounts arrive in fen and are shown in yuan.
        goodsalepriceET.setText(PriceTool.getHumanityPrice(goodsManagerBean.goodsprice));
        goodnameTV.setText(goodsManagerBean.goodsname);
        goodcheckpriceTV.setText(String.format(context.getString(R.string
                .price_out_hint), PriceTool.getHumanityPrice(goodsManagerBean.accountfee)));
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {
        goodstatusTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGoods();
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The input was trimmed, so whitespace-only input counts as empty and no request is sent.
     */
    public void addGoods() {
        Map<String, String> map = new HashMap<>();
        String salePrice = goodsalepriceET.getText().toString().trim();
        if (salePrice.equals("") || salePrice == null) {
            EToast.show(context, "售价不能为空");
        } else {
            map.put("goodsid", goodsManagerBean.id);
            map.put("status", "1");
            try {
                // Converts yuan to fen with float arithmetic and no rounding. The text keeps
                // Java's float form, so "12.5" is sent as "1250.0". Input that is not a number
                // stops here with a message.
                map.put("goodsprice", 100.0f * Float.parseFloat(salePrice) + "");
            } catch (NumberFormatException e) {
                EToast.show(context, "售价格式不正确");
                return;
            }

            new PosRequest() {
                @Override
                public void onFinish(String s) {
                    resolveJson(s);
                }
            }.post("GoodsSel", "goodsEcpStatus", map);
        }


    }

    public void resolveJson(String s)

    {
        try {
            Type type = new TypeToken<ResponseBean<GoodsManagerBean>>() {
            }.getType();
            ResponseBean<GoodsManagerBean> rBean = new Gson().fromJson(s, type);
            // On "0000" the caller gets extra "result" = "true" and the screen finishes.
            if ("0000".equals(rBean.getCode())) {
                Intent intent = new Intent();
                intent.putExtra("result", "true");
                setResult(REQUEST_CODE, intent);
                finish();

            } else if ("-1".equals(rBean.getCode())) {
                EToast.show(context, rBean.getMessage());
            }
        } catch (Exception e) {
            // A malformed reply is only logged, and the screen stays open.
            e.printStackTrace();
        }

    }

}
