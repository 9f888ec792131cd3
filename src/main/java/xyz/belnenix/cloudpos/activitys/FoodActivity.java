/*
 * Lists goods page by page from the server, lets the user pick quantities through FoodAdapter,
 * keeps a running count and total price, and turns the selection into a ToBuyBean for
 * OrderDetailsActivity. getData posts a Goods/SList request and appends the parsed page to the
 * static mBeans list that the adapter displays. Swipe-to-refresh goes back to page 1 and sets
 * isRefresh, so the next successful reply replaces the list instead of appending to it. The
 * adapter calls back into setTotalPrice whenever quantities change, and toPay reads the totalPrice
 * that call left behind. initView must run before setListener, because the listeners use the
 * adapter it creates.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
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
import xyz.belnenix.cloudpos.adapters.FoodAdapter;
import xyz.belnenix.cloudpos.fragments.SelectFoodFragment;
import xyz.belnenix.cloudpos.pub.beans.GoodsBean;
import xyz.belnenix.cloudpos.pub.beans.ToBuyBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EListView;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;

public class FoodActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page size sent as pagesize; a reply shorter than this is taken as the last page.
     */
    private static final int LIMIT = 20;
    private final String mPageName = "Y_FOOD_LIST_VIEW";
    private TextView countTV;
    private TextView priceTV;
    private TextView orderBtn;
    private SwipeRefreshLayout refreshLayout;
    private EListView listView;
    private FoodAdapter adapter;

    /**
     * Shared static list backing the adapter; onDestroy clears it.
     */
    public static List<GoodsBean> mBeans;
    private static final short REQ_PAY = 17;
    private int pageIndex = 1;
    /**
     * Set by pull-to-refresh and consumed by the next successful reply, which empties mBeans
     * before adding the fresh first page.
     */
    private boolean isRefresh = false;
    /**
     * Last total computed by setTotalPrice. It stays 0 until the adapter's price listener first
     * fires, and toPay sends it unchanged.
     */
    private double totalPrice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_food);
        ActAllManage.add(getClass().getName(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
        return getString(R.string.str_menu_food);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the rows on every return to the screen so they match the current contents of the
        // shared static list.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    protected void findView() {
        countTV = (TextView) findViewById(R.id.tv_count);
        priceTV = (TextView) findViewById(R.id.tv_price);
        orderBtn = (TextView) findViewById(R.id.btn_order);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        listView = (EListView) findViewById(R.id.listview);

        orderBtn.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        getData(true);

        mBeans = new ArrayList<GoodsBean>();
        adapter = new FoodAdapter(this, mBeans);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        listView.setAutoLoadingListener(new EListView.AutoLoadingListener() {
            @Override
            public void onLoadingData() {
                // Moves to the next page before fetching; the reply is appended because isRefresh
                // is false on this path.
                pageIndex++;
                getData(true);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                // Turns auto loading back on, since an earlier short page may have switched it
                // off.
                listView.setCanAutoLoading(true);
                isRefresh = true;
                // Passes false, so no progress dialog appears over the refresh spinner.
                getData(false);
            }
        });

        adapter.setTotalPriceListener(new FoodAdapter.TotalPriceListener() {
            @Override
            public void totalPrice() {
                setTotalPrice();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_button:
                Intent intent = new Intent(context, GeneralSubActivity.class);
                intent.putExtra(GeneralSubActivity.KEY_ACTIVITY_TITLE, getString(R.string.title_food));
                intent.putExtra(GeneralSubActivity.KEY_CLASS_NAME, SelectFoodFragment.class.getName());
                intent.putExtra(GeneralSubActivity.KEY_FROM, "food");
                startActivity(intent);
                break;
            case R.id.btn_order:
                toPay();
                break;
        }
    }

    private void getData(boolean isShow) {
        final ZProgressHUD dialog = new ZProgressHUD(context);
        // isShow only controls the dialog; the request is sent either way.
        if (isShow) dialog.show();

        Map<String, String> mp = new HashMap<String, String>();
        mp.put("pageindex", String.valueOf(pageIndex));
        mp.put("pagesize", String.valueOf(LIMIT));

        new PosRequest() {
            @Override
            public void onFinish(String s) {
                refreshLayout.setRefreshing(false);
                listView.setLoadingFinished();
                // The spinner, the list's loading footer and the dialog are all stopped before
                // parsing, so they close even when the reply fails to parse.
                if (dialog != null && dialog.isShowing()) dialog.dismiss();

                try {
                    Type type = new TypeToken<ResponseBean<List<GoodsBean>>>() {
                    }.getType();
                    ResponseBean<List<GoodsBean>> rBean = new Gson().fromJson(s, type);
                    // Only code "0000" counts as success. Any other code clears the list when it
                    // was a first-page request and otherwise keeps what is already loaded.
                    if ("0000".equals(rBean.getCode())) {
                        if (isRefresh) {
                            mBeans.clear();
                            isRefresh = false;
                        }
                        mBeans.addAll(rBean.getDetailInfo());

                        // Example with LIMIT 20: a page of 20 items keeps auto loading on, while a
                        // page of 13 turns it off so no further page is requested.
                        if (rBean.getDetailInfo().size() < LIMIT) listView.setCanAutoLoading(false);
                        else listView.setCanAutoLoading(true);
                    } else if (mBeans != null && pageIndex <= 1) mBeans.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after an exception, so the empty view and the adapter always match
                    // the final list contents.
                    if (mBeans.size() < 1) findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
                    else findViewById(android.R.id.empty).setVisibility(View.GONE);

                    adapter.notifyDataSetChanged();
                }
            }
        }.post("Goods", "SList", mp);
    }

    private void setTotalPrice() {
        double f = 0;
        int count = 0;
        for (GoodsBean bean : mBeans) {
            double price;
            // A pircestatus of "1" picks the end price; any other value picks the regular goods
            // price.
            if (bean.getPircestatus().equals("1")) price = bean.getEndprice();
            else price = bean.getGoodsprice();
            f = PriceTool.add(f, PriceTool.totalPrice(price, bean.getGoodsNum()));
            // The count sums quantities over all goods, including zero ones, so quantities 2, 0
            // and 3 show 5.
            count = count + bean.getGoodsNum();
        }
        totalPrice = f;
        countTV.setText(count + "");
        priceTV.setText(String.format(getString(R.string.price_out_hint), PriceTool.getHumanityPrice(f)));
    }

    private void toPay() {
        StringBuilder sb = new StringBuilder();
        for (GoodsBean bean : mBeans) {
            // Goods with no quantity are left out of the order string.
            if (bean.getGoodsNum() <= 0) {
                continue;
            }
            // A single item over its stock aborts the whole checkout with a toast naming that
            // item, and nothing is sent.
            if (bean.getGoodsNum() > bean.getStorenum()) {
                EToast.show(context, bean.getGoodsname() + getString(R.string.str_no_store_hint));
                return;
            }
            sb.append(bean.getId()).append("-");
            sb.append(bean.getGoodsNum()).append(",");
        }
        if (sb.length() < 1) {
            EToast.show(context, getString(R.string.str_no_select_goods));
            return;
        }
        // Drops the trailing comma: for example, id 5 with quantity 2 and id 9 with quantity 1
        // give "5-2,9-1".
        sb.deleteCharAt(sb.length() - 1);

        ToBuyBean tb = new ToBuyBean();
        tb.setGoods(sb.toString());
        tb.setTotalPrice(totalPrice);
        tb.setShopName(BaseApplication.getMember().getShopname());
        tb.setShopId(BaseApplication.getMember().getShopid());
        // Along with this fixed order type, the shop name and id come from the member held by
        // BaseApplication.
        tb.setOrderType(1);
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        intent.putExtra("bean", tb);
        startActivityForResult(intent, REQ_PAY);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static list the adapter was showing.
        mBeans.clear();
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
