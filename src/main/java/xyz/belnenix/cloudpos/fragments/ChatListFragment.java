/*
 * Shows a paged list of message entries from the server's "News"/"listNew_v1" call and opens a
 * chat screen for the tapped entry. The first load, a swipe, and the EventBus string
 * "TC_ChatListFragment_refresh" all go through refreshView, which restarts at page 1; auto-load at
 * the list's end asks for the next page. Three fields coordinate this: pageindex is the page to
 * request, isResh marks a refresh whose page 1 has not yet replaced the list, and generation lets
 * responses to older requests be dropped. The adapter and the responses share the single mBeans
 * list.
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
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.ChatActivity;
import xyz.belnenix.cloudpos.adapters.ChatListAdapter;
import xyz.belnenix.cloudpos.pub.beans.ChatListBean;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.EListView;
import xyz.belnenix.cloudposlib.views.EToast;

public class ChatListFragment extends BaseFragment {

    /**
     * Page name passed to the analytics page start and end calls in onResume and onPause.
     */
    private final String mPageName = "Y_USER_NOTICE_VIEW";
    /**
     * Sent as "pagesize". A successful page with fewer than this many items is taken as the last
     * one and turns auto-load off.
     */
    private static final short LIMIT = 20;

    private EListView mListView;
    private ChatListAdapter mAdapter;
    private List<ChatListBean> mBeans;
    /**
     * One-based page number sent as "pageindex". It is reset to 1 on every refresh and incremented
     * before each auto-load unless a refresh is still pending.
     */
    private short pageindex = 1;
    /**
     * Set by refreshView until a page 1 response replaces mBeans instead of appending to it. While
     * set, auto-load requests page 1 again. It is cleared once that replacement happens.
     */
    private boolean isResh = false;
    /**
     * Incremented by refreshView so responses to requests sent before the refresh are ignored.
     */
    private int generation = 0;
    private SwipeRefreshLayout refresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so onEvent receives posted strings for the
        // fragment's whole lifetime.
        EventBus.getDefault().register(this);
    }

    /**
     * Receives every String posted on the default EventBus. Only the exact refresh key reloads the
     * list, and it does so without a progress dialog.
     */
    public void onEvent(String event) {
        if (event.equals("TC_ChatListFragment_refresh")) {
            refreshView(false);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_msg_list, container, false);
    }

    @Override
    protected void findView() {
        mListView = (EListView) rootView.findViewById(android.R.id.list);
        refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
    }

    @Override
    protected void initView() {
        refresh.setColorSchemeResources(R.color.app_blue, R.color.material_blue_grey_900);
        // The adapter keeps this same list, so clearing or appending to mBeans and then calling
        // notifyDataSetChanged is what updates the screen.
        mBeans = new ArrayList<>();
        mAdapter = new ChatListAdapter(context, mBeans);
        mListView.setAdapter(mAdapter);
        // First load: resets to page 1 without a progress dialog.
        refreshView(false);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as an index into mBeans.
                ChatListBean bean = mBeans.get(position);
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("title", bean.getUsername());
                // App type 1 sends the entry's uid as the receiver and other types send its
                // shopid. The same type check decides whether getMsgListData adds a "shopid"
                // parameter.
                intent.putExtra("receiver", BaseApplication.getAppType() == 1 ? bean.getUid() : bean.getShopid());
                startActivity(intent);
            }
        });

        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView(false);
            }
        });

        mListView.setAutoLoadingListener(new EListView.AutoLoadingListener() {
            @Override
            public void onLoadingData() {
                // The page number is advanced before the request is sent, and a failed response
                // rolls it back. A pending refresh requests page 1 again instead.
                if (!isResh) pageindex++;
                getMsgListData(true);
            }
        });
    }

    /**
     * isShow only controls the progress dialog. The page sent is whatever pageindex holds when
     * this is called.
     */
    private void getMsgListData(boolean isShow) {
        if (isShow) showProgress("");
        // Copies taken at send time. The callback compares them with the live fields, which a
        // refresh or another auto-load may have changed before the response arrives.
        final short requestPage = pageindex;
        final int requestGen = generation;
        Map<String, String> map = new HashMap<>();
        map.put("pagesize", String.valueOf(LIMIT));
        map.put("pageindex", String.valueOf(pageindex));
        if (BaseApplication.getAppType() == 1) {
            map.put("shopid", BaseApplication.getMember().getShopid());
        }
        new PosRequest() {
            @Override
            public void onFinish(String result) {
                // The spinners are reset before the staleness check, so even a dropped response
                // stops the refresh and loading indicators.
                hideProgress();
                refresh.setRefreshing(false);
                mListView.setLoadingFinished();
                System.out.print(result);
                // Example: a page 3 request is sent with generation 2 and the user then refreshes,
                // so generation becomes 3. The late page 3 response is ignored and cannot append
                // to the fresh list.
                if (requestGen != generation) return;
                ResponseBean<List<ChatListBean>> rBean = null;
                boolean loaded = false;
                try {
                    Type type = new TypeToken<ResponseBean<List<ChatListBean>>>() {
                    }.getType();
                    rBean = new Gson().fromJson(result, type);
                    if ("0000".equals(rBean.getCode())) {
                        // Only a page 1 response replaces the list and ends the pending refresh.
                        // Any later page is appended.
                        if (requestPage == 1) {
                            isResh = false;
                            mBeans.clear();
                        }
                        mBeans.addAll(rBean.getDetailInfo());
                        loaded = true;
                        if (rBean.getDetailInfo().size() < LIMIT)
                            mListView.setCanAutoLoading(false);
                    } else if ("-1".equals(rBean.getCode())) {
                        EToast.show(context, rBean.getMessage());
                    } else {
                        mListView.setCanAutoLoading(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Rolls back the page advanced in onLoadingData. Example: pageindex 3 fails,
                    // so it returns to 2 and the next auto-load asks for 3 again. There is no
                    // rollback if a newer page was requested in the meantime or if this was page
                    // 1.
                    if (!loaded && requestPage > 1 && requestPage == pageindex) pageindex--;
                    // The empty view is attached when parsing failed or the list ended up empty.
                    if (rBean == null || mBeans.size() < 1) {
                        mListView.setEmptyView(rootView.findViewById(android.R.id.empty));
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }.post("News", "listNew_v1", map);
    }

    private void refreshView(boolean isShow) {
        // Turns auto-load back on, because an earlier short or failed page may have switched it
        // off.
        mListView.setCanAutoLoading(true);
        // Invalidates responses that are still in flight. A pending refresh keeps auto-load on
        // page 1 until its reply arrives.
        generation++;
        isResh = true;
        pageindex = 1;
        getMsgListData(isShow);
    }

    @Override
    public void onResume() {
        super.onResume();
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
