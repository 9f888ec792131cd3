/*
 * Lists phone orders for the member's shop page by page, filtered by payment status and payment
 * way chosen from two menu buttons. A filter change, swipe refresh, detail result code 100 or
 * resume resets pageindex to 1 and sets isResh, so getData clears the list and resolveData
 * replaces it. Auto loading instead bumps pageindex and appends the next page. resolveData stops
 * auto loading once a page returns fewer than LIMIT rows. Tapping a row opens OrderDetailActivity,
 * and an OK result from it is passed on to the host activity, which then finishes.
 */
package xyz.belnenix.cloudpos.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.OrderDetailActivity;
import xyz.belnenix.cloudpos.pub.adapters.OrderListAdapter;
import xyz.belnenix.cloudpos.pub.beans.OrderPorderListBean;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.Math;
import xyz.belnenix.cloudposlib.views.EListView;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.MenuButton;

public class PhoneOrderFragment extends BaseFragment {
	/**
	 * Request code for OrderDetailActivity, checked in onActivityResult.
	 */
	private static final int REQUEST_CODE_D = 1;
	private MenuButton statusButton, typeButton;
	private SwipeRefreshLayout refreshLayout;
	private EListView mListView;
	private OrderListAdapter mAdapter;
	private List<OrderPorderListBean> mBeans;
	/**
	 * Page size sent as pagesize; a page shorter than this marks the last page.
	 */
	private static final short LIMIT = 20;
	private short pageindex = 1;
	private int tradestatus = -1;                    //  订单支付状态值 -1:所有 3:支付成功
	private int payway = -1;                         //  支付方式 -1:所有 1:mpos支付 4:现金支付
	/**
	 * True while the next successful response should replace the list instead of being appended to
	 * it.
	 */
	private boolean isResh = false;
	/**
	 * Set when onActivityResult has already started a reload, so the onResume that follows skips a
	 * second one.
	 */
	private boolean reloadedOnResult = false;
	private String[] status = {"全部", "支付成功", "等待付款", "支付失败"};
	private String[] types = {"全部", "MPOS支付", "现金支付"};
	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup viewGroup) {
		return inflater.inflate(R.layout.fragment_order_list, viewGroup, false);
	}

	@Override
	protected void findView() {
		statusButton = (MenuButton) rootView.findViewById(R.id.status_button);
		typeButton = (MenuButton) rootView.findViewById(R.id.type_button);
		mListView = (EListView) rootView.findViewById(R.id.listview);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
	}

	@Override
	protected void initView() {
		refreshLayout.setColorSchemeResources(R.color.app_blue, R.color.e_red, R.color.e_gray);

	}

	@Override
	protected void initData() {
		statusButton.setData(status[0], status[1], status[2], status[3]);
		typeButton.setData(types[0], types[1], types[2]);
		// Marks the first entry, the "all" option, of each menu as selected to match the initial
		// -1 filters.
		onMenuClick(statusButton.getMenuParent().getChildAt(0), 0);
		onMenuClick(typeButton.getMenuParent().getChildAt(0), 0);
		mBeans = new ArrayList<>();
		mAdapter = new OrderListAdapter(context, mBeans);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void setListener() {
		statusButton.setOnItemClickListener(new MenuButton.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				statusButton.setText(status[position]);
				onMenuClick(view, position);
				// Maps menu position to the request value: 0 gives -1, which is not sent; 1 gives
				// 3; the rest give position - 1, so 2 gives 1 and 3 gives 2.
				if (position == 0) {
					tradestatus = -1;
				} else if (position == 1) {
					tradestatus = 3;
				} else {
					tradestatus = position - 1;
				}
				pageindex = 1;
				isResh = true;
				// Turns auto loading back on, since a short last page under the previous filter
				// may have turned it off.
				mListView.setCanAutoLoading(true);
				getData(true);
			}
		});
		typeButton.setOnItemClickListener(new MenuButton.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				typeButton.setText(types[position]);
				// Position 0 gives -1, which getData leaves out of the request; positions 1 and 2
				// give 1 and 4.
				if (position == 0) {
					payway = -1;
				} else if (position == 1) {
					payway = 1;
				} else if (position == 2) {
					payway = 4;
				}
				onMenuClick(view, position);
				pageindex = 1;
				isResh = true;
				mListView.setCanAutoLoading(true);
				getData(true);
			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageindex = 1;
				isResh = true;
				mListView.setCanAutoLoading(true);
				// Passes false so no progress dialog is shown, because the swipe layout already
				// shows its own spinner.
				getData(false);
			}
		});
		mListView.setAutoLoadingListener(new EListView.AutoLoadingListener() {
			@Override
			public void onLoadingData() {
				// isResh stays false here, so the next page is appended to the rows already shown.
				pageindex++;
				getData(true);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				// position indexes mBeans, the list handed to the adapter in initData.
				intent.putExtra("bean", mBeans.get(position));
				intent.putExtra("isFrom", "phoneOrder");
				startActivityForResult(intent, REQUEST_CODE_D);
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_D) {
			if (resultCode == Activity.RESULT_OK) {
				// An OK result from the detail screen is passed on to the host activity, which is
				// then closed.
				context.setResult(Activity.RESULT_OK);
				getActivity().finish();
			} else if (resultCode == 100) {
				pageindex = 1;
				isResh = true;
				getData(true);
				reloadedOnResult = true;
			}
		}
	}

	/**
	 * Shows the selection icon only on the tapped button. Every Button sibling in the same
	 * LinearLayout whose id differs loses its drawables. The tapped one gets the icon at its
	 * minimum size, with a negative padding derived from 10f through Math.dip2px.
	 */
	private void onMenuClick(View view, int position) {
		Drawable dr = getResources().getDrawable(R.drawable.btn_menu_item_icon_select);
		LinearLayout layout = (LinearLayout) view.getParent();
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			if (v instanceof Button) {
				Button b = (Button) v;
				if (b.getId() != view.getId()) {
					b.setCompoundDrawables(null, null, null, null);
				} else {
					dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
					((Button) view).setCompoundDrawables(dr, null, null, null);
					((Button) view).setCompoundDrawablePadding(0 - Math.dip2px(context, 10f));
				}
			}
		}
	}

	/**
	 * 获取数据
	 *
	 * @param s 默认加载数据,true显示,false不显示
	 */
	private void getData(boolean s) {
		// Pass true to show a progress dialog; swipe refresh passes false.
		if (s) {
			showProgress("");
		}
		// Clearing before the request empties the list on screen at once; resolveData clears it
		// again and resets isResh when the reply arrives.
		if (isResh) {
			mBeans.clear();
		}
		mAdapter.notifyDataSetChanged();
		Map<String, String> mp = new HashMap<>();
		// Filters still at -1 are left out of the map, so no value is sent for them.
		if (tradestatus > 0) {
			mp.put("tradestatus", String.valueOf(tradestatus));
		}
		mp.put("subtype", "1");
		if (payway > 0) {
			mp.put("payway", String.valueOf(payway));
		}
		mp.put("shopid", BaseApplication.getMember().getShopid());
		// For example, pageindex 3 with LIMIT 20 sends pageindex "3" and pagesize "20".
		mp.put("pageindex", String.valueOf(pageindex));
		mp.put("pagesize", String.valueOf(LIMIT));
		new PosRequest() {
			@Override
			public void onFinish(String result) {
				// The progress dialog, swipe spinner and list loading state are all reset before
				// parsing, so they clear even when parsing throws.
				hideProgress();
				refreshLayout.setRefreshing(false);
				mListView.setLoadingFinished();
				resolveData(result);
			}
		}.post("Order", "pOrderEcp", mp);

	}

	private void resolveData(String result) {
		try {
			Type type = new TypeToken<ResponseBean<List<OrderPorderListBean>>>() {
			}.getType();
			ResponseBean<List<OrderPorderListBean>> rBean = new Gson().fromJson(result, type);
			// "0000" is success. For example, a refresh that returns 13 rows replaces the list
			// with those 13 and, since 13 < 20, turns off auto loading.
			if ("0000".equals(rBean.getCode())) {
				if (isResh) {
					mBeans.clear();
					isResh = false;
				}
				mBeans.addAll(rBean.getDetailInfo());
				mAdapter.notifyDataSetChanged();
				if (rBean.getDetailInfo().size() < LIMIT) {
					mListView.setCanAutoLoading(false);
				}
			} else if ("-1".equals(rBean.getCode())) {
				EToast.show(context, rBean.getMessage());
			} else {
				// Any other code ends a pending refresh with an empty list.
				if (isResh) {
					mBeans.clear();
					isResh = false;
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			// A reply that cannot be parsed is shown raw, and auto loading stops so the same page
			// is not requested again.
			EToast.showErrot(context, result);
			mListView.setCanAutoLoading(false);
			e.printStackTrace();
		} finally {
			// Whichever branch ran, the empty view is attached whenever no rows remain.
			if (mBeans == null || mBeans.size() < 1) {
				mListView.setEmptyView(rootView.findViewById(android.R.id.empty));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every show of this fragment, the first included, reloads from page 1, unless the order
		// detail result has just started that reload.
		if (reloadedOnResult) {
			reloadedOnResult = false;
			return;
		}
		pageindex = 1;
		isResh = true;
		getData(true);
	}
}
