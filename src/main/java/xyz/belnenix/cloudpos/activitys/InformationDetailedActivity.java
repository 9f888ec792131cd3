/*
 * Screen that only hosts an InformationDetailFragment in R.id.container; its view hooks are left
 * empty. It registers itself with ActAllManage and reports page sessions to MobclickAgent in
 * onResume and onPause.
 */
package xyz.belnenix.cloudpos.activitys;

import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.fragments.InformationDetailFragment;
import xyz.belnenix.cloudposlib.bases.BaseFragmentActivity;
import xyz.belnenix.cloudposlib.util.ActAllManage;

/**
 * Hosts InformationDetailFragment, which reads extra "bean" from this intent.
 */
public class InformationDetailedActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_general_fragment);
		ActAllManage.add(getClass().getName(), this);
		super.onCreate(savedInstanceState);
		// The fragment is added only on a fresh start; after recreation the FragmentManager
		// restores it, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new InformationDetailFragment()).commit();
		}
	}

	@Override
	protected String setTitle() {
		return "消息详情";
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
