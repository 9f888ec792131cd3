/*
 * Lists other users' buy requests page by page from the shopBuyList request, filtered by a typed
 * keyword and by a category chosen in TypeActivity. Search, pull-to-refresh and a returned
 * category each reset to page 1 and set isResh, so the next successful reply replaces the list
 * instead of extending it. Auto-loading at the list end asks for the next page and appends it.
 * buyBeans is shared with OtherBuyAdapter, so each change to it is followed by
 * notifyDataSetChanged. Tapping a row opens GeneralSubActivity hosting ChatFragment with that
 * row's bean.
 */
package xyz.belnenix.cloudpos.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.adapters.OtherBuyAdapter;
import xyz.belnenix.cloudpos.beans.BuyBean;
import xyz.belnenix.cloudpos.fragments.ChatFragment;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.Log;
import xyz.belnenix.cloudposlib.views.EListView;

public class OtherBuyActivity extends BaseActivity implements View.OnClickListener {



    /**
     * Page name reported to MobclickAgent between onResume and onPause.
     */
    private final String mPageName = "Y_HE_WANT_BUY_VIEW";

    private EListView mListView;
    private EditText searchET;

    private TextView noDataTV;

    /**
     * Page size sent with every request and also the end-of-data test: pages of 20 then 7 items
     * stop auto-loading after the second page.
     */
    private static final int LIMIT = 20;
    /**
     * One-based page number; search, refresh and category change reset it to 1, and auto-loading
     * advances it.
     */
    private int pageindex = 1;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set when a new query starts and consumed by the next successful reply, which clears buyBeans
     * before adding; a failed reply leaves it set for the following one.
     */
    private boolean isResh = false;
    private String ids;
    /**
     * Category name returned by TypeActivity and sent as the type filter; it is null until a
     * category is chosen.
     */
    private String name;

    private OtherBuyAdapter otherBuyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_other_buy);
        ActAllManage.add(this.getClass().getName(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
        return "他要买";
    }

    @Override
    protected void findView() {
        mListView = (EListView) findViewById(R.id.listview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        searchET = (EditText) findViewById(R.id.et_search);
        noDataTV = (TextView) findViewById(R.id.tv_no_data);
    }

    @Override
    protected void initView() {
        TextView rightIV = (TextView)findViewById(R.id.right_button);
        rightIV.setOnClickListener(this);
        rightIV.setText("分类");

        // The adapter gets the same list instance that getData fills, so appending to buyBeans is
        // enough to change the rows.
        otherBuyAdapter = new OtherBuyAdapter(OtherBuyActivity.this, buyBeans);
        mListView.setAdapter(otherBuyAdapter);

        // The first page loads with an empty keyword and shows the progress dialog.
        getData("", true);
    }

    @Override
    protected void setListener() {
        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a query; returning false leaves the event to the
                // editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearch(v.getText().toString().trim());
                }
                return false;
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageindex = 1;
                isResh = true;
                // Re-enables paging that a short final page may have switched off.
                mListView.setCanAutoLoading(true);
                // Refresh and paging keep the typed search.
                getData(searchET.getText().toString().trim(), false);
            }
        });
        mListView.setAutoLoadingListener(new EListView.AutoLoadingListener() {
            @Override
            public void onLoadingData() {
                // The page number advances before the request, and the keyword is reread from the
                // box so the next page matches the current search.
                pageindex++;
                getData(searchET.getText().toString().trim(), true);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                MobclickAgent.onEvent(context, "Im");
                Intent intent = new Intent(OtherBuyActivity.this, GeneralSubActivity.class);
                // The title is the real name when present; otherwise an 11-digit phone such as
                // 12345678901 becomes 123****8901.
                if (!TextUtils.isEmpty(buyBeans.get(position).userinfo.realname)){
                    intent.putExtra("key_title", buyBeans.get(position).userinfo.realname);
                }else {
                    // without a real name, show the phone number with its middle digits masked
                    intent.putExtra("key_title", buyBeans.get(position).phone.substring(0, 3) + "****" + buyBeans.get(position).phone.substring(7, buyBeans.get(position).phone.length()));
                }
                intent.putExtra("key_class", ChatFragment.class.getName());
                intent.putExtra("key_from", "otherBuy");
                // The whole bean travels as an extra so the chat screen receives the selected
                // request.
                intent.putExtra("bean", buyBeans.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.right_button:
                Intent intent = new Intent(this, TypeActivity.class);
                // Request code 2 is the value onActivityResult checks for a category choice.
                startActivityForResult(intent, 2);
                break;
        }
    }

    /**
     * Initialised with the instance, before onCreate runs, so initView can already hand it to the
     * adapter.
     */
    private List<BuyBean> buyBeans = new ArrayList<BuyBean>();

    protected void getData(String keyWord, boolean isShow) {
        // Pull-to-refresh passes false because its own spinner is already showing.
        if (isShow) {
            showProgress("");
        }
        Map<String, String> mp = new HashMap<String, String>();
        mp.put("keyword", keyWord);
        mp.put("pageindex", String.valueOf(pageindex));
        mp.put("pagesize", String.valueOf(LIMIT));
        mp.put("type", name);

        new PosRequest() {
            @Override
            public void onFinish(String result) {
                // Both loading indicators stop on every reply, whether or not it parses.
                refreshLayout.setRefreshing(false);
                mListView.setLoadingFinished();
                try {
                    Type type = new TypeToken<ResponseBean<List<BuyBean>>>() {
                    }.getType();
                    ResponseBean<List<BuyBean>> rBean = new Gson().fromJson(result, type);
                    if ("0000".equals(rBean.getCode())) {
                        if (isResh){
                            buyBeans.clear();
                            isResh = false;
                        }
                        buyBeans.addAll(rBean.getDetailInfo());
                        otherBuyAdapter.notifyDataSetChanged();
                        // A full page means more may follow, so auto-loading stays on.
                        if (rBean.getDetailInfo().size() < LIMIT) {
                            mListView.setCanAutoLoading(false);
                        } else {
                            mListView.setCanAutoLoading(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Result", result);
                    // An unparsable reply switches auto-loading off so scrolling does not keep
                    // sending requests.
                    mListView.setCanAutoLoading(false);
                }finally {
                    // Runs for every reply: it hides the dialog and shows the no-data label only
                    // while the list is empty.
                    hideProgress();
                    if (buyBeans.size() == 0){
                        noDataTV.setVisibility(View.VISIBLE);
                    }else {
                        noDataTV.setVisibility(View.GONE);
                    }
                }

            }
        }.post("Personal", "shopBuyList", mp);
    }

    private void onSearch(String searchKey) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Closes the soft keyboard before the search results load.
        imm.hideSoftInputFromWindow(searchET.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        isResh = true;
        pageindex = 1;
        getData(searchKey, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed category choice reloads; a cancelled picker leaves the list and filter
        // unchanged.
        if (requestCode == 2  && resultCode == Activity.RESULT_OK) {
            ids = data.getStringExtra("ids");
            name = data.getStringExtra("name");
            isResh = true;
            pageindex = 1;
            getData(searchET.getText().toString().trim(), true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics page and session, ended in onPause.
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
