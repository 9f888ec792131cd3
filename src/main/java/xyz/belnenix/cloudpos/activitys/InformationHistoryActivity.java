/*
 * Shows a read-only list of messages published by the current shop and opens a detail screen for a
 * tapped entry. The list is loaded once from the server when the screen is created.
 * Pull-to-refresh is turned off, so the list is not reloaded while the screen stays open. Page
 * views are reported to the analytics service from onResume and onPause.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.adapters.InformationHistoryAdapter;
import xyz.belnenix.cloudpos.pub.beans.InformationBean;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EToast;

public class InformationHistoryActivity extends BaseActivity{
    private PullToRefreshListView mPullRefreshListView;
    private List<InformationBean> mBeans;
    private InformationHistoryAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_base_list);
		super.onCreate(savedInstanceState);
		ActAllManage.add(getClass().getName(), InformationHistoryActivity.this);
        getListData();
    }

	@Override
	protected String setTitle() {
		return "发布记录";
	}

	@Override
	protected void findView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	protected void initView() {
        // mBeans backs the adapter. getListData appends to this same list and then notifies the
        // adapter.
        mBeans = new ArrayList<InformationBean>();
        mAdapter = new InformationHistoryAdapter(context, mBeans);
        mPullRefreshListView.getRefreshableView().setAdapter(mAdapter);

	}

	@Override
	protected void setListener() {
        mPullRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			      Intent intent = new Intent(context, InformationDetailedActivity.class);
			        // Positions are offset by one because the pull-to-refresh list counts its own
			        // header row as position 0. InformationBean must be Serializable for this cast
			        // to succeed.
			        intent.putExtra("bean", (Serializable) mBeans.get(position - 1));
			        startActivity(intent);
			}
        	
        });

	}

	@Override
	public void onClick(View v) {
	}
	
    /**
     * Sends the shop id to the Shop/Message endpoint. onFinish uses mBeans and mAdapter, so they
     * must exist before the response is handled. Any code other than 0000 shows a "no data" toast
     * and leaves the list unchanged, and parse errors are not caught here.
     */
    private void getListData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("shopid", BaseApplication.getMember().getShopid()); 
        new PosRequest() {

            @Override
            public void onFinish(String response) {
                Type type = new TypeToken<ResponseBean<List<InformationBean>>>() {
                }.getType();
                ResponseBean<List<InformationBean>> rBean = new Gson().fromJson(response, type);
                if ("0000".equals(rBean.getCode())) {
                    mBeans.addAll(rBean.getDetailInfo());
                    mAdapter.notifyDataSetChanged();
                } else {
                    EToast.show(context, "暂无数据");
                }
            }

        }.post("Shop", "Message", map);
    }
    
	/**
	 * Page name passed to onPageStart and onPageEnd. The two calls bracket each period in which
	 * this screen is visible.
	 */
	private final String mPageName = "Y_PUBLISH_LISTORY_VIEW";
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(InformationHistoryActivity.this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(InformationHistoryActivity.this);
    }
}
