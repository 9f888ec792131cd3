/*
 * Shows the activity_reserve layout under the title 金额比例, looks up its list view and registers
 * itself with ActAllManage under its class name.
 */
package xyz.belnenix.cloudpos.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.util.ActAllManage;

public class ReserveActivity extends BaseActivity {

	/**
	 * Found in findView; this class sets no adapter on it, and onClick does nothing.
	 */
	private ListView lv_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reserve);
		super.onCreate(savedInstanceState);

		ActAllManage.add(getClass().getName(), this);
	}

	@Override
	protected String setTitle() {
		return "金额比例";
	}

	@Override
	protected void findView() {
		lv_list = (ListView) findViewById(R.id.lv_list);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {

	}

}
