/*
 * Menu screen for value-added business. One button opens the goods shelf screen. The other opens a
 * general sub-screen that shows this month's income, and it passes the title, content class and
 * origin tag as extras.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.fragments.CountInfoFragment;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.util.ActAllManage;

/**
 * 增值经营
 *
 */
public class AddManagerActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set and the activity registered with ActAllManage before super.onCreate,
		// which lets the base class find views in that layout.
		setContentView(R.layout.activity_addmanager);
		ActAllManage.add(this.getClass().getName(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String setTitle() {
		return "增值经营";
	}

	@Override
	protected void findView() {
		TextView upBT = (TextView) findViewById(R.id.btn_up);
		TextView checkMoney = (TextView) findViewById(R.id.btn_check_money);
		upBT.setOnClickListener(this);
		checkMoney.setOnClickListener(this);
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
		case R.id.btn_up:
			Intent intent = new Intent(context, GoodsManagerActivity.class); // 上架商品
			startActivity(intent);
			break;
		case R.id.btn_check_money:
			// The intent variable declared in the first case is reused here, because all switch
			// cases share one scope.
			intent = new Intent(context, GeneralSubActivity.class); // 查看本月进账
			intent.putExtra("key_title", getString(R.string.title_account_info));
			intent.putExtra("key_class", CountInfoFragment.class.getName());
			// The tag "addmanager" tells the receiving screen which screen opened it.
			intent.putExtra("key_from", "addmanager");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
