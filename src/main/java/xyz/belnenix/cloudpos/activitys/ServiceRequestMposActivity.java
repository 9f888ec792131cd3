/*
 * Collects an mpos terminal application form, validates it and submits it to the server. onCreate
 * sets the layout and starts getData, which fills the contact name and address from a
 * "System"/"query" reply. initView prefills the company name and phone from the member record, and
 * setListener gives the two drop-down menus their choices. apply copies the trimmed field values
 * into string fields and runs validateForm. It then disables the apply button and posts the form
 * that buildForm builds; every failure branch re-enables the button, and so does onResume. The
 * header's right button opens the application record list with type "1".
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.CloudApplyInfo;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragmentActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.MenuButton;
import xyz.belnenix.fwlib.common.validator.Validator;
import xyz.belnenix.fwlib.http.LoadingResponseHandler;
import xyz.belnenix.fwlib.http.LogAsyncHttpClient;
import xyz.belnenix.fwlib.http.form.BaseForm;
import xyz.belnenix.fwlib.http.form.RequestForm;
import xyz.belnenix.fwlib.http.result.ResponseResult;
import xyz.belnenix.fwlib.http.result.ResultCode;
import xyz.belnenix.fwlib.log.LogUtil;

public class ServiceRequestMposActivity extends BaseFragmentActivity implements View.OnClickListener {

	private final String mPageName = "Y_APPLY_POS_VIEW";
	
	private MenuButton mbtn_month_money; // 月销金额
	private MenuButton mbtn_shop_size; // 商户总面积
	private EditText edt_contact_name; // 联系人姓名
	private EditText edt_contact_way; // 联系方式
	private EditText edt_company_name; // 公司名称
	private EditText edt_company_address; // 营业地址
	private EditText edt_mpos_num; // mpos申请数量
	private Button applyBT;
	/**
	 * Set to this in findView, then used as the context for toasts and the loading response
	 * handler.
	 */
	private Context activity;
	
	private ImageView right_button; // 申请记录
	private String monthMoney; // 月销金额
	private String shopSize; // 商铺面积
	private String contactName; // 联系人姓名
	private String contactWay; // 联系方式
	private String companyName; // 营业名称
	private String companyAddress; // 营业地址
	private String mposNum; // mPos申请数量

	/**
	 * getData stores the queried contact name in name and the address in datil.
	 */
	private String name;
	private String phone;
	private String datil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_service_request_mpos);
		super.onCreate(savedInstanceState);
		ActAllManage.add(getClass().getName(), this);
		getData();
	}

	@Override
	protected String setTitle() {
		return getString(R.string.mpos_request);
	}

	@Override
	protected void findView() {
		activity = this;
		
		mbtn_month_money = (MenuButton) findViewById(R.id.mbtn_month_money);
		mbtn_shop_size = (MenuButton) findViewById(R.id.mbtn_shop_size);
		edt_contact_name = (EditText) findViewById(R.id.edt_contact_name);
		edt_contact_way = (EditText) findViewById(R.id.edt_contact_way);
		edt_company_name = (EditText) findViewById(R.id.edt_company_name);
		edt_company_address = (EditText) findViewById(R.id.edt_company_address);
		edt_mpos_num = (EditText) findViewById(R.id.edt_mpos_num);
		right_button = (ImageView) findViewById(R.id.right_button);
		applyBT = (Button) findViewById(R.id.btn_apply);
		right_button.setOnClickListener(this);

	}

	@Override
	protected void initView() {
		// When the member already has a shop name, the company name field shows it and cannot take
		// focus, so the submitted shopname follows the member record. Otherwise the user types it
		// in.
		if (!TextUtils.isEmpty(BaseApplication.getMember().getShopname())) {
			edt_company_name.setFocusable(false);
			edt_company_name.setFocusableInTouchMode(false);
			edt_company_name.setText(BaseApplication.getMember().getShopname());
		}
		edt_contact_way.setText(BaseApplication.getMember().getPhone());

	}

	@Override
	protected void setListener() {
		// The chosen label itself becomes the button text and is later sent as sale. For example,
		// position 1 sets "10万-50万".
		final String[] sales = new String[] { "<=10万",
				"10万-50万", "50万-100万", ">100万" };
		mbtn_month_money.setData(sales);
		mbtn_month_money
				.setOnItemClickListener(new MenuButton.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						mbtn_month_money.setText(sales[position]);
					}
				});
		// Works like the sales menu: the chosen label, such as "<=10m²" at position 0, is what
		// buildForm sends as area.
		final String[] area = new String[] { "<=10m²",
				"10m²-50m²", "50m²-100m²", ">100m²" };
		mbtn_shop_size.setData(area);
		mbtn_shop_size
				.setOnItemClickListener(new MenuButton.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						mbtn_shop_size.setText(area[position]);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:// 申请记录
			Intent intent = new Intent(ServiceRequestMposActivity.this, MposApplyActivity.class);
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		case R.id.btn_apply:
			apply();// 申请
			break;
		}
	}

	private void apply() {
		// Values are read into fields first because validateForm and buildForm read those fields,
		// not the views.
		monthMoney = mbtn_month_money.getText().toString().trim();
		shopSize = mbtn_shop_size.getText().toString().trim();
		contactName = edt_contact_name.getText().toString().trim();
		contactWay = edt_contact_way.getText().toString().trim();
		companyName = edt_company_name.getText().toString().trim();
		companyAddress = edt_company_address.getText().toString().trim();
		mposNum = edt_mpos_num.getText().toString().trim();
		if (validateForm()) {
			// The button stays disabled while the request is pending, which blocks a second submit
			// until a reply, a failure or the next resume.
			applyBT.setEnabled(false);
			LogAsyncHttpClient<MposForm> asyncHttpClient = new LogAsyncHttpClient<MposForm>("cloud_mpos");
			asyncHttpClient.post(buildForm(), new LoadingResponseHandler(activity,
					true, "login") {
				@Override
				public void success(String json) {
				}

				@Override
				public void failure() {
					LogUtil.i("", "failure");
					applyBT.setEnabled(true);
					Toast.makeText(ServiceRequestMposActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void failure(ResponseResult result) {
					applyBT.setEnabled(true);
					 Toast.makeText(activity, result.getMessage(),
					 Toast.LENGTH_SHORT).show();
				}

				@Override
				public void success(ResponseResult<Object> result) {
					// Only a code equal to ResultCode.SUCSSES counts as submitted, and the
					// activity then closes. Any other code shows the server's message and keeps
					// the form open for another try.
					if (ResultCode.SUCSSES.equals(result.getCode())) {
						applyBT.setEnabled(true);
						 Toast.makeText(activity, "已提交",
						 Toast.LENGTH_SHORT).show();
						ServiceRequestMposActivity.this.finish();
					} else {
						applyBT.setEnabled(true);
						 Toast.makeText(activity, result.getMessage(),
						 Toast.LENGTH_SHORT).show();
					}

				}
			});
		}

	}
	
	/**
	 * Wraps the form as module "System" and action "serviceAdd_v1". Note the mapping: contactWay
	 * goes to contact, contactName to cname, companyName to shopname, monthMoney to sale and
	 * shopSize to area.
	 */
	private RequestForm<MposForm> buildForm() {

		RequestForm<MposForm> rf = new RequestForm<MposForm>();
		rf.setAct("serviceAdd_v1");
		rf.setMod("System");

		MposForm lf = new MposForm();
		lf.setAdmid(MyApplication.getMember().getId());
		lf.setLogintoken(MyApplication.getMember().getLogintoken());
		lf.setShopid(BaseApplication.getMember().getShopid());
		lf.setShopname(companyName);
		lf.setContact(contactWay);
		lf.setCname(contactName);
		lf.setAddress(companyAddress);
		lf.setArea(shopSize);
		lf.setMposnum(mposNum);
		lf.setSale(monthMoney);

		rf.setContent(lf);
		return rf;
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, showing only that message
	 * in a short toast (0 is Toast.LENGTH_SHORT). For example, a blank name together with a bad
	 * phone number reports only the name. The phone must pass isCellphone, and the other fields go
	 * through validateValue with a label.
	 */
	private boolean validateForm() {
		Validator.VResult v = Validator.validateValue("联系人姓名", contactName);
		if (!v.isCorrect) {
			Toast.makeText(activity, v.wrongMessage,0).show();
			return false;
		}
		v = Validator.isCellphone(contactWay);
		if (!v.isCorrect) {
			Toast.makeText(activity, v.wrongMessage,0).show();
			return false;
		}
		v = Validator.validateValue("公司名称", companyName);
		if (!v.isCorrect) {
			Toast.makeText(activity, v.wrongMessage,0).show();
			return false;
		}
		v = Validator.validateValue("营业地址", companyAddress);
		if (!v.isCorrect) {
			Toast.makeText(activity, v.wrongMessage,0).show();
			return false;
		}
		v = Validator.validateValue("申请数量", mposNum);
		if (!v.isCorrect) {
			Toast.makeText(activity, v.wrongMessage,0).show();
			return false;
		}
		v = Validator.validateValue("月售金额", monthMoney);
		if (!v.isCorrect) {
			Toast.makeText(activity, v.wrongMessage,0).show();
			return false;
		}
		v = Validator.validateValue("店铺面积", shopSize);
		if (!v.isCorrect) {
			Toast.makeText(activity, v.wrongMessage,0).show();
			return false;
		}
		return true;
	}

	/**
	 * Only a reply that is non-null, has code "0000" and carries detail writes the contact name
	 * and address fields. That write replaces whatever the user has typed there by the time the
	 * reply arrives. Other replies change nothing, and only JsonSyntaxException is caught.
	 */
	public void getData(){
		Map<String, String> mp = new HashMap<String, String>();
		
		PosRequest request = new PosRequest() {
			
			@Override
			public void onFinish(String response) {
				try {
					Type type = new TypeToken<ResponseBean<CloudApplyInfo>>() {}.getType();
					ResponseBean<CloudApplyInfo> mBean = new Gson().fromJson(response, type);
					if(mBean != null && "0000".equals(mBean.getCode()) && mBean.getDetailInfo() != null){
						name = mBean.getDetailInfo().cname;
						datil = mBean.getDetailInfo().address;
						edt_contact_name.setText(name);
						edt_company_address.setText(datil);
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		};
		request.post("System", "query", mp);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The button is enabled again on every resume.
		applyBT.setEnabled(true);
		// Page start and end calls for mPageName are paired across onResume and onPause for the
		// analytics agent.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	/**
	 * Serializable request body holding the member identity fields and the form values. buildForm
	 * fills every field through these setters before setContent.
	 */
	public class MposForm extends BaseForm implements Serializable {

		private static final long serialVersionUID = 1L;
		/* admid、logintoken、shopid 从云pos用户信息获取，其余字段从本页获取 */
		private String admid;
		private String logintoken;
		private String shopid;
		private String cname;
		private String contact;
		private String shopname;
		private String address;
		
		/* 此处字段从本页获取 */
		private String mposnum;
		private String sale;
		private String area;

		public String getAdmid() {
			return admid;
		}

		public void setAdmid(String admid) {
			this.admid = admid;
		}

		public String getLogintoken() {
			return logintoken;
		}

		public void setLogintoken(String logintoken) {
			this.logintoken = logintoken;
		}

		public String getCname() {
			return cname;
		}

		public void setCname(String cname) {
			this.cname = cname;
		}

		public String getContact() {
			return contact;
		}

		public void setContact(String contact) {
			this.contact = contact;
		}

		public String getShopname() {
			return shopname;
		}

		public void setShopname(String shopname) {
			this.shopname = shopname;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getMposnum() {
			return mposnum;
		}

		public void setMposnum(String mposnum) {
			this.mposnum = mposnum;
		}

		public String getSale() {
			return sale;
		}

		public void setSale(String sale) {
			this.sale = sale;
		}

		public String getArea() {
			return area;
		}

		public void setArea(String area) {
			this.area = area;
		}

		public String getShopid() {
			return shopid;
		}

		public void setShopid(String shopid) {
			this.shopid = shopid;
		}
	}

}
