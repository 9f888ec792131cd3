/*
 * Shows a menu of four service applications and opens the matching application screen when an
 * entry is tapped. initView calls showContent, which hides entries two to four unless the
 * signed-in member's user type is 2. Those three entries also pass through clickAble, which shows
 * a toast and stops navigation when the member has no shop id. Their intents carry a "type" extra:
 * "1" for the mpos screen, "3" for the fixed-point screen and "2" for the business screen. The
 * first entry opens the cloud POS shop screen with no extra and no check.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.fwlib.common.NBaseAcivity;

public class ServiceRequestActivity extends NBaseAcivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_service_request);
		super.onCreate(savedInstanceState);
		ActAllManage.add(getClass().getName(), this);
	}

	@Override
	protected String setTitle() {
		return getString(R.string.service_request);
	}

	@Override
	protected void findView() {
		TextView menu_1 = (TextView)findViewById(R.id.menu_1);
		menu_1.setOnClickListener(this);
		TextView menu_2 = (TextView)findViewById(R.id.menu_2);
		menu_2.setOnClickListener(this);
		TextView menu_3 = (TextView)findViewById(R.id.menu_3);
		menu_3.setOnClickListener(this);
		TextView menu_4 = (TextView)findViewById(R.id.menu_4);
		menu_4.setOnClickListener(this);
	
	}

	@Override
	protected void initView() {
		showContent();
		
	}

	@Override
	protected void setListener() {
	
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_1://云pos商城申请
			Intent cloudpos_apply_intent = new Intent(ServiceRequestActivity.this, ServiceRequestCloudPosActivity.class);
			startActivity(cloudpos_apply_intent);
			break;
		case R.id.menu_2://mpos申请
			if(clickAble()){
				Intent mpos_apply_intent = new Intent(ServiceRequestActivity.this, ServiceRequestMposActivity.class);
				mpos_apply_intent.putExtra("type", "1");
				startActivity(mpos_apply_intent);
			}
			break;
		case R.id.menu_3://mpos定点申请
			if(clickAble()){
				Intent mpos_fix_apply_intent = new Intent(ServiceRequestActivity.this,ServiceRequestMposFixActivity.class);
				mpos_fix_apply_intent.putExtra("type", "3");
				startActivity(mpos_fix_apply_intent);
			}
			break;
		case R.id.menu_4://业务申请
			if(clickAble()){
				Intent plusMoney_apply_intent = new Intent(ServiceRequestActivity.this,ServiceRequestPlusMoneyActivity.class);
				plusMoney_apply_intent.putExtra("type", "2");
				startActivity(plusMoney_apply_intent);
			}
			break;

		default:
			break;
		}
		
	}
	
	private void showContent(){
		// For any other user type, such as 1 or 3, only the shop application entry remains, so the
		// menu_2 to menu_4 cases in onClick cannot be reached by a tap.
		if(2 != MyApplication.getMember().getUser_type()){//仅用户类型为2时显示以下入口
			findViewById(R.id.menu_2).setVisibility(View.GONE);
			findViewById(R.id.menu_3).setVisibility(View.GONE);
			findViewById(R.id.menu_4).setVisibility(View.GONE);
		}
	}
	
	/**
	 * TextUtils.isEmpty treats a null shop id and an empty one alike. Either one gives false plus
	 * the toast, so every shop-dependent entry needs an opened cloud POS shop first.
	 */
	private boolean clickAble(){
		boolean enable = true;
		if(TextUtils.isEmpty(BaseApplication.getMember().getShopid())){
			EToast.show(context, "请先开通云POS商城");
			enable = false;
		}
		return enable;
	}
}
