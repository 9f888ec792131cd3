/*
 * Shows the shop's messages of type "3" as a paged list, with pull-to-refresh and auto-loading of
 * further pages. The fragment registers with EventBus in onCreate and unregisters in onDestroy.
 * One String event only redraws the list, while the other reloads it from page 1. Loading starts
 * from onCreateView. isResh makes a response replace the list instead of being added to it.
 * Tapping a row marks that message read and opens the detail screen with it.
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
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.EListView;
import xyz.belnenix.fwlib.common.BaseFragment;

public class ManagementInfoFragment extends BaseFragment {

    private EListView mList;
    private MsgListAdapter mAdapter;
    private List<MsgListBean> mData;
    private Class<?> msgDetail;
    private SwipeRefreshLayout refresh;
    /**
     * Page number sent to the server, counted from 1; auto-loading raises it by one.
     */
    private short pageindex = 1;
    private static final short LIMIT = 20;
    /**
     * Starts false, so the first load adds to the empty list, and refresh or reload events set it
     * to replace.
     */
    private boolean isResh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this public onEvent for each String posted while the fragment is registered.
     */
    public void onEvent (String event){
        if(event.equals("ManagementInfoFragment_refresh")){
            // Redraws the rows from the current data without a network call, for example to show
            // read flags changed elsewhere.
            mAdapter.notifyDataSetChanged();
        }
        if(event.equals("TC_ManagementInfoFragment_refresh")){
            // Reloads page 1 and replaces the current rows with the response.
            pageindex = 1;
            isResh = true;
            getData();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragement_managementinfo, container, false);
        // Starts the first request as soon as the layout is inflated, with pageindex still 1.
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
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageindex = 1;
                isResh = true;
                getData();
            }
        });
        mList.setAutoLoadingListener(new EListView.AutoLoadingListener() {
            @Override
            public void onLoadingData() {
                // isResh is not set, so this page's rows are added to the list.
                pageindex++;
                getData();
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MsgManageDetailActivity.class);
                MsgListBean bean = mData.get(position);
                // Sets the flag on the list's own object, so the row shows as read once the
                // adapter redraws.
                bean.setIsread(1);
                intent.putExtra("mBean", bean);
                // Passes this fragment's name to the detail screen along with the message.
                intent.putExtra("REQUEST_NAME","ManagementInfoFragment");
                startActivity(intent);
            }
        });
    }

    /**
     * 获取数据
     */
    public void getData() {
        Map<String, String> mp = new HashMap<String, String>();
        // Always asks for message type "3", LIMIT rows per page.
        mp.put("type", "3");
        mp.put("pagesize", String.valueOf(LIMIT));
        mp.put("pageindex", String.valueOf(pageindex));
        mp.put("shopid", MyApplication.getMember().getShopid());
        new PosRequest() {
            @Override
            public void onFinish(String s) {
                try {
                    // Stops both the refresh and loading indicators before parsing the response.
                    refresh.setRefreshing(false);
                    mList.setLoadingFinished();
                    Type type = new TypeToken<ResponseBean<List<MsgListBean>>>() {
                    }.getType();
                    ResponseBean<List<MsgListBean>> rBean = new Gson().fromJson(s, type);
                    // A null result or a code other than "0000" attaches the empty view instead of
                    // changing the rows.
                    if (rBean != null && "0000".equals(rBean.getCode())) {
                        if (isResh) {
                            mData.clear();
                            isResh = false;
                        }
                        // A success with no detail list still clears the rows on a refresh and
                        // redraws the list.
                        if (rBean.getDetailInfo() != null) {
                            mData.addAll(rBean.getDetailInfo());
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mList.setEmptyView(rootView.findViewById(android.R.id.empty));
                    }
                }catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after a parse error too, so an empty list always gets the empty view.
                    if(mData.size()<1){
                        mList.setEmptyView(rootView.findViewById(android.R.id.empty));
                    }

                }
            }
        }.post("Shop", "myMessage", mp);
    }

    /**
     * Stores the given class in msgDetail; the row click opens MsgManageDetailActivity directly.
     */
    public void setMsgDetailActivity(Class<?> msgDetail) {
        this.msgDetail = msgDetail;
    }

}
