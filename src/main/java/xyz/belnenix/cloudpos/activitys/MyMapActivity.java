// Stands in for the map screen (its map renderer can't be had): shows the order's delivery
// address as text.
package xyz.belnenix.cloudpos.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.beans.OrderPorderListBean;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.util.ActAllManage;

/**
 * Extra "bean": the OrderPorderListBean of the order.
 */
public class MyMapActivity extends BaseActivity {
	/**
	 * Shows the delivery address taken from the intent's bean.
	 */
	private TextView addressTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_map);
		super.onCreate(savedInstanceState);
		ActAllManage.add(getClass().getName(), this);
	}

	@Override
	protected String setTitle() {
		return "地图";
	}

	@Override
	protected void findView() {
		addressTV = (TextView) findViewById(R.id.address_tv);
	}

	@Override
	protected void initView() {
		// The caller must supply extra "bean"; it is read and used without a null check.
		OrderPorderListBean bean = (OrderPorderListBean) getIntent().getSerializableExtra("bean");
		// The address is shown behind a fixed label.
		addressTV.setText("送货地址：" + bean.getAddress());
	}

	@Override
	protected void setListener() {
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Session reporting to MobclickAgent is paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
