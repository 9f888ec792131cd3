/*
 * Shows a paged, filterable list of shops and reloads it whenever the location, a filter button, a
 * swipe or a scroll to the end asks for more. A single AMap location fix sets the coordinates and
 * area code. getListData builds the query from the shared filter fields pCode, shopType, distance,
 * longitude and latitude, where "-1" means no filter, and posts it. analyticalList merges the
 * reply into beans, which backs the adapter. refreshList goes back to page 1 and sets isResh, so
 * the next reply replaces the list, while auto-loading raises pageIndex and appends. Other reply
 * codes are read as up to three suggested cities, shown as buttons that switch the area.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.CityBean;
import xyz.belnenix.cloudpos.pub.adapters.PosGroupAdapter;
import xyz.belnenix.cloudpos.pub.beans.ClassificationBean;
import xyz.belnenix.cloudpos.pub.beans.PosGroupBean;
import xyz.belnenix.cloudpos.pub.beans.ProvinceBean;
import xyz.belnenix.cloudpos.pub.utils.Utils;
import xyz.belnenix.cloudpos.pub.views.NewPGDistanceButton;
import xyz.belnenix.cloudpos.pub.views.PGAreaButton;
import xyz.belnenix.cloudpos.pub.views.PGSortButton;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EListView;
import xyz.belnenix.cloudposlib.views.EToast;

public class PosGroupListActivity extends BaseActivity implements OnClickListener {
	/**
	 * Page size, sent as Pagesize; a reply holding exactly this many items keeps auto-loading on,
	 * and any other count turns it off.
	 */
	private static final short LIMIT = 20;
	/**
	 * Request code for the shop detail screen; an OK result from it closes this list as well.
	 */
	private static final int REQ_SHOPINFO = 16;

	private EditText searchEdt;
	private PGAreaButton areaBtn;
	private PGSortButton pGSortBtn;
	private NewPGDistanceButton distanceBtn;
	private SwipeRefreshLayout refreshLayout;
	private EListView mListView;
	/**
	 * beans is the adapter's list, cleared on refresh and appended on each later page; mBean holds
	 * only the most recent page received.
	 */
	public List<PosGroupBean> beans, mBean;
	private List<CityBean> cityBeans;
	private PosGroupAdapter mAdapter;
	/**
	 * Starts as DISTANCE to match the distance button, which findView marks as selected.
	 */
	private RequestType request_type = RequestType.DISTANCE;

	private LocationManagerProxy mLocationManagerProxy;
	private MyLocationListener listener;

	/**
	 * "-1" leaves the matching key out of the query; pCode is later replaced by the location's
	 * city code or by a suggested city.
	 */
	private String pCode = "-1";
	private String shopType = "-1";
	/**
	 * The coordinates stay "0" until a location fix succeeds, and "0" is still sent; distance
	 * holds the label picked on the distance button, not a number.
	 */
	private String longitude = "0", latitude = "0", distance = "0";
	private int pageIndex = 1;
	/**
	 * Set by refreshList and cleared by analyticalList after it empties beans, so only the first
	 * reply after a refresh replaces the list.
	 */
	private boolean isResh = false;
	private Button bt1, bt2, bt3;
	private LinearLayout buttonLL;
	private TextView hintTV, tv_ditu;

	private enum RequestType {
		AREA, SORT, DISTANCE
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pos_group);
		ActAllManage.add(getClass().getName(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String setTitle() {
		return "";
	}

	@Override
	protected void findView() {
		searchEdt = (EditText) findViewById(R.id.edt_search);
		searchEdt.setOnClickListener(this);
		hintTV = (TextView) findViewById(R.id.tv_hint);
		areaBtn = (PGAreaButton) findViewById(R.id.area_btn);
		pGSortBtn = (PGSortButton) findViewById(R.id.classification_btn);
		distanceBtn = (NewPGDistanceButton) findViewById(R.id.distance_btn);
		distanceBtn.setSelected(true);

		mListView = (EListView) findViewById(android.R.id.list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
		bt1 = (Button) findViewById(R.id.bt_1);
		bt2 = (Button) findViewById(R.id.bt_2);
		bt3 = (Button) findViewById(R.id.bt_3);
		buttonLL = (LinearLayout) findViewById(R.id.ll_button);

	}

	@Override
	protected void initView() {
		listener = new MyLocationListener();
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		// The listener stops location after its first callback, so only one fix is ever used to
		// fill the coordinates and area.
		mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, -1l, 2000.f, listener);
		mLocationManagerProxy.setGpsEnable(true);

		areaBtn.setProvinces(Utils.getProvinces(context));

		// Loads the shop categories for the sort button in a separate request from the shop list.
		getData();
		beans = new ArrayList<PosGroupBean>();
		mAdapter = new PosGroupAdapter(context, beans);
		mListView.setAdapter(mAdapter);
		mListView.setCanAutoLoading(true);
	}

	@Override
	protected void setListener() {
		areaBtn.setOnMenuItemClickListener(new PGAreaButton.OnMenuItemClickListener() {
			@Override
			public void onItemClick(ProvinceBean.CityBean cityBean) {
				// Choosing the city already active in AREA mode does nothing, so the list is not
				// reloaded for the same filter.
				if (!(request_type == RequestType.AREA && cityBean.getPcode().equals(pCode))) {
					resetAreaView();
					request_type = RequestType.AREA;
					pCode = cityBean.getPcode();
					areaBtn.setText(cityBean.getName());
					refreshList(true);
				}
			}
		});

		pGSortBtn.setOnMenuItemClickListener(new PGSortButton.OnMenuItemClickListener() {
			@Override
			public void onItemClick(ClassificationBean classificationBean) {
				if (!(request_type == RequestType.SORT && classificationBean.getId().equals(shopType))) {
					// Sets the area arrow the same way resetAreaView does, but marks area as not
					// selected, leaving sort as the only highlighted filter; pCode is kept, so the
					// area filter still applies.
					Drawable nav_up = getResources().getDrawable(R.drawable.bg_pos_xia);
					nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
					areaBtn.setCompoundDrawables(null, null, nav_up, null);
					areaBtn.setSelected(false);
					areaBtn.resetView();
					pGSortBtn.setSelected(true);
					pGSortBtn.setText(classificationBean.getExp());
					distanceBtn.setSelected(false);
					request_type = RequestType.SORT;
					shopType = classificationBean.getId();
					refreshList(true);
				}
			}
		});

		distanceBtn.setOnMenuItemClickListener(new NewPGDistanceButton.OnMenuItemClickListener() {
			@Override
			public void onItemClick(String item) {
				Drawable nav_up = getResources().getDrawable(R.drawable.bg_pos_xia);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				areaBtn.setCompoundDrawables(null, null, nav_up, null);
				areaBtn.setSelected(false);
				areaBtn.resetView();
				pGSortBtn.setSelected(false);
				pGSortBtn.resetView();
				distanceBtn.setSelected(true);
				distanceBtn.setText(item);
				request_type = RequestType.DISTANCE;
				distance = item;
				refreshList(true);
			}
		});
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Passes false, so no progress dialog; the swipe spinner is stopped in
				// getListData's onFinish.
				refreshList(false);
			}
		});

		mListView.setAutoLoadingListener(new EListView.AutoLoadingListener() {
			@Override
			public void onLoadingData() {
				// The page is raised before the request; isResh is false here, so analyticalList
				// appends the reply.
				pageIndex++;
				getListData(true);
			}
		});

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is used directly as an index into beans, the same list the adapter
				// shows.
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
		case R.id.edt_search:
			// Setting the input type to none keeps the keyboard from opening; the search itself
			// happens in SearchActivity.
			searchEdt.setInputType(InputType.TYPE_NULL);
			Intent intent = new Intent(context, SearchActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLocation();
	}

	/**
	 * The null check, followed by clearing the field, lets this run twice (after the first fix and
	 * again in onDestroy) without touching a released proxy.
	 */
	private void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(listener);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}

	private class MyLocationListener implements AMapLocationListener {

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// If the location is null or has a non-zero error code, the coordinates and pCode keep
			// their earlier values, but the list is still loaded and location still stops.
			if (amapLocation != null) {
				if (amapLocation.getAMapException().getErrorCode() == 0) {
					// The result of bd_encrypt is split on a comma: the part before it becomes
					// longitude and the part after it becomes latitude.
					String locationArr = Utils.bd_encrypt(amapLocation.getLongitude(), amapLocation.getLatitude());
					longitude = String.valueOf(locationArr.split(",")[0]);
					latitude = String.valueOf(locationArr.split(",")[1]);
					// The last character of the city name is cut off, so a five-character name is
					// shown as four.
					areaBtn.setText(amapLocation.getCity().substring(0, amapLocation.getCity().length() - 1));
					pCode = amapLocation.getCityCode();
				}
			}
			refreshList(false);
			stopLocation();
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * All filter changes pass through here, and auto-loading is turned back on because a short
	 * earlier page may have turned it off.
	 */
	private void refreshList(boolean isShow) {
		pageIndex = 1;
		isResh = true;
		mListView.setCanAutoLoading(true);
		getListData(isShow);
	}

	private void getListData(boolean isShow) {
		if (isShow) {
			showProgress("");
		}
		Map<String, String> map = new HashMap<String, String>();
		if (!"-1".equals(pCode)) {
			// The code is sent as a parsed integer, so leading zeros are dropped: "0755" is sent
			// as "755".
			map.put("pcode", Integer.parseInt(pCode) + "");
		}
		if (!"-1".equals(shopType)) {
			map.put("shoptype", shopType);
		}
		// Only the three metre labels send a number (for example "1000M" sends "1000"); the sort
		// labels, the initial "0" and any other value send an empty distance.
		if ("智能排序".equals(distance)) {
			map.put("distance", "");
		} else if ("按人气排序".equals(distance)) {
			map.put("distance", "");
		} else if ("按效率排序".equals(distance)) {
			map.put("distance", "");
		} else if ("500M".equals(distance)) {
			map.put("distance", "500");
		} else if ("1000M".equals(distance)) {
			map.put("distance", "1000");
		} else if ("1500M".equals(distance)) {
			map.put("distance", "1500");
		} else {
			map.put("distance", "");
		}
		map.put("longitude", longitude);
		map.put("latitude", latitude);
		map.put("pageindex", String.valueOf(pageIndex));
		map.put("Pagesize", String.valueOf(LIMIT));

		new PosRequest() {
			@Override
			public void onFinish(String s) {
				// The progress dialog, swipe spinner and loading footer are all stopped before
				// parsing, so the UI settles even when parsing throws.
				hideProgress();
				refreshLayout.setRefreshing(false);
				mListView.setLoadingFinished();
				analyticalList(s);
			}
		}.post("ShopSelect", "Shoplist", map);
	}

	private void analyticalList(String s) {
		try {
			Type type = new TypeToken<ResponseBean<List<PosGroupBean>>>() {
			}.getType();
			ResponseBean<List<PosGroupBean>> rBean = new Gson().fromJson(s, type);

			// The list is cleared before the code is checked, so a refresh that returns an error
			// or city suggestions still leaves the list empty.
			if (isResh) {
				beans.clear();
				isResh = false;
			}
			if ("0000".equals(rBean.getCode())) {
				mBean = rBean.getDetailInfo();
				beans.addAll(rBean.getDetailInfo());
				buttonLL.setVisibility(View.INVISIBLE);
				hintTV.setVisibility(View.GONE);
				// A full page means more may follow: 20 items keep auto-loading on, while 7 items
				// turn it off and show the empty view if beans ends up empty.
				if (rBean.getDetailInfo().size() == LIMIT) {
					return;
				}
				mListView.setCanAutoLoading(false);
				showNoDataView();
				return;
			}
			// Code "-1" carries a message, which is shown as a toast, and the list stays as it was
			// after any clearing.
			if (rBean.getCode().equals("-1")) {
				EToast.show(context, rBean.getMessage());
			} else {
				// Other codes carry a list of suggested cities instead of shops
				cityBeans = new ArrayList<CityBean>();
				// The same reply text is parsed a second time with the city type; a null detail
				// list leaves cityBeans empty.
				Type type0 = new TypeToken<ResponseBean<List<CityBean>>>() {
				}.getType();
				ResponseBean<List<CityBean>> rBean0 = new Gson().fromJson(s, type0);
				if (rBean0.getDetailInfo() != null) {
					cityBeans.addAll(rBean0.getDetailInfo());
				}
				showCityDataView();
			}
		} catch (Exception e) {
			// Any exception while parsing is only printed; the finally block still refreshes the
			// adapter.
			e.printStackTrace();
		} finally {
			if (mAdapter != null) {
				// Runs on every path, so both a cleared list and an appended page show up.
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void showCityDataView() {
		// The hint appears whenever suggestions arrive; with none, the city buttons and the empty
		// view are left as they were.
		hintTV.setVisibility(View.VISIBLE);
		if (cityBeans.size() == 0) {

		} else {
			buttonLL.setVisibility(View.VISIBLE);
			findViewById(R.id.emptys).setVisibility(View.GONE);

			// One city shows bt1 only, two show bt1 and bt2, and three or more show all three
			// buttons and ignore the rest; bt1 is never hidden here.
			if (cityBeans.size() == 1) {
				bt1.setText(cityBeans.get(0).cityname);
				bt2.setVisibility(View.GONE);
				bt3.setVisibility(View.GONE);
			} else if (cityBeans.size() == 2) {
				bt1.setText(cityBeans.get(0).cityname);
				bt2.setText(cityBeans.get(1).cityname);
				bt2.setVisibility(View.VISIBLE);
				bt3.setVisibility(View.GONE);
			} else {
				bt1.setText(cityBeans.get(0).cityname);
				bt2.setText(cityBeans.get(1).cityname);
				bt3.setText(cityBeans.get(2).cityname);
				bt2.setVisibility(View.VISIBLE);
				bt3.setVisibility(View.VISIBLE);
			}

			// The listeners are set again on each call and read cityBeans when clicked, so they
			// always use the latest suggestions.
			bt1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Changes area, clears type and distance, and reloads from page 1.
					areaBtn.setText(cityBeans.get(0).cityname);
					// The name shown comes from cityname and the code sent comes from city;
					// resetView then clears the type and distance before page 1 is reloaded.
					pCode = cityBeans.get(0).city;
					resetView();
					resetAreaView();
					refreshList(true);
				}
			});

			bt2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Same as bt1, but for the second suggestion.
					areaBtn.setText(cityBeans.get(1).cityname);
					pCode = cityBeans.get(1).city;
					resetView();
					resetAreaView();
					refreshList(true);
				}
			});
			bt3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Same as bt1, but for the third suggestion.
					areaBtn.setText(cityBeans.get(2).cityname);
					pCode = cityBeans.get(2).city;
					resetView();
					resetAreaView();
					refreshList(true);
				}
			});

		}
	}

	private void resetAreaView() {
		// Only the buttons change: the area button is highlighted and the other two menus are
		// cleared, while request_type and the filter values are left for callers to set.
		Drawable nav_up = getResources().getDrawable(R.drawable.bg_pos_xia);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
		areaBtn.setCompoundDrawables(null, null, nav_up, null);
		areaBtn.setSelected(true);
		pGSortBtn.setSelected(false);
		distanceBtn.setSelected(false);
		distanceBtn.resetView();
		pGSortBtn.resetView();
	}

	/**
	 * 重新设置全部条件
	 */
	private void resetView() {
		// Labels and values are reset together, so the next request sends no shoptype and, because
		// this distance label maps to empty, an empty distance.
		pGSortBtn.setText("全部");
		distanceBtn.setText("智能排序");
		shopType = "-1";
		distance = "智能排序";
		areaBtn.resetView();
	}

	/**
	 * 显示没有数据界面
	 */
	private void showNoDataView() {
		// Called only after a short page, so the empty view reflects the whole list rather than
		// the last page.
		if (beans == null || beans.size() == 0) {
			findViewById(R.id.emptys).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.emptys).setVisibility(View.GONE);
		}
	}

	/**
	 * Returns null after a toast when the code is "-1"; any other code returns the detail list,
	 * which may itself be null.
	 */
	private List<ClassificationBean> analyticalClassification(String s) {
		Type type = new TypeToken<ResponseBean<List<ClassificationBean>>>() {
		}.getType();
		ResponseBean<List<ClassificationBean>> rBean = new Gson().fromJson(s, type);
		if (rBean.getCode().equals("-1")) {
			EToast.show(context, rBean.getMessage());
			return null;
		} else {
			return rBean.getDetailInfo();
		}
	}

	public void getData() {
		showProgress("");
		Map<String, String> mp = new HashMap<String, String>();
		new PosRequest() {
			@Override
			public void onFinish(String s) {
				List<ClassificationBean> classificationBeans = analyticalClassification(s);
				// On a null result the sort button is left without categories.
				if (classificationBeans != null) {
					pGSortBtn.setClassificationBean(classificationBeans);
				}
			}
		}.post("ShopSelect", "ShopType", mp);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_SHOPINFO:
			if (resultCode == RESULT_OK) {
				// An OK result from the shop detail closes this list too.
				finish();
			}
			break;
		default:
			break;
		}
	}
}
