/*
 * Looks up an order by its number and hands the order's signed payment fields to an external
 * payment app. A click on the query button runs getOrder, which posts the trimmed number with a
 * fixed transType. OrderJson parses the reply and, on success, stores the order in mBean and calls
 * Query. Query checks that the payment app is installed and then starts its exposed activity with
 * the order fields in a bundle.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.OrdersBean;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EButton;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.UIEditText;
import xyz.belnenix.fwlib.util.AppUtil;

public class QueryAndRevokeActivity extends BaseActivity implements OnClickListener {
	private EButton bt_query, bt_revoke;

	/**
	 * Set only by a successful OrderJson, which calls Query right after, so Query always reads a
	 * freshly filled order.
	 */
	private OrdersBean mBean;
	/**
	 * Request code used when starting the payment app.
	 */
	private static final int REQ_PAY = 18;

	private UIEditText et_order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_queryandrevoke);
		super.onCreate(savedInstanceState);
		ActAllManage.add(getClass().getName(), this);
	}

	@Override
	protected String setTitle() {
		return "查询&撤销";
	}

	@Override
	protected void findView() {
		bt_query = (EButton) findViewById(R.id.bt_query);
		bt_revoke = (EButton) findViewById(R.id.bt_revoke);
		et_order = (UIEditText) findViewById(R.id.et_order);

		bt_query.setOnClickListener(this);
		bt_revoke.setOnClickListener(this);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_query:
			getOrder();
			break;

		default:
			break;
		}

	}

	// 根据订单号查询
	private void getOrder() {
		// Input that is blank or only whitespace shows a toast and sends no request.
		if (TextUtils.isEmpty(et_order.getText().toString().trim())) {
			EToast.show(this, "订单号不能为空");
			return;
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("num", et_order.getText().toString().trim());
			map.put("transType", "1021");
			new PosRequest() {
				@Override
				public void onFinish(String s) {
					OrderJson(s);
				}
			}.post("PaySign", "Orderlist", map);
		}
	}

	private void OrderJson(String s) {
		try {
			Type type = new TypeToken<ResponseBean<OrdersBean>>() {
			}.getType();
			ResponseBean<OrdersBean> rBean = new Gson().fromJson(s, type);
			// A null parse or any non-success code is silently ignored; malformed JSON is caught
			// below and only printed.
			if (rBean != null && "0000".equals(rBean.getCode())) {
				mBean = rBean.getDetailInfo();
				Query();
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	private void Query() {
		// When the package is missing, only a toast is shown and nothing is launched.
		if (!AppUtil.isInstall(this, "com.ccb.mpos")) {
			EToast.show(this, getString(R.string.pos_package_alarm));
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// The explicit component sends the intent to that one activity in that package rather
			// than to any app handling ACTION_MAIN.
			ComponentName comp = new ComponentName("com.ccb.mpos", "com.ccb.mpos.activity.expose.ExposeActivity");
			intent.setComponent(comp);
			Bundle bundle = new Bundle();
			// This app's own package name goes in as appIdentifier; every other value is copied
			// unchanged from mBean under the key shown.
			bundle.putString("appIdentifier", AppUtil.getPkgName(this));
			bundle.putString("transType", mBean.getTransType());
			bundle.putString("mechantName", mBean.getMechantName());
			bundle.putString("orderNo", mBean.getOrderNo());
			bundle.putString("tel", mBean.getTel());
			bundle.putString("currencyCode", mBean.getCurrencyCode());
			bundle.putString("amount", mBean.getAmount());
			bundle.putString("randomNum", mBean.getRandomNum());
			bundle.putString("signData", mBean.getSignData());
			intent.putExtras(bundle);
			startActivityForResult(intent, REQ_PAY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
}
