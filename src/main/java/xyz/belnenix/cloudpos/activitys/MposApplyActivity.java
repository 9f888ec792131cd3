/*
 * Shows a shop's service requests of one kind, chosen by the "type" intent extra, in a
 * pull-to-refresh list, and opens the detail screen for a tapped entry. The type sets the title,
 * the analytics page name, the adapter's mode, the form the right button opens and the servicetype
 * sent to the server. getData posts the shop id and type and adds the reply to the shared mBean
 * list that the adapter also holds. A swipe sets isResh, so the next successful reply replaces the
 * list instead of appending to it.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.adapters.MposApplyAdapter;
import xyz.belnenix.cloudpos.beans.MposApplyBean;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EListView;

public class MposApplyActivity extends BaseActivity implements View.OnClickListener {
	private EListView mListView;
	private List<MposApplyBean> mBean;
	private MposApplyAdapter mAdapter;
	private ImageView right_button;
	private String type, mPageName = "";
	private SwipeRefreshLayout refreshLayout;
	/**
	 * True from a swipe-to-refresh until the next successful reply; it tells onFinish to drop the
	 * old entries first.
	 */
	private boolean isResh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mpos_apply);
		// type is assigned before super.onCreate, so it is already set if the base class calls
		// setTitle or initView during that call.
		type = getIntent().getStringExtra("type");
		super.onCreate(savedInstanceState);
		ActAllManage.add(getClass().getName(), this);
		getData();
	}

	@Override
	protected String setTitle() {
		String title;
		// Types "1" and "2" have their own titles; any other value, null included, gets the repair
		// title and page name.
		if ("1".equals(type)) {
			title = "MPOS申请";
			mPageName = "Y_APPLY_POS_HISTORY_VIEW";
		} else if ("2".equals(type)) {
			title = "支付额度调整";
			mPageName = "Y_MPOS_LIMIT_HISTORY_VIEW";
		} else {
			title = "故障报修";
			mPageName = "Y_MPOS_MAINTENANCE_HIS_VIEW";
		}
		return title;
	}

	@Override
	protected void findView() {
		right_button = (ImageView) findViewById(R.id.right_button);
		right_button.setOnClickListener(this);
		mListView = (EListView) findViewById(android.R.id.list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
	}

	@Override
	protected void initView() {
		refreshLayout.setColorSchemeResources(R.color.app_blue,R.color.material_blue_grey_900);
		mBean = new ArrayList<MposApplyBean>();
		// The adapter gets this same list instance, so changing mBean and then calling
		// notifyDataSetChanged updates the list without a new adapter.
		mAdapter = new MposApplyAdapter(context, mBean, type);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void setListener() {
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						isResh=true;
						getData();
					}
				});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {
				Intent mIntent = new Intent(MposApplyActivity.this,
						MposApplyDetailsActivity.class);
				mIntent.putExtra("id", mBean.get(position).getId());
				// The detail screen receives the entry's own servicetype, not this screen's type.
				mIntent.putExtra("type", mBean.get(position).getServicetype());
				startActivity(mIntent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			// Only types "1", "2" and "3" open a request form; for any other type the button does
			// nothing.
			if ("1".equals(type)) {
				Intent mIntent1 = new Intent(this,
						ServiceRequestMposActivity.class);
				startActivity(mIntent1);
			} else if ("2".equals(type)) {
				Intent mIntent1 = new Intent(this,
						ServiceRequestPlusMoneyActivity.class);
				startActivity(mIntent1);
			} else if ("3".equals(type)) {
				Intent mIntent1 = new Intent(this,
						ServiceRequestMposFixActivity.class);
				startActivity(mIntent1);
			}
			break;
		}
	}

	public void getData() {
		Map<String, String> mp = new HashMap<>();
		mp.put("shopid", MyApplication.getMember().getShopid());
		mp.put("servicetype", type);

		new PosRequest() {

			@Override
			public void onFinish(String response) {
				refreshLayout.setRefreshing(false);
				mListView.setLoadingFinished();

				try {
					Type type = new TypeToken<ResponseBean<List<MposApplyBean>>>() {}.getType();
					ResponseBean<List<MposApplyBean>> rBean = new Gson().fromJson(response, type);
					if ("0000".equals(rBean.getCode())) {
						// Without this clear, a refresh would append the same rows again: 5 rows
						// loaded, then refreshed with the same 5, would show 10.
						if(isResh){
							mBean.clear();
							isResh=false;
						}
						
						mBean.addAll(rBean.getDetailInfo());
						mAdapter.notifyDataSetChanged();
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} finally {
					// This also runs after a parse error or a non-"0000" code, so an empty list
					// still shows the empty view.
					if (mBean.size() < 1) {
						mListView.setEmptyView(findViewById(android.R.id.empty));
					}
				}
				mListView.setCanAutoLoading(false);
			}
		}.post("List", "service", mp);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
