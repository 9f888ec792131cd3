/*
 * Lists the shop's goods of the chosen type in pages of twenty, with pull-to-refresh, automatic
 * loading of more pages, an editor for each item and a take-down action. setType, initData, a
 * successful take-down and onResume all go through refreshData, which restarts at page 1 and bumps
 * refreshSeq. getList captures that counter and drops replies from older rounds. Accepted replies
 * reach resolveJson, which replaces or appends rows and toggles the empty view, and clicks on rows
 * or adapter buttons start PhoneCostUpActivity with the selected bean.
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
import xyz.belnenix.cloudpos.activitys.PhoneCostUpActivity;
import xyz.belnenix.cloudpos.adapters.SaleListAdapter;
import xyz.belnenix.cloudpos.beans.GoodsManagerBean;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.EListView;
import xyz.belnenix.cloudposlib.views.EToast;

public class SaleListFragment extends BaseFragment {

    private static final int REQUEST_CODE=1;
    private List<GoodsManagerBean> beans;
    private String type;
    private SaleListAdapter mAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by refreshData so the next accepted "0000" reply replaces the list instead of appending;
     * a "-1" reply leaves it set.
     */
    private boolean isBrush = false;
    /**
     * Counts refreshes; a list reply is used only if no refresh has started since its request.
     */
    private int refreshSeq;
    /**
     * 1-based page number sent as "pageindex"; a refresh resets it to 1.
     */
    private int pageIndex;
    private static final int LIMIT=20;
    private EListView saleLV ;
    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.fragment_sale_list,viewGroup,false);
    }

    @Override
    protected void findView() {
        saleLV = (EListView) rootView.findViewById(R.id.lv_sale);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
    }

    @Override
    protected void initView() {
        refreshLayout.setColorSchemeResources(R.color.app_blue, R.color.e_orange, R.color.e_green);
        beans = new ArrayList<>();
        mAdapter = new SaleListAdapter(context, beans);
        saleLV.setAdapter(mAdapter);

    }
    //设置类型并刷新
    public void setType(String type){
        this.type=type;
        refreshData(true);
    }
    private void refreshData(boolean isShow){
        //刷新从第一页开始
        saleLV.setCanAutoLoading(true);
        // The page restarts at 1, isBrush makes the reply replace the rows, and bumping the
        // counter makes any reply still in flight be ignored.
        pageIndex=1;isBrush=true;refreshSeq++;
        getList(isShow);

    }
    public void getList(boolean isShow){
        if(isShow){
            showProgress("");
        }
        Map<String,String> map = new HashMap<>();
        map.put("pcode","tel");
        map.put("type",type);
        map.put("pageindex", String.valueOf(pageIndex));
        map.put("pagesize", String.valueOf(LIMIT));
        map.put("shopid", BaseApplication.getMember().getShopid());
        // If refresh 1 is pending and a pull starts refresh 2, the first reply finds seq 1 against
        // refreshSeq 2 and is dropped; load-more replies are dropped the same way once a refresh
        // has started.
        final int seq = refreshSeq;
        new PosRequest(){
            @Override
            public void onFinish(String s) {
                // The dialog and list loading state are cleared even for dropped replies, but the
                // swipe indicator is cleared only in resolveJson, so it stays until the current
                // round's reply arrives.
                hideProgress();
                saleLV.setLoadingFinished();
                if (seq == refreshSeq) {
                    resolveJson(s);
                }
            }
        }.post("GoodsSel","gListEcp",map);

    }

    private void resolveJson(String s){
        refreshLayout.setRefreshing(false);
        try{
            Type type = new TypeToken<ResponseBean<List<GoodsManagerBean>>>(){}.getType();
            ResponseBean<List<GoodsManagerBean>> rBean = new Gson().fromJson(s,type);
            if ("0000".equals(rBean.getCode())){
                if(isBrush){
                    beans.clear();
                    isBrush=false;

                }
                beans.addAll(rBean.getDetailInfo());
                mAdapter.notifyDataSetChanged();
                // A page shorter than LIMIT ends paging: 20 rows keep auto-loading on, 12 turn it
                // off.
                if (rBean.getDetailInfo().size() < LIMIT) {
                    saleLV.setCanAutoLoading(false);
                }

            } else if ("-1".equals(rBean.getCode())) {
                EToast.show(context, rBean.getMessage());
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Runs after every accepted reply, showing empty_sale only while no goods are listed.
            if (beans != null && beans.size() > 0)
                rootView.findViewById(R.id.empty_sale).setVisibility(View.GONE);
            else
                rootView.findViewById(R.id.empty_sale).setVisibility(View.VISIBLE);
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

        saleLV.setAutoLoadingListener(new EListView.AutoLoadingListener() {
            @Override
            public void onLoadingData() {
                // Each auto-load asks for the next page, which is appended.
                pageIndex++;
                getList(true);
            }
        });

        saleLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only goods with a non-zero online value open the editor; status "1" also passes
                // key_tag false.
                if (beans.get(position).online != 0) {
                    GoodsManagerBean goodsManagerBean = beans.get(position);
                    Intent intent = new Intent(context, PhoneCostUpActivity.class);
                    if (goodsManagerBean.status.equals("1"))
                        intent.putExtra("key_tag", false);
                    intent.putExtra("bean", goodsManagerBean);
                    startActivity(intent);
                }
            }
        });

        mAdapter.setSaleStatusListener(new SaleListAdapter.SaleStatusListener() {
            @Override
            public void saleStatusListener(int position) {
                // Unlike the row click, the adapter's sale-status callback opens the editor
                // without checking online.
                Intent intent = new Intent(context, PhoneCostUpActivity.class);
                intent.putExtra("bean", beans.get(position));
                startActivity(intent);
            }
        });

        mAdapter.setGoodDownListener(new SaleListAdapter.GoodDownListener() {
            @Override
            public void goodDown(GoodsManagerBean managerBean) {
                downGood(managerBean);
            }
        });
    }

    /**
     * Asks GoodsSel/goodsEcpStatus to set status "0" for this goods id, sending its current price
     * as text; resolve reloads page 1 on success.
     */
    public void downGood(GoodsManagerBean managerBean) {
        Map<String, String> map = new HashMap<>();
        map.put("goodsid", managerBean.id);
        map.put("status", "0");
        map.put("goodsprice", "" + managerBean.goodsprice);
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
                // Reloads from page 1, discarding any reply still pending, so the list reflects
                // the change.
                refreshData(true);
                EToast.show(context, "商品已经下架");
            } else if ("-1".equals(rBean.getCode()))
                EToast.show(context, rBean.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isRerefresh is a static flag on PhoneCostUpActivity; it is only read here, so every
        // resume while it is true reloads from page 1.
        if(PhoneCostUpActivity.isRerefresh){
            refreshData(true);
        }
    }
}
