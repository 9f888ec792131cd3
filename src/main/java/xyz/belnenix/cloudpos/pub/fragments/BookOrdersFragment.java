/*
 * Shows a paged, pull-to-refresh list of the current shop's orders fetched from the server, and
 * opens a detail screen when a row is tapped. refreshData resets to page 1 and sets isBrush so the
 * next response replaces the list. Auto-loading advances pageIndex and appends. A page shorter
 * than LIMIT stops further auto-loading. The fragment is on the default EventBus from onCreate to
 * onDestroy and reloads on refresh events or on a refresh result from the detail screen.
 */
package xyz.belnenix.cloudpos.pub.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.pub.adapters.BookOrdersAdapter;
import xyz.belnenix.cloudpos.pub.beans.BookOrderBean;
import xyz.belnenix.cloudpos.pub.beans.OrderPorderListBean;
import xyz.belnenix.cloudposlib.R;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.EListView;

public class BookOrdersFragment extends BaseFragment {
	/**
	 * Posted after a refresh event arrives, so other subscribers can reload too.
	 */
	public static final String EVENT_HOME_REFRESH = "IndexPage1Fragment_refresh";
	/**
	 * String event that triggers a reload here. onEvent compares it with equals.
	 */
	public static final String EVENT_REFRESH = "_refresh";
	
	/**
	 * Matches results from the detail activity in onActivityResult.
	 */
	private static final short REQUEST_CODE_D = 1;

	private SwipeRefreshLayout refreshLayout;
	private EListView mListView;
	private BookOrdersAdapter mAdapter;

	private List<BookOrderBean> beans;
	/**
	 * Page number sent to the server, starting at 1. refreshData resets it and auto-loading
	 * increments it.
	 */
	private int pageIndex;
	/**
	 * Set before a first-page request so resolveJson clears the old rows before adding new ones.
	 * It is cleared once that happens.
	 */
	private boolean isBrush = false;// 是否刷新
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy so events stop once the fragment is destroyed.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
		return layoutInflater.inflate(R.layout.layout_expandable_list, viewGroup, false);
	}
	
	@Override
	protected void findView() {
		mListView = (EListView) rootView.findViewById(R.id.listview);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
	}
	
	@Override
	protected void initView() {
		if (BaseApplication.getAppType() == 3) {
			rootView.findViewById(R.id.set_list_bt).setVisibility(View.GONE);
		}
		if (BaseApplication.getAppType() == 1) {
			rootView.findViewById(R.id.delete_btn).setVisibility(View.GONE);
		}
		refreshLayout.setColorSchemeResources(R.color.app_blue, R.color.e_orange,
				R.color.e_green);
		beans = new ArrayList<>();
		// The adapter is built on the beans list itself, so the later clear and addAll calls on
		// beans change what it shows. notifyDataSetChanged then redraws.
		mAdapter = new BookOrdersAdapter(context, beans);
		mListView.setAdapter(mAdapter);
		refreshData();
	}
	
	@Override
	protected void initData() {
	}
	
	@Override
	protected void setListener() {
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BookOrderBean bookOrderBean=beans.get(position);
				// Copies the booking fields into the bean type the detail screen takes under the
				// "bean" extra. Prepay is converted to text and the trade status is fixed at 4.
				OrderPorderListBean bean=new OrderPorderListBean();
				bean.setId(bookOrderBean.getId());
				bean.setPhone(bookOrderBean.getPhone());
				bean.setAddress(bookOrderBean.getAddress());
				bean.setCtime(bookOrderBean.getCtime());
				bean.setNum(bookOrderBean.getNum());
				bean.setPaymoney(bookOrderBean.getPaymoney());
				bean.setPayway(bookOrderBean.getPayway());
				bean.setPrepay(""+bookOrderBean.getPrepay());
				bean.setTradestatus(4);
				Intent intent=new Intent(Intent.ACTION_MAIN);
				String className="xyz.belnenix.cloudpos.activitys.OrderDetailActivity";
				// The detail activity is resolved by class name at run time within this app's
				// package.
				intent.setClassName(context.getPackageName(), className);
				intent.putExtra("bean", bean);
				startActivityForResult(intent, REQUEST_CODE_D);
			}
		});
		
		mListView.setAutoLoadingListener(new EListView.AutoLoadingListener() {
			@Override
			public void onLoadingData() {
				// Advances the page before requesting. Because isBrush is false here, resolveJson
				// appends the new rows.
				pageIndex++;
				getList();
			}
		});
	}

	private void refreshData() {
		// Re-enables auto-loading, which an earlier short page may have turned off.
		mListView.setCanAutoLoading(true);
		pageIndex = 1;
		isBrush = true;
		getList();
	}

	private void getList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageindex", String.valueOf(pageIndex));
		map.put("pagesize", String.valueOf(LIMIT));
		map.put("shopid", BaseApplication.getMember().getShopid());
		PosRequest request = new PosRequest() {
			@Override
			public void onFinish(String result) {
				resolveJson(result);
			}
		};
		// The response arrives in onFinish and is handled by resolveJson.
		request.post("Signedorder", "YDsel", map);
	}

	private void resolveJson(String result) {
		// Stops the refresh spinner whether or not parsing succeeds.
		refreshLayout.setRefreshing(false);
		try {
			Type type = new TypeToken<ResponseBean<List<BookOrderBean>>>() {
			}.getType();
			ResponseBean<List<BookOrderBean>> rBean = new Gson().fromJson(
					result, type);
			// Only a response with code "0000" changes the list. Any other code, or a parse
			// failure whose exception is only printed, leaves beans as it was.
			if ("0000".equals(rBean.getCode())) {// 成功
				if (isBrush) {
					beans.clear();
					isBrush = false;
				}
				beans.addAll(rBean.getDetailInfo());
				mAdapter.notifyDataSetChanged();
				// With LIMIT at 17, a page of 5 rows means the last page was reached, so
				// auto-loading stays off until the next refreshData.
				if (rBean.getDetailInfo().size() < LIMIT) {
					mListView.setCanAutoLoading(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after both success and failure, so the empty view always matches beans.
			noDataShow();
		}
	}

	/**
	 * Hides the android.R.id.empty view when beans holds at least one row and shows it otherwise.
	 */
	private void noDataShow() {
		if (beans != null && beans.size() > 0) {
			rootView.findViewById(android.R.id.empty)
					.setVisibility(View.GONE);
		} else {
			rootView.findViewById(android.R.id.empty).setVisibility(
					View.VISIBLE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_D) {
			// On success the host activity also reports RESULT_OK and closes, passing the outcome
			// up the chain.
			if (resultCode == Activity.RESULT_OK) {
				context.setResult(Activity.RESULT_OK);
				getActivity().finish();
			} else if (resultCode == 100) {// 刷新
				refreshData();
			}
		}
	}

	/**
	 * Page size sent as pagesize, and also the threshold for detecting the last page.
	 */
	private static final short LIMIT = 17;
	/**
	 * EventBus calls this for String posts. Only EVENT_REFRESH is handled: it re-posts
	 * EVENT_HOME_REFRESH and then reloads from page 1.
	 */
	public void onEvent(String event) {
		if (event.equals(EVENT_REFRESH)) {
			EventBus.getDefault().post(EVENT_HOME_REFRESH);
			refreshData();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
