/*
 * Shows a paged list of notice messages for the current shop, fetched from the "Shop/myMessage"
 * service with type 1 and 20 items per page. Pull-to-refresh and the
 * "TC_ManagerListFragment_refresh" bus event both reset to page 1 and set isResh, so the next
 * successful reply replaces the list. Scrolling to the end requests the next page and appends it.
 * Tapping an item marks it read and opens its detail screen, and page views are reported to Umeng
 * analytics.
 */
package xyz.belnenix.cloudpos.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.MsgManageDetailActivity;
import xyz.belnenix.cloudpos.adapters.MsgListAdapter;
import xyz.belnenix.cloudpos.beans.MsgListBean;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.EListView;

public class ManagerListFragment extends BaseFragment {

	private Class<?> msgDetail;
	private SwipeRefreshLayout refresh;
	private EListView mList;
	private MsgListAdapter mAdapter;
	private List<MsgListBean> mData;
	private final String mPageName = "Y_MANAGER_NOTICE_VIEW";

	/**
	 * Sent as pagesize on every request; pageindex is the 1-based page asked for next.
	 */
	private static final short LIMIT = 20;
	private short pageindex = 1;
	/**
	 * Set by a refresh and cleared only by a successful reply, so after a failed reload the next
	 * successful page still replaces the list instead of appending.
	 */
	private boolean isResh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy so the bus stops calling onEvent once the
		// fragment is gone.
		EventBus.getDefault().register(this);
	}

	/**
	 * Receives every String posted on the default bus. The first event only redraws the current
	 * rows, while the second reloads from page 1.
	 */
	public void onEvent(String event) {
		if (event.equals("ManagerListFragment_refresh")) {
			mAdapter.notifyDataSetChanged();
		}
		if (event.equals("TC_ManagerListFragment_refresh")) {
			pageindex = 1;
			isResh = true;
			getData();
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
		View rootView = layoutInflater.inflate(R.layout.fragement_msg, viewGroup, false);
		getData();
		return rootView;
	}

	@Override
	protected void findView() {
		refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
		mList = (EListView) rootView.findViewById(R.id.list);
	}

	@Override
	protected void initView() {
		refresh.setColorSchemeResources(R.color.app_blue, R.color.material_blue_grey_900);
		mData = new ArrayList<MsgListBean>();
		mAdapter = new MsgListAdapter(getActivity(), mData);
		mList.setAdapter(mAdapter);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListener() {
		// 刷新
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageindex = 1;
				isResh = true;
				getData();
			}
		});

		// 加载更多
		mList.setAutoLoadingListener(new EListView.AutoLoadingListener() {

			@Override
			public void onLoadingData() {
				// For example, with page 2 shown this asks for pageindex 3 with pagesize 20, and
				// because isResh is false the rows are appended.
				pageindex = (short) (pageindex + 1);
				getData();
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), MsgManageDetailActivity.class);
				MsgListBean bean = mData.get(position);
				// Marks the list's own bean as read before passing it on, so the row shows as read
				// the next time the adapter redraws, for example on "ManagerListFragment_refresh".
				bean.setIsread(1);
				intent.putExtra("mBean", bean);
				intent.putExtra("REQUEST_NAME", "ManagerListFragment");
				startActivity(intent);
			}
		});
	}

	public void getData() {
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("type", "1");
		mp.put("pagesize", String.valueOf(LIMIT));
		mp.put("pageindex", String.valueOf(pageindex));
		mp.put("shopid", MyApplication.getMember().getShopid());
		new PosRequest() {

			@Override
			public void onFinish(String s) {
				try {
					// Both loading indicators are stopped before parsing, so they end even when
					// the reply is rejected or cannot be parsed.
					refresh.setRefreshing(false);
					mList.setLoadingFinished();
					Type type = new TypeToken<ResponseBean<List<MsgListBean>>>() {
					}.getType();
					ResponseBean<List<MsgListBean>> rBean = new Gson().fromJson(s, type);
					// "0000" is the only code treated as success; any other code, or a null parse
					// result, shows the empty view.
					if (rBean != null && "0000".equals(rBean.getCode())) {
						if (isResh) {
							mData.clear();
							isResh = false;
						}
						if (rBean.getDetailInfo() != null)
							mData.addAll(rBean.getDetailInfo());
						mAdapter.notifyDataSetChanged();
					} else {
						mList.setEmptyView(rootView.findViewById(android.R.id.empty));
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} finally {
					// Runs after success, a server error or a parse error alike, so an empty list
					// always ends with the empty view attached.
					if (mData.size() < 1)
						mList.setEmptyView(rootView.findViewById(android.R.id.empty));
				}

			}
		}.post("Shop", "myMessage", mp);
	}

	public void setMsgDetailActivity(Class<?> msgDetail) {
		this.msgDetail = msgDetail;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so Umeng records the time spent on this page.
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(getActivity());
	}
}
