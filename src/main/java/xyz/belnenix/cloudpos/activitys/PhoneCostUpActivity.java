/*
 * Lets the user list a phone-credit goods item for sale or edit its sale price, with the KEY_TAG
 * intent extra (default true) choosing list mode over edit mode. findView fills the screen from
 * the GoodsManagerBean passed as the "bean" extra. A tap on the status text runs addGoods, which
 * checks the typed price and posts it, and resolveJson reads the reply. A success sets the static
 * isRerefresh flag and closes the screen.
 */
package xyz.belnenix.cloudpos.activitys;

import android.os.Bundle;
import android.text.TextUtils;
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
 * 话费上架修改（功能一样）
 *
 */
public class PhoneCostUpActivity extends BaseActivity implements View.OnClickListener {
	/** isUP */
	public static final String KEY_TAG = "key_tag";
	/** 上架 */
	private boolean isUP;
	
	private EditText goodsalepriceET;
	private TextView goodstatusTV;

	private GoodsManagerBean goodsManagerBean;
	/**
	 * Public static flag set to true after a successful save; nothing in this class resets it.
	 */
	public static boolean isRerefresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// isUP and the layout are set before super.onCreate, because setTitle reads isUP and
		// findView looks up views in this layout.
		isUP = getIntent().getBooleanExtra(KEY_TAG, true);
		setContentView(R.layout.activity_phonecost_up);
		ActAllManage.add(getClass().getName(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String setTitle() {
		return isUP ? "话费上架" : "话费修改";
	}

	@Override
	protected void findView() {
		TextView goodnameTV = (TextView) findViewById(R.id.tv_good_name_up);
		TextView goodcheckpriceTV = (TextView) findViewById(R.id.tv_checkprice_up);
		goodsalepriceET = (EditText) findViewById(R.id.et_phonecost);
		goodstatusTV = (TextView) findViewById(R.id.tv_good_status);
		goodsManagerBean = (GoodsManagerBean) getIntent().getSerializableExtra("bean");
		goodnameTV.setText(goodsManagerBean.goodsname);
		// Only edit mode pre-fills the current price, converted for display by PriceTool, and
		// relabels the status text; list mode keeps the layout's own text and an empty price
		// field.
		if (!isUP) {// 上架可不用判断是哪个点击进来，无状态的故在此判断
			goodsalepriceET.setText(PriceTool.getHumanityPrice(goodsManagerBean.goodsprice));
			goodstatusTV.setText(isUP ? "上架" : "修改");
		}
		// The price_out_hint format string receives the item's accountfee, in the same readable
		// form as the sale price.
		goodcheckpriceTV.setText(String.format(context.getString(R.string.price_out_hint),
				PriceTool.getHumanityPrice(goodsManagerBean.accountfee)));
		goodstatusTV.setOnClickListener(this);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_good_status:
			addGoods();
			break;
		default:
			break;
		}
	}

	public void addGoods() {
		String salePrice = goodsalepriceET.getText().toString().trim();
		if (TextUtils.isEmpty(salePrice)) {
			EToast.show(context, "售价不能为空");
			return;
		}
		float price;
		try {
			price = Float.parseFloat(salePrice);
		} catch (NumberFormatException e) {
			EToast.show(context, "售价格式不正确");
			return;
		}
		showProgress("");
		Map<String, String> map = new HashMap<>();
		map.put("goodsid", goodsManagerBean.id);
		// Status "1" is sent in both modes, so listing and editing make the same
		// GoodsSel/goodsEcpStatus call.
		map.put("status", "1");
		// Sends the price in cents as a float string, for example 12.5 becomes "1250.0". Text that
		// does not parse as a number stops earlier with a toast and no request is sent.
		map.put("goodsprice", 100.0f * price + "");
		new PosRequest() {
			@Override
			public void onFinish(String json) {
				hideProgress();
				resolveJson(json);
			}
		}.post("GoodsSel", "goodsEcpStatus", map);
	}

	public void resolveJson(String json) {
		try {// 异常避免死现象
			Type type = new TypeToken<ResponseBean<GoodsManagerBean>>() {
			}.getType();
			ResponseBean<GoodsManagerBean> rBean = new Gson().fromJson(json, type);
			// Only "0000" counts as success. "-1" shows the server's own message, and any other
			// code leaves the screen open with no feedback. A reply that fails to parse ends in
			// the catch below and is only logged.
			if ("0000".equals(rBean.getCode())) {
				String message;
				if(isUP){
					message="上架成功";
				}else{
					message="修改成功";
				}
				EToast.show(context, message);
				isRerefresh = true;
				finish();
			} else if ("-1".equals(rBean.getCode())) {
				EToast.show(context, rBean.getMessage());
			}
		} catch (Exception e) {
			// 异常避免死现象
			e.printStackTrace();
		}
	}
}
