/*
 * Launches an exposed activity of an external payment app, passing the staff member's phone number
 * and a transaction type. Six buttons share the path in enterMPOS, while the fast-pay button
 * repeats the same steps inline with a different transType and an extra log line. Both paths first
 * check that the app is installed and that the member has a shop id. Without a shop id, haveShop
 * shows a toast and opens ServiceRequestActivity instead. The launch uses request code REQ_PAY.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.fwlib.log.LogUtil;
import xyz.belnenix.fwlib.util.AppUtil;

public class MyPosActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_tuoji, tv_settlement, tv_sign, tv_send, tv_checkover,
			tv_electron_money;

	private RelativeLayout tv_fastpay;

	// 重要参数定义
	private static final int REQ_PAY = 290;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mypos);
		super.onCreate(savedInstanceState);
		ActAllManage.add(getClass().getName(), this);
	}

	@Override
	protected String setTitle() {
		return "云POS支付";
	}

	@Override
	protected void findView() {
		// Click listeners are attached here while the views are looked up, which is why
		// setListener is left empty.
		tv_checkover = (TextView) findViewById(R.id.tv_checkover);
		tv_checkover.setOnClickListener(this);
		tv_fastpay = (RelativeLayout) findViewById(R.id.tv_fastpay);
		tv_fastpay.setOnClickListener(this);
		tv_electron_money = (TextView) findViewById(R.id.tv_electron_money);
		tv_electron_money.setOnClickListener(this);
		tv_tuoji = (TextView) findViewById(R.id.tv_tuoji);
		tv_tuoji.setOnClickListener(this);

		tv_settlement = (TextView) findViewById(R.id.tv_settlement);
		tv_settlement.setOnClickListener(this);

		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_sign.setOnClickListener(this);

		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(this);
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
		case R.id.tv_checkover:
		case R.id.tv_electron_money:
		case R.id.tv_tuoji:
		case R.id.tv_settlement:
		case R.id.tv_sign:
		case R.id.tv_send:
			enterMPOS();
			break;
		// 快捷支付按钮
		case R.id.tv_fastpay:
			// Same checks as enterMPOS; if the package is not installed, a toast with the
			// pos_package_alarm string is shown instead.
			if (AppUtil.isInstall(this, "com.ccb.mpos")) {
				if (haveShop()) {
					Intent intent_card = new Intent(Intent.ACTION_MAIN);
					ComponentName comp = new ComponentName("com.ccb.mpos",
							"com.ccb.mpos.activity.expose.ExposeActivity");
					intent_card.setComponent(comp);
					// 定义需要跳转app携带的数据
					Bundle bundle_card = new Bundle();
					bundle_card.putString("tel", MyApplication.getMember()
							.getPhone());// 员工手机号,必填
					// Fast pay sends transType "2001", while every button routed through enterMPOS
					// sends "2002"; this is the only difference between the two launches.
					bundle_card.putString("transType", "2001");// 交易类型,必填
					intent_card.putExtras(bundle_card);
					LogUtil.i("tel="+MyApplication.getMember()
							.getPhone());
					// Started for a result with REQ_PAY so the reply can be told apart from other
					// activity results.
					startActivityForResult(intent_card, REQ_PAY);
				}
			} else {
				EToast.show(this, getString(R.string.pos_package_alarm));
			}
			break;
			default:
				break;
		}
	}

	/** 判断有无开通店铺 */
	private boolean haveShop() {
		// A null or empty shop id counts as no shop. The method has side effects: it shows a toast
		// and starts ServiceRequestActivity before returning false, so callers only need to stop.
		if (TextUtils.isEmpty(BaseApplication.getMember()
				.getShopid())) {
			EToast.show(this, "您还没开通云POS商城！");
		 Intent intent =new Intent(context,ServiceRequestActivity.class);
		 startActivity(intent);
			return false;
		}
		return true;
	}

	private void enterMPOS() {
		// 判断是否有安装该客户端
		if (AppUtil.isInstall(this, "com.ccb.mpos")) {
			if (haveShop()) {
				Intent intent_card = new Intent(Intent.ACTION_MAIN);
				ComponentName comp = new ComponentName("com.ccb.mpos",
						"com.ccb.mpos.activity.expose.ExposeActivity");
				intent_card.setComponent(comp);
				// 定义需要跳转app携带的数据
				Bundle bundle_card = new Bundle();
				bundle_card
						.putString("tel", MyApplication.getMember().getPhone());// 员工手机号,必填
				bundle_card.putString("transType", "2002");// 交易类型,必填
				intent_card.putExtras(bundle_card);
				startActivityForResult(intent_card, REQ_PAY);
			} else {
				// Shown in addition to haveShop's own toast, so a member without a shop sees two
				// messages while the request screen opens.
				EToast.show(this, "还没开通店铺");
			}
		} else {
			EToast.show(this, getString(R.string.pos_package_alarm));
		}
	}


}
