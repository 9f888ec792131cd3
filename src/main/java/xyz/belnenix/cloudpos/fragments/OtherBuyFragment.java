/*
 * Lists items other users bought, in pages of 20, with keyword search, pull-to-refresh and
 * auto-loading at the bottom of the list. All three paths go through getData, which records the
 * keyword and posts it with the current page. The reply callback appends results to buyBeans, the
 * same list the adapter displays. pageindex, currentKeyWord and isResh are shared state: a search
 * or a refresh resets the page to 1 and sets isResh, so the next successful reply replaces the
 * list instead of extending it. Tapping a row opens a chat screen for that row's item.
 */
package xyz.belnenix.cloudpos.fragments;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.GeneralSubActivity;
import xyz.belnenix.cloudpos.adapters.OtherBuyAdapter;
import xyz.belnenix.cloudpos.beans.BuyBean;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.Log;
import xyz.belnenix.cloudposlib.views.EListView;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;
import xyz.belnenix.fwlib.common.BaseFragment;

/**
 * 别人购买
 */
public class OtherBuyFragment extends BaseFragment {

	private SwipeRefreshLayout refreshLayout;
	private EListView mListView;
	private EditText searchET;
	private TextView noDataTV;
	/**
	 * One-based page number sent as pageindex; incremented before each auto-load request.
	 */
	private int pageindex = 1;
	/**
	 * Page size; a reply shorter than this means there are no further pages.
	 */
	private final static int LIMIT = 20;
	// keyword of the list currently shown
	private String currentKeyWord = "";
	// refresh data
	private boolean isResh = false;
	// 物品数据
	private List<BuyBean> buyBeans = new ArrayList<BuyBean>();
	// adapter
	private OtherBuyAdapter otherBuyAdapter;
	/**
	 * Current progress HUD; showProgress and hideProgress keep at most one tracked here.
	 */
	private ZProgressHUD zp1;

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_other_buy, container, false);
	}

	@Override
	protected void findView() {
		mListView = (EListView) rootView.findViewById(R.id.listview);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
		searchET = (EditText) rootView.findViewById(R.id.et_search);
		noDataTV = (TextView) rootView.findViewById(R.id.tv_no_data);
	}

	@Override
	protected void initView() {
		// 设置适配器
		otherBuyAdapter = new OtherBuyAdapter(mContext, buyBeans);
		mListView.setAdapter(otherBuyAdapter);

		// First load: isResh is false, but the list is empty, so appending gives the same result
		// as replacing.
		getData("", true);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
		// 搜索按钮
		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 按了搜索之后关闭软键盘并查询
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onSearch(v.getText().toString().trim());
				}
				// Returning false leaves the action unconsumed, so the default IME handling still
				// runs.
				return false;
			}
		});

		// 下拉刷新
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 执行刷新,二次刷新前要做的设置
				pageindex = 1;
				// Makes the next successful reply clear the old rows.
				isResh = true;
				// Re-enables auto-loading, which an earlier short page or error may have turned
				// off.
				mListView.setCanAutoLoading(true);
				// Refresh always sends an empty keyword, so it drops any active
				// search filter.
				getData("", false);

			}
		});

		// 滑到底部加载更多
		mListView.setAutoLoadingListener(new EListView.AutoLoadingListener() {
			@Override
			public void onLoadingData() {
				// 执行加载数据
				pageindex++;
				// Reuses the stored keyword so the next page matches the list on screen; after a
				// search for "tea" has returned page 1, this requests page 2 for "tea".
				getData(currentKeyWord, true);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// 跳转页面
				Intent intent = new Intent(mContext, GeneralSubActivity.class);
				intent.putExtra("key_title", getString(R.string.title_other_buy));
				intent.putExtra("key_class", ChatFragment.class.getName());
				intent.putExtra("key_from", "otherBuy");
				// The position indexes buyBeans directly, and that item is passed as the "bean"
				// extra for ChatFragment.
				intent.putExtra("bean", (Serializable)buyBeans.get(position));
				startActivity(intent);
			}
		});
	}

	/**
	 * isShow is false for pull-to-refresh, whose own spinner already shows progress.
	 */
	protected void getData(String keyWord, final boolean isShow) {
		if (isShow) showProgress();
		// Stored before the request so that later pages follow this query.
		currentKeyWord = keyWord;
		// 网络请求
		Map<String, String> mp = new HashMap<String, String>();
		// 请求参数
		mp.put("keyword", keyWord);
		mp.put("pageindex", String.valueOf(pageindex));
		mp.put("pagesize", String.valueOf(LIMIT));
		new PosRequest() {
			@Override
			public void onFinish(String string) {
				// Both loading indicators stop first, whether the reply succeeds or fails.
				refreshLayout.setRefreshing(false);
				mListView.setLoadingFinished();
				try {
					// 解析数据
					Type type = new TypeToken<ResponseBean<List<BuyBean>>>() {
					}.getType();
					ResponseBean<List<BuyBean>> rBean = new Gson().fromJson(string, type);
					// 判断是否请求成功
					if ("0000".equals(rBean.getCode())) {
						// 添加数据
						// 是否刷新
						if (isResh) {
							//清空数据
							buyBeans.clear();
							isResh = false;
						}
						// 重新添加
						buyBeans.addAll(rBean.getDetailInfo());
						// The adapter was built over this same list, so notifying it is enough to
						// redraw the rows.
						otherBuyAdapter.notifyDataSetChanged();
						// 不足一页时停止自动加载
						if (rBean.getDetailInfo().size() < LIMIT) {
							// A reply of 20 rows keeps auto-loading on; a reply of 7 turns it off
							// until a refresh or a full page turns it back on.
							mListView.setCanAutoLoading(false);
						} else {
							mListView.setCanAutoLoading(true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Result", string);
					// A parse failure, including a null detail list rejected by addAll, turns
					// auto-loading off.
					mListView.setCanAutoLoading(false);
				} finally {
					// Runs after every reply, so the HUD closes and the empty-state label matches
					// buyBeans even when parsing failed.
					hideProgress();
					//判断是否为空
					if (buyBeans.size() == 0) {
						noDataTV.setVisibility(View.VISIBLE);
					} else {
						noDataTV.setVisibility(View.GONE);
					}
				}
			}
		}.post("Personal", "shopBuyList", mp);
	}

	/**
	 * 点击搜索摁钮
	 */
	private void onSearch(String searchKey) {
		// 获取InputMethodManager，隐藏软键盘
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchET.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
		// Same reset as pull-to-refresh, but the typed keyword is kept and a HUD is shown.
		isResh = true;
		pageindex = 1;
		//查询
		getData(searchKey, true);
	}

	/**
	 * 显示进度条
	 */
	private void showProgress() {
		// Dismisses any HUD still showing before zp1 is replaced, so an earlier one is not left on
		// screen.
		hideProgress();
		zp1 = new ZProgressHUD(mContext);
		zp1.show();
	}

	/**
	 * 隐藏进度条
	 */
	private void hideProgress() {
		if (zp1 != null && zp1.isShowing()) {
			zp1.dismiss();
		}
	}
}
