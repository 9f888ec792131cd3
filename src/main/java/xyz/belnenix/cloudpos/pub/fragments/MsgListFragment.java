/*
 * Lists system announcements in a swipe-to-refresh list, fetched from one server endpoint and kept
 * in mBeans behind the adapter. Each reload goes through refreshView, which is triggered by setup
 * in initView, by a swipe or by an EventBus string event. refreshView resets the page state before
 * getMsgListData sends the request. The response handler clears the list on the first successful
 * reload, appends the returned items and controls the list's auto-loading and empty view. Tapping
 * a row opens a detail activity, set by setMsgDetailActivity or taken from a default class name,
 * with the tapped bean attached.
 */
package xyz.belnenix.cloudpos.pub.fragments;

import android.content.ComponentName;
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

import xyz.belnenix.cloudpos.pub.adapters.MsgAdapter;
import xyz.belnenix.cloudpos.pub.beans.MsgBean;
import xyz.belnenix.cloudposlib.R;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.EListView;
import xyz.belnenix.cloudposlib.views.EToast;

public class MsgListFragment extends BaseFragment {
    private final String mPageName = "Y_SYSTEM_NOTICE_VIEW";
    /**
     * Page size compared with the number of returned items; a shorter page turns auto-loading off.
     */
    private static final short LIMIT = 20;

    private EListView mListView;
    private SwipeRefreshLayout refresh;
    private List<MsgBean> mBeans;
    private MsgAdapter mAdapter;
    /**
     * Detail activity class set by setMsgDetailActivity; when it is null, the default class name
     * is used.
     */
    private Class<?> msgDetail;

    private short pageindex = 1;
    /**
     * Set by refreshView and cleared by the first successful response, which then empties the list
     * before adding. If a reload fails, the flag stays set, so the next success still replaces the
     * list instead of appending.
     */
    private boolean isResh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so events stop reaching the fragment once it is
        // destroyed.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this for posted String events; only the exact string
     * TC_MsgListFragment_refresh reloads, and other strings are ignored.
     */
    public void onEvent(String event) {
        if (event.equals("TC_MsgListFragment_refresh")) {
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
        View rootView = inflater.inflate(R.layout.fragment_msg_list, container, false);
        return rootView;
    }

    @Override
    protected void findView() {
        refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        mListView = (EListView) rootView.findViewById(android.R.id.list);
    }

    @Override
    protected void initView() {
        refresh.setColorSchemeResources(R.color.app_blue, R.color.material_blue_grey_900);
        mBeans = new ArrayList<>();
        mAdapter = new MsgAdapter(context, mBeans);
        mListView.setAdapter(mAdapter);
        // The first load starts here, not in initData, which is left empty.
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
                // The class is read at click time, so a setMsgDetailActivity call takes effect for
                // any later tap, even after the view is set up.
                String className = msgDetail != null ? msgDetail.getName()
                        : "xyz.belnenix.cloudpos.activitys.MsgDetailActivity";
                Intent intent = new Intent(Intent.ACTION_MAIN);
                MsgBean bean = mBeans.get(position);
                intent.putExtra("MsgBen", bean);

                // The component pairs the app's own package name with the chosen class name, so
                // the target must be declared in this app.
                intent.setComponent(new ComponentName(
                        getActivity().getPackageName(),
                        className));
                startActivity(intent);
            }
        });
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView(false);
            }
        });

    }

    /**
     * Turns auto-loading back on, since an earlier short page or error code may have switched it
     * off, then marks the next response as a refresh.
     */
    private void refreshView(boolean isShow) {
        mListView.setCanAutoLoading(true);
        isResh = true;
        pageindex = 1;
        getMsgListData(isShow);
    }

    private void getMsgListData(boolean isShow) {
        if (isShow) {
            showProgress("");
        }
        Map<String, String> map = new HashMap<>();
        PosRequest request = new PosRequest() {
            @Override
            public void onFinish(String result) {
                    System.out.print(result);
                // Progress, the swipe spinner and the list's loading state are reset before
                // parsing, so they stop even when the response cannot be parsed.
                hideProgress();
                refresh.setRefreshing(false);
                mListView.setLoadingFinished();
                ResponseBean<List<MsgBean>> rBean = null;
                try {
                    Type type = new TypeToken<ResponseBean<List<MsgBean>>>() {
                    }.getType();
                    rBean = new Gson().fromJson(result, type);
                    // Example: a refresh reply with code 0000 and 8 items clears the list, adds
                    // the 8 and turns auto-loading off because 8 is under 20; a reply of 20 items
                    // leaves it on.
                    if ("0000".equals(rBean.getCode())) {
                        if (isResh) {
                            isResh = false;
                            mBeans.clear();
                        }
                        mBeans.addAll(rBean.getDetailInfo());
                        if (rBean.getDetailInfo().size() < LIMIT) {
                            mListView.setCanAutoLoading(false);
                        }
                    } else if ("-1".equals(rBean.getCode())) {
                        EToast.show(context, rBean.getMessage());
                    } else {
                        mListView.setCanAutoLoading(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // rBean stays null when parsing throws before the assignment, so the empty
                    // view is set both for a failed parse and for an empty list; the adapter is
                    // notified in every case.
                    if (rBean == null || mBeans.size() < 1) {
                        mListView.setEmptyView(rootView.findViewById(android.R.id.empty));
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        request.post("SysAnnounce", "Announce_v1", map);
    }

    public void setMsgDetailActivity(Class<?> msgDetail) {
        this.msgDetail = msgDetail;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics run on every resume, whatever the app type, and onPause ends them with the
        // same page name.
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(getActivity());  //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(getActivity());
    }
}
