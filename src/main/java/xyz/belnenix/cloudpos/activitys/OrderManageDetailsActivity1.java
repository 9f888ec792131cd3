/*
 * Wraps OrderMDetailsFragment in the activity_fragment container and registers itself with both
 * activity managers before the layout and base setup. The right button opens MyMapActivity,
 * forwarding the caller's bean extra unchanged with dingdan set to 1.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.fragments.OrderMDetailsFragment;
import xyz.belnenix.cloudposlib.bases.BaseFragmentActivity;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.ActManage;

public class OrderManageDetailsActivity1 extends BaseFragmentActivity implements
View.OnClickListener {

	private TextView right_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActManage.add(this.getClass().getName(), this);
		ActAllManage.add(this.getClass().getName(), this);
		this.setContentView(R.layout.activity_fragment);

		super.onCreate(savedInstanceState);
		// Adds the fragment only on a fresh start; after recreation the fragment manager restores
		// the earlier one, so no duplicate appears.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new OrderMDetailsFragment()).commit();
		}
	}

	@Override
	protected String setTitle() {
		return "订单详情";
	}

	@Override
	protected void findView() {
		right_button = (TextView) findViewById(R.id.right_button);
		// The activity itself handles this button's click in onClick.
		right_button.setOnClickListener(this);
		ImageView shareIV = (ImageView) findViewById(R.id.share_button);
		shareIV.setImageResource(R.drawable.menu_share_bg);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.right_button:
			Intent intent = new Intent(this, MyMapActivity.class);
			intent.putExtra("bean", getIntent().getSerializableExtra("bean"));
			intent.putExtra("dingdan", "1");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
