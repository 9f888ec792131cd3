/*
 * Shows the shop's goods returned by the GoodsSel gListEcp request for pcode "tel", and lets the
 * user open one in PhoneCostUpActivity or take it off sale. Every reload goes through refreshData,
 * which resets to page 1, sets isBrush so the reply replaces the list, and bumps requestGen.
 * getList tags each request with that generation, so only the reply to the latest refresh reaches
 * resolveJson. Reloads come from initData, swipe refresh, a successful take-down, and onResume
 * when the static flag on PhoneCostUpActivity is set.
 */
package xyz.belnenix.cloudpos.fragments;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.PhoneCostUpActivity;
import xyz.belnenix.cloudpos.adapters.SaleListAdapter;
import xyz.belnenix.cloudpos.beans.GoodsManagerBean;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.EListView;
import xyz.belnenix.cloudposlib.views.EToast;

public class PriceListFragment extends BaseFragment {
	private int pageIndex;
	private static final int LIMIT = 20;
	private static final int REQUEST_CODE = 1;
	private List<GoodsManagerBean> beans;
	private SaleListAdapter mAdapter;
	private EListView saleLV;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * True until the next successful reply replaces the list instead of being appended to it.
	 */
	private boolean isBrush = false;
	/** Incremented on each refresh; responses from an earlier refresh are dropped. */
	private int requestGen;

	@Override
	protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
		return layoutInflater.inflate(R.layout.fragment_sale_list, viewGroup, false);

	}

	@Override
	protected void findView() {
		saleLV = (EListView) rootView.findViewById(R.id.lv_sale);//控件
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);//刷新
	}

	@Override
	protected void initView() {

		refreshLayout.setColorSchemeResources(R.color.app_blue, R.color.e_orange, R.color.e_green);
		beans = new ArrayList<>();
		mAdapter = new SaleListAdapter(context, beans);
		saleLV.setAdapter(mAdapter);
	}

	private void refreshData(boolean isShow) {
		// Turns auto loading back on, since an earlier short reply may have turned it off.
		saleLV.setCanAutoLoading(true);
		pageIndex = 1;
		isBrush = true;
		requestGen++;
		getList(isShow);
	}

	public void refreshView() {
		refreshData(true);
	}

	public void getList(boolean isShow) {
		Map<String, String> map = new HashMap<>();
		map.put("pcode", "tel");
		map.put("type", "2");
		map.put("shopid", BaseApplication.getMember().getShopid());
		// gen is captured when the request is sent. If a later refresh bumps requestGen before
		// this reply arrives, for example gen 2 against requestGen 3, the reply is dropped.
		final int gen = requestGen;
		new PosRequest() {
			@Override
			public void onFinish(String s) {
				if (gen == requestGen) {
					resolveJson(s);
				}
			}
		}.post("GoodsSel", "gListEcp", map);
	}

	private void resolveJson(String s) {
		// The spinner stops for every reply that gets here, even one that then fails to parse.
		refreshLayout.setRefreshing(false);
		try {
			Type type = new TypeToken<ResponseBean<List<GoodsManagerBean>>>() {
			}.getType();
			ResponseBean<List<GoodsManagerBean>> rBean = new Gson().fromJson(s, type);
			// On "0000", a refresh replaces the list and a reply shorter than LIMIT turns off auto
			// loading; on "-1" the server message is shown and the list is kept.
			if ("0000".equals(rBean.getCode())) {
				if (isBrush) {
					beans.clear();
					isBrush = false;
				}
				beans.addAll(rBean.getDetailInfo());
				mAdapter.notifyDataSetChanged();
				if (rBean.getDetailInfo().size() < LIMIT) {
					saleLV.setCanAutoLoading(false);
				}
			} else if ("-1".equals(rBean.getCode())) {
				EToast.show(context, rBean.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Whatever the reply was, the empty_sale view is shown when no goods remain and hidden
			// otherwise.
			if (beans == null || beans.size() < 1) {
				rootView.findViewById(R.id.empty_sale).setVisibility(View.VISIBLE);
			} else {
				rootView.findViewById(R.id.empty_sale).setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void initData() {
		refreshData(true);
	}

	@Override
	protected void setListener() {
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData(false);
			}
		});

		saleLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

				// Goods with online 0 do not open; for those that do, status "1" adds key_tag
				// false to the extras.
				if (beans.get(position).online != 0) {
					GoodsManagerBean bean = beans.get(position);
					Intent intent = new Intent(context, PhoneCostUpActivity.class);
					if (bean.status.equals("1")) {
						intent.putExtra("key_tag", false);
					}
					intent.putExtra("bean", bean);
					startActivity(intent);
				}

			}

		});

		// The adapter's sale status action opens PhoneCostUpActivity for that row without checking
		// online.
		mAdapter.setSaleStatusListener(new SaleListAdapter.SaleStatusListener() {
			@Override
			public void saleStatusListener(int position) {
				Intent intent = new Intent(context, PhoneCostUpActivity.class);
				intent.putExtra("bean", (Serializable) beans.get(position));
				startActivity(intent);
			}
		});

		mAdapter.setGoodDownListener(new SaleListAdapter.GoodDownListener() {
			@Override
			public void goodDown(GoodsManagerBean bean) {
				downGood(bean);
			}
		});
	}

	/**
	 * 是否上架
	 * 1、上架，0，下架
	 */
	public void downGood(GoodsManagerBean bean) {
		// Sends status 0 together with the goods id and its current price; resolve handles the
		// reply.
		Map<String, String> map = new HashMap<>();
		map.put("goodsid", bean.id);
		map.put("status", "0");
		map.put("goodsprice", bean.goodsprice + "");
		new PosRequest() {
			@Override
			public void onFinish(String s) {
				resolve(s);
			}
		}.post("GoodsSel", "goodsEcpStatus", map);
	}

	public void resolve(String s) {
		try {
			Type type = new TypeToken<ResponseBean<GoodsManagerBean>>() {
			}.getType();
			ResponseBean<GoodsManagerBean> rBean = new Gson().fromJson(s, type);
			if ("0000".equals(rBean.getCode())) {
				// After a successful take-down, the list reloads from page 1 and then the toast is
				// shown.
				refreshData(true);
				EToast.show(context, "商品已经下架");
			} else if ("-1".equals(rBean.getCode())) {
				EToast.show(context, rBean.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// isRerefresh is a static flag on PhoneCostUpActivity, so it is cleared after the reload
		// to run the reload only once each time it is set.
		if (PhoneCostUpActivity.isRerefresh) {
			refreshData(true);
			PhoneCostUpActivity.isRerefresh = false;
		}
	}
}
