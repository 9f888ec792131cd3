/*
 * Lets the user search shops by keyword near their current position and opens a shop's details on
 * tap. initView starts a location request whose callback stores a city code and coordinates and
 * then stops location. getData sends those values with the keyword through PosRequest, using fixed
 * defaults when no fix has arrived, and refills the beans list from the response. A search runs
 * when the keyboard's search action fires, and showNoDataView toggles the empty view after every
 * response.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.adapters.PosGroupAdapter;
import xyz.belnenix.cloudpos.pub.beans.PosGroupBean;
import xyz.belnenix.cloudpos.pub.utils.Utils;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EListView;
import xyz.belnenix.cloudposlib.views.EToast;

/**
 * 商圈搜索
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private EditText searchET;
	private EListView mListView;
	private PosGroupAdapter mAdapter;
	/**
	 * Backing rows for mAdapter: getData clears and refills it, and item clicks read it by
	 * position.
	 */
	public List<PosGroupBean> beans;

	/**
	 * Request code used when launching ShopDetailActivity.
	 */
	private static final int REQ_SHOPINFO = 0x10;
	private LocationManagerProxy mLocationManagerProxy;
	private MyLocationListener listener;
	/**
	 * Set only by a successful location callback; while it is null or empty, getData falls back to
	 * default values, and the same holds for latitude and longitude.
	 */
	private String pCode;
	private String latitude;
	private String longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
		ActAllManage.add(getClass().getName(), this);
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected void findView() {
		TextView cancelBT = (TextView) findViewById(R.id.btn_cancel);
		searchET = (EditText) findViewById(R.id.edt_search);
		mListView = (EListView) findViewById(android.R.id.list);
		cancelBT.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		listener = new MyLocationListener();
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		// The listener stops all updates itself after its first callback, so at most one fix is
		// ever stored.
		mLocationManagerProxy.requestLocationData("lbs", -1, 2000, listener);
		mLocationManagerProxy.setGpsEnable(true);
		beans = new ArrayList<PosGroupBean>();
		mAdapter = new PosGroupAdapter(context, beans);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void setListener() {
		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// 3 is EditorInfo.IME_ACTION_SEARCH; other editor actions return false so their
				// default handling still runs.
				if (actionId == 3) {
					String searchStr = searchET.getText().toString();
					getData(searchStr);
					flag = true;
				}
				return flag;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PosGroupBean posGroupBean = beans.get(position);
				Intent intent = new Intent(context, ShopDetailActivity.class);
				intent.putExtra("shopid", posGroupBean.getId());
				startActivityForResult(intent, REQ_SHOPINFO);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			Utils.hideSoftInput(context, v);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 停止定位
	 * */
	private void stopLocation() {
		// The null check makes repeat calls harmless: the listener calls this after its first
		// callback and onDestroy calls it again.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(listener);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
	}

	private class MyLocationListener implements AMapLocationListener {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
				// Only a location whose exception error code is 0 updates the fields; a null
				// location or any other code leaves them as they were, but location is still
				// stopped below.
				if (amapLocation.getAMapException().getErrorCode() == 0) {
					// 获取位置信息  
					String locationArr = Utils.bd_encrypt(amapLocation.getLongitude(), amapLocation.getLatitude());
					longitude = String.valueOf(locationArr.split(",")[0]);
					latitude = String.valueOf(locationArr.split(",")[1]);
					pCode = amapLocation.getCityCode();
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
	}

	/**
	 * 搜索数据
	 */
	private void getData(String searchKey) {
		// An empty keyword does nothing: no progress dialog, no request, and the current list
		// stays.
		if (!TextUtils.isEmpty(searchKey)) {
			showProgress("搜索中...");
			final Map<String, String> map = new HashMap<String, String>();
			map.put("keyword", searchKey);
			// A stored city code is passed through Integer.parseInt, so "010" is sent as "10";
			// without a code, "10" is sent.
			map.put("pcode", TextUtils.isEmpty(pCode) ? "10" : "" + Integer.parseInt(pCode));
			map.put("longitude", TextUtils.isEmpty(longitude) ? "116.422824" : longitude);// 默认经度
			map.put("latitude", TextUtils.isEmpty(latitude) ? "39.934427" : latitude);// 默认纬度
			new PosRequest() {
				@Override
				public void onFinish(String result) {
					hideProgress();
					try {
						Type type = new TypeToken<ResponseBean<List<PosGroupBean>>>() {
						}.getType();
						ResponseBean<List<PosGroupBean>> rBean = new Gson().fromJson(result, type);
						// The clear runs only after parsing succeeds, so if fromJson throws, the
						// earlier results stay. Any code other than "0000" leaves the list empty,
						// and "-1" also shows the server message.
						beans.clear();
						if ("0000".equals(rBean.getCode())) {
							beans.addAll(rBean.getDetailInfo());
						} else if ("-1".equals(rBean.getCode())) {
							EToast.show(context, rBean.getMessage());
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs whether or not the response parsed, so the list and the empty view
						// always match the current beans.
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						showNoDataView();
					}
				}
			}.post("ShopSelect", "Shoplist", map);
		}
	}

	private void showNoDataView() {
		// A null or empty list shows the "emptys" view; otherwise it is hidden.
		if (beans == null || beans.size() == 0) {
			findViewById(R.id.emptys).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.emptys).setVisibility(View.GONE);
		}
	}

}
