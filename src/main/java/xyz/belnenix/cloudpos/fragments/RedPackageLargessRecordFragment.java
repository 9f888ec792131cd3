/*
 * Shows the shop's packet gift records twenty per page, with pull-to-refresh and automatic loading
 * of the next page. Pull-to-refresh resets pageindex to 1 and sets isResh so the next reply
 * replaces the list, while auto-load raises pageindex and appends. Every reply goes through
 * resolveData, which merges rows, stops auto-loading on a short page and attaches the empty view
 * when nothing is listed. Tapping a row opens the record detail screen.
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.GeneralSubActivity;
import xyz.belnenix.cloudpos.adapters.ShopRedPackageLargessRecordAdapter;
import xyz.belnenix.cloudpos.beans.LargessRecordBean;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.EListView;
import xyz.belnenix.cloudposlib.views.EToast;

public class RedPackageLargessRecordFragment extends BaseFragment {
    //fragment显示赠送红包给微信用户的记录
    private EListView listView;
    private List<LargessRecordBean> mBeans;
    private ShopRedPackageLargessRecordAdapter mAdapter;
    /**
     * 1-based page number sent as "pageindex"; pull-to-refresh resets it and auto-load raises it
     * before each request.
     */
    private int pageindex=1;
    /**
     * Set by pull-to-refresh; the next reply with code "0000" or an unrecognised code clears the
     * list first and resets it, while a "-1" reply leaves it set.
     */
    private boolean isResh;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Page size sent as "pagesize", and the count below which a reply is taken as the last page.
     */
    private static final int LIMIT=20;

    @Override
    protected View onCreateView(LayoutInflater inflater,
                                ViewGroup container) {
        return inflater.inflate(R.layout.fragement_red_package_largess_record,
                container, false);
    }

    @Override
    protected void findView() {
        listView = (EListView) rootView.findViewById(R.id.lv_list);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
    }

    @Override
    protected void initView() {
        getData(true);
        mBeans = new ArrayList<>();
        mAdapter = new ShopRedPackageLargessRecordAdapter(context, mBeans);
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opens GeneralSubActivity with a title and LargessRecordInfoFragment's class name
                // as key_class.
                Intent intent = new Intent(context, GeneralSubActivity.class);
                intent.putExtra("key_title", getString(R.string.title_largess_record_info));
                intent.putExtra("key_class", LargessRecordInfoFragment.class.getName());
                //传送给详细除了信息本身还有入口
                intent.putExtra("bean",mBeans.get(position));
                intent.putExtra("key_from","largessRecord");
                startActivity(intent);

            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageindex=1;;
                // Auto-loading is switched back on because a short last page may have turned it
                // off.
                isResh=true;listView.setCanAutoLoading(true);
                // No progress dialog here, since the swipe indicator is already showing.
                getData(false);
            }
        });

        listView.setAutoLoadingListener(new EListView.AutoLoadingListener() {
            @Override
            public void onLoadingData() {
                pageindex++;
                getData(true);
            }
        });
    }


    //请求赠送记录数据
    private void getData(boolean isShow) {
        if(isShow)
         showProgress("");
        Map<String, String> mp = new HashMap<>();
        mp.put("shopid", BaseApplication.getMember().getShopid());
        mp.put("pageindex", String.valueOf(pageindex));
        mp.put("pagesize", String.valueOf(LIMIT));
        new PosRequest() {
            @Override
            public void onFinish(String rs) {
                // Both the swipe indicator and the list's loading state are cleared before
                // parsing, whatever the reply holds.
                hideProgress();
                refreshLayout.setRefreshing(false);
                listView.setLoadingFinished();
                resolveData(rs);
            }
        }.post("ShopEcpPacket", "shopEcpPacketSendRecord", mp);
    }

    private void resolveData(String json) {
        try {
            Type type = new TypeToken<ResponseBean<List<LargessRecordBean>>>() {
            }.getType();
            ResponseBean<List<LargessRecordBean>> rBean = new Gson().fromJson(json, type);
            if ("0000".equals(rBean.getCode())) {
                if(isResh){
                    mBeans.clear();
                    isResh=false;
                }
                mBeans.addAll(rBean.getDetailInfo());
                mAdapter.notifyDataSetChanged();
                // A page shorter than LIMIT is the last one: 20 rows keep auto-loading on, 7 rows
                // turn it off.
                if(rBean.getDetailInfo().size()<LIMIT){
                    listView.setCanAutoLoading(false);

                }

            } else if ("-1".equals(rBean.getCode())) {
                EToast.show(context, rBean.getMessage());
            } else {
                // Codes other than "0000" and "-1" still honour a pending refresh by clearing the
                // list, then show the server message.
                if(isResh){
                    mBeans.clear();
                    isResh=false;
                }
                if(mAdapter!=null)
                mAdapter.notifyDataSetChanged();
                EToast.show(context, rBean.getMessage());
            }
        } catch (Exception e) {
            EToast.showErrot(context, json);
            // An unparseable reply shows the raw text and also turns auto-loading off.
            listView.setCanAutoLoading(false);
            e.printStackTrace();
        }finally {
            // Runs after every outcome; the empty view is attached only when no records are held.
            if(mBeans==null||mBeans.size()<1){
                listView.setEmptyView(rootView.findViewById(android.R.id.empty));
            }
        }
    }

}
