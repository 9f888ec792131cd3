/*
 * Edits a shop's merchant details (contact phone, shop type, province, city, address, coordinates
 * and a list picture) and submits them through "Shop"/"saveShop" together with a file map and an
 * upload-progress listener. The shop comes from the "shopBean" extra or, when that is absent, from
 * a "completeShop" request. After the shop is known, the area list and shop-type list are fetched
 * and their MenuButtons are preset from the shop's stored values. A network location request
 * started in findView stores its fix in longitude/latitude until the user copies it onto the
 * screen. sendData validates the fields and maps the chosen province and city names back to codes
 * through mBean.
 */
package xyz.belnenix.cloudpos.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.ShopBean;
import xyz.belnenix.cloudpos.beans.ShopTypeBean;
import xyz.belnenix.cloudpos.pub.beans.ProvinceBean;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.interfaces.ProgressListener;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.network.ProgressEntity;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.PhotoTool;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.LoadingDialog;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;
import xyz.belnenix.fwlib.view.MenuButton;

/**
 * 商户信息
 */
public class ShopMerchantActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_name;

	private EditText et_phone;

	/**
	 * mb_dianpu picks the shop type, mb_sheng the province and mb_city a city of that province.
	 */
	private MenuButton mb_dianpu;
	private MenuButton mb_sheng, mb_city;
	private TextView latitudeTV, longitudeTV;
	private Button bt_endxy;

	private EditText et_neirong;

	private ImageButton ib_photo;

	private Button bt_end;

	private LoadingDialog loadingDialog;

	/**
	 * Province list from the "AreaSelect" response, null until getCity succeeds; sendData and
	 * getCityByProvince both read it.
	 */
	private List<ProvinceBean> mBean;

	private MyLocationListener listener;
	private LocationManagerProxy mLocationManagerProxy;

	/**
	 * Request codes handed to PhotoTool, which recognises its own results in onActivityResult.
	 */
	private static final short CODE_ALBUM = 17;
	private static final short CODE_CAMERA = 18;
	private static final short CODE_CROP = 19;

	/**
	 * Created on the first photo choice and reused afterwards; sendData treats a selected photo
	 * here as satisfying the picture requirement.
	 */
	private PhotoTool addPicPT;

	/**
	 * Shop type sent as "shoptype": the 1-based position in the ShopType list, e.g. the third
	 * entry gives "3". It stays null until getShop finds a match or the user picks one, and
	 * sendData refuses to submit while it is empty.
	 */
	private String dianpu;

	private ShopBean shopBean;

	/**
	 * Page name reported to Umeng in onResume and onPause.
	 */
	private final String mPageName = "Y_IMPROVE_INFO_VIEW";

	private static final short UI_NUMBER_PROGRESSBAR_FLASH = 1;

	/**
	 * "0" means no fix yet; onClick and sendData test for it to fall back to shopBean's stored
	 * coordinates.
	 */
	private String longitude = "0";
	private String latitude = "0";

	/**
	 * Set by initDate when the shop already has a list picture, so a new photo is not required to
	 * submit.
	 */
	private boolean existImg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shop_merchant);
		ActAllManage.add(getClass().getName(), this);
		shopBean = (ShopBean) getIntent().getSerializableExtra("shopBean");
		super.onCreate(savedInstanceState);
		// getCity/getShop responses dereference shopBean, so without a passed shop they run once
		// getShopInfo has answered.
		if (shopBean == null) {
			getShopInfo();
		} else {
			getCity();
			getShop();
		}
	}

	@Override
	protected String setTitle() {
		return "商户信息";
	}

	@Override
	protected void findView() {
		listener = new MyLocationListener();
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);

		// Uses the "lbs" network provider, and GPS is switched off right after; the listener ends
		// updates after its first callback.
		mLocationManagerProxy.requestLocationData("lbs", -1L, 10000.0F, listener);
		mLocationManagerProxy.setGpsEnable(false);

		tv_name = (TextView) findViewById(R.id.tv_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		// The phone is prefilled from the logged-in member, not from shopBean.
		et_phone.setText(MyApplication.getMember().getPhone());

		bt_end = (Button) findViewById(R.id.bt_end);
		bt_end.setOnClickListener(this);

		mb_dianpu = (MenuButton) findViewById(R.id.mb_dianpu);
		mb_sheng = (MenuButton) findViewById(R.id.mb_sheng);
		mb_city = (MenuButton) findViewById(R.id.mb_city);
		// Positions index city_array, which getCityByProvince replaces whenever a province is
		// loaded.
		mb_city.setOnItemClickListener(new MenuButton.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				mb_city.setText(city_array[position]);
			}
		});

		longitudeTV = (TextView) findViewById(R.id.tv_Longitude);
		latitudeTV = (TextView) findViewById(R.id.tv_Latitude);

		bt_endxy = (Button) findViewById(R.id.bt_endxy);
		bt_endxy.setOnClickListener(this);

		ib_photo = (ImageButton) findViewById(R.id.ib_photo);
		ib_photo.setOnClickListener(this);
		et_neirong = (EditText) findViewById(R.id.et_neirong);
	}

	@Override
	protected void initView() {
		initDate();
	}

	private void initDate() {
		if (shopBean != null) {
			String imageUrl = shopBean.listpic;
			// A non-empty listpic URL counts as an existing picture and is shown in the photo
			// button.
			if (!TextUtils.isEmpty(imageUrl)) {// 如果已有列表图
				existImg = true;
				ImageLoader.getInstance().displayImage(imageUrl, ib_photo);
			}
			longitudeTV.setText(shopBean.longitude+"");
			latitudeTV.setText(shopBean.latitude+"");
			tv_name.setText(shopBean.shopname);
			et_neirong.setText(shopBean.address);
		}
	}

	@Override
	protected void setListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_endxy:
			// "0" means no fix has arrived, so the displayed coordinates stay as loaded from
			// shopBean.
			if ("0".equals(longitude)) {
				EToast.show(this, "获取定位失败");
			} else {
				longitudeTV.setText(longitude + "");
				latitudeTV.setText(latitude + "");
			}
			break;

		case R.id.ib_photo:
			toGetPhoto(R.id.ib_photo);
			break;
		case R.id.bt_end:
			sendData();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and the first failure shows a toast and stops, e.g. a city still showing
	 * "请选择" after a province change is rejected before the address is checked.
	 */
	private void sendData() {

		String phone = et_phone.getText().toString().trim();

		String sheng = mb_sheng.getText().toString().trim();
		String city = mb_city.getText().toString().trim();
		String neirong = et_neirong.getText().toString().trim();
		String xy = longitudeTV.getText().toString().trim();

		if (!xyz.belnenix.cloudposlib.util.Math.isPhoneNumber(phone)) {
			EToast.show(context, "\"" + phone + "\"不是手机号");
		} else if (TextUtils.isEmpty(dianpu)) {
			EToast.show(context, "请选择店铺类型");
		} else if (TextUtils.isEmpty(sheng)) {
			EToast.show(context, "请选择省份");
		} else if (TextUtils.isEmpty(city) || "请选择".equals(city)) {
			EToast.show(context, "请选择市");
		} else if (TextUtils.isEmpty(neirong)) {
			EToast.show(context, "请输入店铺地址");
		} else if ("".equals(xy)) {
			EToast.show(context, "请获取经纬度");
		} else if ((addPicPT != null && addPicPT.isSelected()) || existImg) {
			final ZProgressHUD pHUD = new ZProgressHUD(context);
			pHUD.setMessage("修改商户信息中...");
			pHUD.show();
			Map<String, String> mp = new HashMap<String, String>();
			Map<String, String> fileMap = new HashMap<>();

			String pCode = "";
			String cCode = "";

			// Resolves the chosen names back to region codes; a name with no match leaves its code
			// as "".
			for (ProvinceBean provinceBean : mBean) {
				if (provinceBean.getRegionname().equals(sheng)) {
					pCode = provinceBean.getPcode();
					for (ProvinceBean.CityBean cityBean : provinceBean.getCity()) {
						if (cityBean.getName().equals(city)) {
							cCode = cityBean.getPcode();
							break;
						}

					}
				}

			}

			mp.put("shopid", shopBean.id);
			mp.put("province", pCode);
			mp.put("city", cCode);
			mp.put("address", neirong);
			mp.put("contact", phone);
			mp.put("shoptype", dianpu);
			if (addPicPT != null && addPicPT.isSelected()) {
				fileMap.put("listpic", addPicPT.getPhotoPath());
			}
			// Falls back to the stored coordinates when no location fix arrived, so the field
			// value is sent rather than the displayed text.
			mp.put("longitude", longitude.equals("0")?shopBean.longitude:longitude);
			mp.put("latitude", latitude.equals("0")?shopBean.latitude:latitude);

			PosRequest request = new PosRequest() {
				@Override
				public void onFinish(String json) {
					if (pHUD != null && pHUD.isShowing()) {
						pHUD.dismiss();
					}
					Type type = new TypeToken<ResponseBean>() {
					}.getType();
					// On "0000" the screen returns RESULT_OK to its caller and closes.
					ResponseBean mBean = new Gson().fromJson(json, type);
					if ("0000".equals(mBean.getCode())) {
						EToast.show(ShopMerchantActivity.this, "提交成功");
						setResult(RESULT_OK);
						finish();
					} else {
						EToast.show(context, mBean.getMessage());
					}
				}
			};

			// Progress is forwarded as a Message to mHandler, which was created on the main
			// thread, so dialog updates run there.
			ProgressListener listener = new ProgressListener() {

				@Override
				public void progress(long messageHeight) {
					Message msg = Message.obtain();
					msg.what = UI_NUMBER_PROGRESSBAR_FLASH;
					msg.obj = messageHeight;
					mHandler.sendMessage(msg);
				}
			};

			ProgressEntity pre = request.getProgressEntity("Shop", "saveShop", mp, fileMap, listener);
			request.post(pre);

		} else {
			EToast.show(context, "列表图不能为空");
		}
	}

	/**
	 * Loads the provinces, presets the province and city from shopBean and loads that province's
	 * cities. It then installs the province listener, which resets the city to "请选择" and reloads
	 * the city list.
	 */
	public void getCity() {
		final ZProgressHUD pHUD = new ZProgressHUD(context);
		pHUD.show();
		Map<String, String> mp = new HashMap<String, String>();
		new PosRequest() {
			@SuppressWarnings("unchecked")
			@Override
			public void onFinish(String json) {
				if (pHUD != null && pHUD.isShowing()) {
					pHUD.dismiss();
				}
				try {
					Type type = new TypeToken<ResponseBean<List<ProvinceBean>>>() {
					}.getType();
					ResponseBean<List<ProvinceBean>> rBean = new Gson().fromJson(json, type);
					if (rBean.getCode().equals("0000")) {
						mBean = rBean.getDetailInfo();
						// Captured by the listener below, so positions always index this exact
						// array.
						final String[] mpos = formpos();
						mb_sheng.setData(mpos);

						for (int i = 0; i < mpos.length; i++) {
							if (shopBean.pro.equals(mpos[i])) {
								mb_sheng.setText(mpos[i]);
								break;
							}
						}
						mb_city.setText(shopBean.cit);
						getCityByProvince(shopBean.pro);

						mb_sheng.setOnItemClickListener(new MenuButton.OnItemClickListener() {
							@Override
							public void onItemClick(View v, int position) {
								String provinceStr = mpos[position];
								mb_sheng.setText(provinceStr);
								mb_city.setText("请选择");
								getCityByProvince(provinceStr);
							}
						});

					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		}.post("Area", "AreaSelect", mp);
	}

	/**
	 * City names for the currently loaded province, read by mb_city's item listener.
	 */
	String[] city_array;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UI_NUMBER_PROGRESSBAR_FLASH:
				if (loadingDialog != null) {
					long progress = (Long) msg.obj;
					loadingDialog.setProgress(progress);
					// The dialog closes once the reported progress reaches its maximum.
					if (progress >= loadingDialog.getMax() && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
				break;
			}
		}

	};

	/**
	 * Returns null, not an empty array, for a null or empty city list.
	 */
	private String[] formcity(List<ProvinceBean.CityBean> city) {
		String[] array = null;
		if (city != null && city.size() > 0) {
			array = new String[city.size()];
			for (int i = 0; i < city.size(); i++) {
				array[i] = city.get(i).getName();
			}
		}
		return array;
	}

	/**
	 * Like formcity, returns null when mBean is null or empty.
	 */
	private String[] formpos() {
		String[] array = null;
		if (mBean != null && mBean.size() > 0) {
			array = new String[mBean.size()];
			for (int i = 0; i < mBean.size(); i++) {
				array[i] = mBean.get(i).getRegionname();
			}
		}
		return array;
	}

	private class MyLocationListener implements AMapLocationListener {

		/**
		 * Error code 0 marks a usable fix. Location is stopped after the first callback whether or
		 * not it succeeded, so at most one fix is stored.
		 */
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
				if (amapLocation.getAMapException().getErrorCode() == 0) {

					longitude = String.valueOf(amapLocation.getLongitude());
					latitude = String.valueOf(amapLocation.getLatitude());

				}
			}
			stopLocation();
		}

		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

	};

	/**
	 * Nulling the proxy makes a second call, e.g. from onDestroy after the listener already
	 * stopped, do nothing.
	 */
	private void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(listener);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLocation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PhotoTool reports whether the result was its own; only then is the preview replaced.
		if (addPicPT != null && addPicPT.onActivityResult(requestCode, resultCode, data)) {
			ib_photo.setImageBitmap(addPicPT.getBitmap(true));
		}
	}

	private void toGetPhoto(final int type) {
		// Item 0 is the camera and item 1 the album, matching the which test in requestSelect.
		final CharSequence[] items = { "相机拍照", "相册选择" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				requestSelect(type, which);
			}
		});

		AlertDialog dlg = builder.create();
		dlg.show();
	}

	private void requestSelect(int type, int which) {
		if (addPicPT == null) {
			addPicPT = new PhotoTool(context, CODE_ALBUM, CODE_CAMERA, CODE_CROP);
		}
		if (which == 0) {
			addPicPT.getPhotoFromCamera();
		} else {
			addPicPT.getPhotoFromAlbum();
		}
	}

	/**
	 * Loads the shop types and presets the one whose text equals shopBean.shoptype, setting dianpu
	 * to its 1-based position.
	 */
	public void getShop() {
		Map<String, String> mp = new HashMap<String, String>();
		new PosRequest() {
			@SuppressWarnings("unchecked")
			@Override
			public void onFinish(String json) {
				try {
					Type type = new TypeToken<ResponseBean<List<ShopTypeBean>>>() {
					}.getType();
					ResponseBean<List<ShopTypeBean>> rBean = new Gson().fromJson(json, type);
					if ("0000".equals(rBean.getCode())) {
						List<ShopTypeBean> mBean = rBean.getDetailInfo();
						final String[] shop = forShop(mBean);
						mb_dianpu.setData(shop);

						for (int i = 0; i < shop.length; i++) {
							if (shopBean.shoptype.equals(shop[i])) {
								dianpu = (i + 1) + "";
								mb_dianpu.setText(shop[i]);
								break;
							}
						}
						mb_dianpu.setOnItemClickListener(new MenuButton.OnItemClickListener() {
							@Override
							public void onItemClick(View v, int position) {
								mb_dianpu.setText(shop[position]);
								dianpu = String.valueOf(position + 1);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.post("ShopSelect", "ShopType", mp);
	}

	/**
	 * Builds the type labels from getExp, keeping the list order that dianpu's numbering relies
	 * on.
	 */
	private String[] forShop(List<ShopTypeBean> mBean) {
		String[] array = null;
		if (mBean != null && mBean.size() > 0) {
			array = new String[mBean.size()];
			for (int i = 0; i < mBean.size(); i++) {
				array[i] = mBean.get(i).getExp();
			}
		}
		return array;
	}

	/**
	 * Fetches the member's current shop. On success shopBean is set before initDate, getCity and
	 * getShop run, because all three read it.
	 */
	private void getShopInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("shopid", BaseApplication.getMember().getShopid());
		new PosRequest() {
			@Override
			public void onFinish(String json) {
				System.out.println(json);
				try {
					Type type = new TypeToken<ResponseBean<ShopBean>>() {
					}.getType();
					ResponseBean<ShopBean> rBean = new Gson().fromJson(json, type);
					if ("0000".equals(rBean.getCode())) {
						shopBean = rBean.getDetailInfo();
						initDate();
						getCity();
						getShop();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.post("Shop", "completeShop", map);
	}

	/**
	 * Scans every province for an exact name match; if none matches, city_array and mb_city keep
	 * their previous data.
	 */
	private void getCityByProvince(String provinceStr) {
		for (int i = 0; i < mBean.size(); i++) {
			if (provinceStr.equals(mBean.get(i).getRegionname())) {
				List<ProvinceBean.CityBean> city = mBean.get(i).getCity();
				city_array = formcity(city);
				mb_city.setData(city_array);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page and session tracking start here and end in onPause.
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
