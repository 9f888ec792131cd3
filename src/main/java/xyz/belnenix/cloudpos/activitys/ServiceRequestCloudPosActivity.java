/*
 * Hosts two fragments in one frame and picks one from a server query: the application form when no
 * shop has been applied for, and the application details otherwise. initView registers both
 * fragments under string keys and then calls getData. getData shows a progress HUD and posts a
 * "System"/"query" request. Its callback stores the parsed CloudApplyInfo in info, which other
 * classes read through getInfo, and switches fragments through setAction. onResume and onPause
 * report the page name to the Umeng analytics agent in matching start and end calls.
 */
package xyz.belnenix.cloudpos.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.CloudApplyInfo;
import xyz.belnenix.cloudpos.fragments.ServiceRequestCloudApplyFragment;
import xyz.belnenix.cloudpos.fragments.ServiceRequestCloudApplyInfoFragment;
import xyz.belnenix.cloudposlib.bases.BaseFragmentActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;
import xyz.belnenix.fwlib.log.LogUtil;
import xyz.belnenix.fwlib.util.FragmentChangeManager;

public class ServiceRequestCloudPosActivity extends BaseFragmentActivity {

	public enum Action {cloud_apply, cloud_info}
	
	private final String mPageName = "Y_APPLY_POS_SHOP_VIEW";
	private FragmentChangeManager fragmentManager;
	private CloudApplyInfo info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_service_request_cloud_pos);
		super.onCreate(savedInstanceState);
		ActAllManage.add(getClass().getName(), this);
		
	}

	@Override
	protected String setTitle() {
		return getString(R.string.cloud_pos_mall_request);
	}

	@Override
	protected void findView() {
		
	}

	@Override
	protected void initView() {
		fragmentManager = new FragmentChangeManager(ServiceRequestCloudPosActivity.this, R.id.index_framelayout);
		// The keys registered here must be the same strings that setAction passes to
		// onFragmentChanged; a mismatch there would switch to no registered fragment.
		fragmentManager.addFragment("cloud_apply", ServiceRequestCloudApplyFragment.class, null);
		fragmentManager.addFragment("cloud_info", ServiceRequestCloudApplyInfoFragment.class, null);
		//判断申请过没有
		getData();
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	private void setAction(Action action){
		switch (action) {
		case cloud_apply://申请
			fragmentManager.onFragmentChanged("cloud_apply");
			break;
		case cloud_info://详情
			fragmentManager.onFragmentChanged("cloud_info");
			break;
		default:
			break;
		}
	}
	
	private void getData(){
		final ZProgressHUD pHUD = new ZProgressHUD(ServiceRequestCloudPosActivity.this);
		pHUD.show();
		// The query sends an empty parameter map, so the module and action names alone select what
		// the server returns.
		Map<String, String> mp = new HashMap<String, String>();
		PosRequest request = new PosRequest() {
			@Override
			public void onFinish(String response) {
				LogUtil.i("cloud_apply_info",response);
				// The HUD is dismissed before parsing, so it closes even when parsing throws.
				pHUD.dismiss();
				try {
					Type type = new TypeToken<ResponseBean<CloudApplyInfo>>() {}.getType();
					ResponseBean<CloudApplyInfo> rBean = new Gson().fromJson(response, type);
					CloudApplyInfo mBean = rBean.getDetailInfo();
					// info is assigned before any switch, so it already holds this reply's detail,
					// possibly null, when the fragment changes.
					info = mBean;
					// The details fragment is shown first and then replaced by the form when there
					// is no detail or its shopname is empty. For example, a detail with shopname
					// "" ends on cloud_apply.
					setAction(Action.cloud_info);
					if(mBean == null || TextUtils.isEmpty(mBean.shopname)){
						setAction(Action.cloud_apply);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		request.post("System", "query", mp);
	}
	
	public CloudApplyInfo getInfo(){
		return info;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	class ShopBean implements Serializable  {
		public String id;
		public String shopname;
		public String shoptype;
		public String address;
		public int mpos;
	}
}
