/*
 * Shows one service request's details, looked up by the "id" and "type" intent extras, and lets
 * the user send a reminder about it. getData posts the id and type and, on a "0000" reply, writes
 * each detail field into its labelled TextView. The reminder button is set visible only for
 * statuses "1" (not approved) and "4" (approving). Tapping the button logs an analytics event, and
 * sendRemind then posts the same id and type and shows a toast on success. findView sets id and
 * type from the intent, and both requests read them.
 */
package xyz.belnenix.cloudpos.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.ServiceDetailsBean;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EButton;
import xyz.belnenix.cloudposlib.views.EToast;

public class MposApplyDetailsActivity extends BaseActivity implements View.OnClickListener{

	private String id,type;
	private TextView tv_time,tv_uername,tv_shopname,tv_phone,tv_zt,tv_cotent,
	tv_leixing,tv_adrrs;
	private EButton bt_tixing;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.apply_details);
		super.onCreate(savedInstanceState);
		ActAllManage.add(getClass().getName(), this);
		getData();
	}

	@Override
	protected String setTitle() {
		// type is read here as well as in findView, so the title is right even if setTitle runs
		// before findView.
		type= getIntent().getStringExtra("type");
		
		// Types "1" and "2" each have their own title; any other value, null included, gets the
		// repair title.
		return "1".equals(type)?"MPOS远程申请":"2".equals(type)?"MPOS支付额度调整":"MPOS故障报修";
	}

	@Override
	protected void findView() {
		// getData and sendRemind both send these two values to the server.
		id=getIntent().getStringExtra("id");
		type=getIntent().getStringExtra("type");
		
		tv_time=(TextView)findViewById(R.id.tv_time);
		tv_uername=(TextView)findViewById(R.id.tv_uername);
		tv_shopname=(TextView)findViewById(R.id.tv_shopname);
		tv_phone=(TextView)findViewById(R.id.tv_phone);
		tv_zt=(TextView)findViewById(R.id.tv_zt);
		tv_cotent=(TextView)findViewById(R.id.tv_cotent);
		tv_leixing=(TextView)findViewById(R.id.tv_leixing);
		tv_adrrs=(TextView)findViewById(R.id.tv_adrrs);
		bt_tixing=(EButton)findViewById(R.id.bt_tixing);
		bt_tixing.setOnClickListener(this);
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
		case R.id.bt_tixing:
			// The event is logged on every tap, before the reminder request is sent and whatever
			// its outcome.
			MobclickAgent.onEvent(context, "Urgeapproval");
			sendRemind();
			break;

		default:
			break;
		}

	}

	private void getData() {
		Map<String, String> mp = new HashMap<>();
		// The detail lookup sends the id under the key "serviceid", while sendRemind sends the
		// same value under "id".
		mp.put("serviceid", id);
		mp.put("servicetype", type);
		new PosRequest() {
			@Override
			public void onFinish(String response) {
				try {
					Type type = new TypeToken<ResponseBean<ServiceDetailsBean>>() {}
					.getType();
					ResponseBean<ServiceDetailsBean> mBean = new Gson().fromJson(
							response, type);
					if ("0000".equals(mBean.getCode())) {
						tv_time.setText("申请时间："+mBean.getDetailInfo().getCtime());
						tv_uername.setText("申请人："+mBean.getDetailInfo().getCname());
						tv_shopname.setText("申请商户："+mBean.getDetailInfo().getShopname());
						tv_phone.setText("联系方式："+mBean.getDetailInfo().getContact());
						// A status outside "1" to "4" leaves tv_zt unchanged and does not touch
						// the button's visibility.
						if("1".equals(mBean.getDetailInfo().getTradestatus())){
							tv_zt.setText("申请状态：未审批");
							bt_tixing.setVisibility(View.VISIBLE);
						}else if("2".equals(mBean.getDetailInfo().getTradestatus())){
							tv_zt.setText("申请状态：通过");
						}else if("3".equals(mBean.getDetailInfo().getTradestatus())){
							tv_zt.setText("申请状态：未通过");
						}else if("4".equals(mBean.getDetailInfo().getTradestatus())){
							tv_zt.setText("申请状态：审批中");
							bt_tixing.setVisibility(View.VISIBLE);
						}
						tv_adrrs.setText("申请地址："+mBean.getDetailInfo().getAddress());
						// Only type "1" content starts on a new line and has its literal
						// backslash-n sequences turned into line breaks; other types are shown as
						// received.
						if("1".equals(mBean.getDetailInfo().getServicetype())){
							tv_leixing.setText("申请类型：mpos远程申请");
							tv_cotent.setText("申请内容：\r\n"+mBean.getDetailInfo().getContent().replace("\\n", "\r\n"));
						}else if("2".equals(mBean.getDetailInfo().getServicetype())){
							tv_leixing.setText("申请类型：mpos支付额度调整");
							tv_cotent.setText("申请内容："+mBean.getDetailInfo().getContent());
						}else {
							tv_leixing.setText("申请类型：mpos故障报修");
							tv_cotent.setText("申请内容："+mBean.getDetailInfo().getContent());
						}
						
						
					}
				} catch (Exception e) {
					// Because every Exception is caught, a missing field or a null detail object
					// leaves the screen partly filled instead of crashing, since the fields set
					// before the failure keep their text.
					e.printStackTrace();
				}

			}
		}.post("Merchant", "find", mp);

	}
	
	private void sendRemind() {
		Map<String, String> mp = new HashMap<>();
		mp.put("id", id);
		mp.put("servicetype", type);
		new PosRequest() {
			@Override
			public void onFinish(String response) {
				// A raw ResponseBean is used because only the code matters here; a malformed
				// response is caught and ignored.
				try {
				Type type = new TypeToken<ResponseBean>() {
				}.getType();
				ResponseBean mBean = new Gson().fromJson(
						response, type);
				if ("0000".equals(mBean.getCode())) {
					EToast.show(MposApplyDetailsActivity.this,
							"已提醒经理，请耐心等待");
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.post("System", "Remind", mp);
	}

}
