/*
 * Shows one shop's details. onCreate starts getShopInfo, which posts the shopid extra to
 * Shop/completeShop behind a progress indicator. On a "0000" reply, it fills the name, address,
 * phone and description views and loads the list picture with ImageLoader; on any other code, it
 * toasts the server's message. The view fields set in findView must exist before the reply
 * arrives, because the callback writes to them.
 */
package xyz.belnenix.cloudpos.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.ShopBean;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EToast;

/**
 * The shop of extra "shopid", as Shop/completeShop returns it.
 */
public class ShopDetailActivity extends BaseActivity {
	private ImageView picIV;
	private TextView nameTV, addressTV, contactTV, descTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shop_detail);
		super.onCreate(savedInstanceState);
		ActAllManage.add(getClass().getName(), this);
		// The reply fills views looked up in findView, so this request is started only after
		// super.onCreate.
		getShopInfo();
	}

	@Override
	protected String setTitle() {
		return "店铺详情";
	}

	@Override
	protected void findView() {
		picIV = (ImageView) findViewById(R.id.imageview);
		nameTV = (TextView) findViewById(R.id.name_tv);
		addressTV = (TextView) findViewById(R.id.address_tv);
		contactTV = (TextView) findViewById(R.id.contact_tv);
		descTV = (TextView) findViewById(R.id.desc_tv);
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

	private void getShopInfo() {
		showProgress("");
		Map<String, String> map = new HashMap<String, String>();
		map.put("shopid", getIntent().getStringExtra("shopid"));
		new PosRequest() {
			@Override
			public void onFinish(String s) {
				// Hidden first, so the indicator also goes away when the reply fails to parse.
				hideProgress();
				try {
					Type type = new TypeToken<ResponseBean<ShopBean>>() {
					}.getType();
					ResponseBean<ShopBean> rBean = new Gson().fromJson(s, type);
					// Only "0000" counts as success here; any other code shows the server's
					// message instead.
					if ("0000".equals(rBean.getCode())) {
						ShopBean shopBean = rBean.getDetailInfo();
						nameTV.setText(shopBean.shopname);
						addressTV.setText("地址：" + shopBean.address);
						contactTV.setText("电话：" + shopBean.contact);
						descTV.setText(shopBean.shopdesc);
						// The picture is loaded asynchronously from the listpic URL into picIV.
						ImageLoader.getInstance().displayImage(shopBean.listpic, picIV);
					} else {
						EToast.show(context, rBean.getMessage());
					}
				} catch (Exception e) {
					// Parse failures are only printed, and the views keep their layout defaults.
					e.printStackTrace();
				}
			}
		}.post("Shop", "completeShop", map);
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
