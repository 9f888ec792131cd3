/*
 * Screen that only hosts an OrderSignedFragment in R.id.container; its view hooks are left empty.
 * It registers itself with ActAllManage and reports page sessions to MobclickAgent in onResume and
 * onPause.
 */
package xyz.belnenix.cloudpos.activitys;

import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.fragments.OrderSignedFragment;
import xyz.belnenix.cloudposlib.bases.BaseFragmentActivity;
import xyz.belnenix.cloudposlib.util.ActAllManage;

/**
 * Hosts OrderSignedFragment, which reads extras "mBean" and "money" from this intent.
 */
public class OrderSignedActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_general_fragment);
		ActAllManage.add(getClass().getName(), this);
		super.onCreate(savedInstanceState);
		// The fragment is added only on a fresh start; after recreation the FragmentManager
		// restores it, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new OrderSignedFragment()).commit();
		}
	}

	@Override
	protected String setTitle() {
		return "签收凭证";
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void initView() {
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
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
