/*
 * Value-added goods grid with paging, category filter and sort order. findView starts an async
 * category request, whose result fills the category menu with 全部 at index 0 followed by the server
 * categories. initView prepares the sort menu and grid, then loads page 1. Menu picks update the
 * shared goodType and goodOrder, and pulls change pageIndex; every route then calls getData, which
 * posts those values with shopid. resultData either replaces or appends mBeans, toggles the empty
 * label and sets whether pull-up stays available. Tapping a grid item opens the detail fragment
 * with that bean.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.adapters.HaveGoodsAdapter;
import xyz.belnenix.cloudpos.beans.AddValueBean;
import xyz.belnenix.cloudpos.beans.RedPackageTypeBean;
import xyz.belnenix.cloudpos.fragments.CountInfoFragment;
import xyz.belnenix.cloudpos.fragments.PhoneDetailsFragment;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.MenuButton;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;

/**
 * 有货可卖
 */
public class HaveGoodsActivity extends BaseActivity {

    private static final int REQUEST_CODE = 1;
    private List<AddValueBean> mBeans;
    private PullToRefreshGridView pullToRefreshGridView;
    private GridView mGridView;
    private HaveGoodsAdapter mAdapter;
    private MenuButton classBT;
    private MenuButton sortBT;
    private TextView noGoods;
    private ImageButton goIB;//进货
    private ImageButton checkIB;//查看余额
    /**
     * Page size sent to the server, and also the item count that counts as a full page.
     */
    private static final int LIMIT = 20;
    /**
     * 1-based page number: reset to 1 on refresh, incremented on load-more.
     */
    private int pageIndex = 1;
    /**
     * Starts at -1, so requests sent before any sort choice carry order=-1. After a choice it
     * holds the menu position 0..3.
     */
    private int goodOrder = -1;
    private String goodType = "";
    private boolean isResh = false;
    private String[] goodTypeStr = {"tel", "qcoins", "iqiyi", "movie"};
    private String[] sort = {"默认排序", "销量最高", "价格最低", "价格最高"};
    /**
     * Category menu labels, with 全部 at index 0, so they sit one position ahead of list.
     */
    private List<String> types;
    /**
     * Server categories. Menu position p greater than 0 maps to list.get(p - 1).
     */
    List<RedPackageTypeBean> list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_havegoods);
        ActAllManage.add(getClass().getName(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
        return "增值经营";
    }

    @Override
    protected void findView() {
        pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_havegoods);
        classBT = (MenuButton) findViewById(R.id.btn_class);
        sortBT = (MenuButton) findViewById(R.id.btn_sort);
        noGoods = (TextView) findViewById(R.id.tv_nogoods);
        goIB = (ImageButton) findViewById(R.id.ib_go);
        checkIB = (ImageButton) findViewById(R.id.ib_checkmoney);
        // The category request is async, so classBT gets its data only when the response arrives.
        getType();
    }

    @Override
    protected void initView() {
        sortBT.setData(sort[0], sort[1], sort[2], sort[3]);
        // This marks the first sort entry with the selection icon but does not change goodOrder.
        onMenuClick(sortBT.getMenuParent().getChildAt(0), 0);
        mGridView = pullToRefreshGridView.getRefreshableView();
        mBeans = new ArrayList<AddValueBean>();
        mAdapter = new HaveGoodsAdapter(context, mBeans);
        mGridView.setAdapter(mAdapter);
        // First load uses page 1 with an empty type, meaning no category filter.
        getData(true);
    }

    /**
     * 获取商品分类
     */
    public void getType() {
        Map<String, String> map = new HashMap<>();
        new PosRequest() {

            @Override
            public void onFinish(String result) {
                getTypeResult(result);
            }

        }.post("Goods", "gTypeEcp", map);
    }

    /**
     * 获取商品分类结果
     */
    public void getTypeResult(String result) {
        try {
            Type type = new TypeToken<ResponseBean<List<RedPackageTypeBean>>>() {
            }.getType();
            ResponseBean<List<RedPackageTypeBean>> rBean = new Gson().fromJson(result, type);
            // Only code "0000" fills the menu. Code "-1" shows the server message, and any other
            // code changes nothing.
            if ("0000".equals(rBean.getCode())) {
                list = rBean.getDetailInfo();
                types = new ArrayList<String>();
                types.add("全部");
                for (int i = 0; i < list.size(); i++) {
                    types.add(list.get(i).category_name);
                }
                classBT.setTypeData(types);
                // Marks 全部 as the selected category once the menu is filled.
                onMenuClick(classBT.getMenuParent().getChildAt(0), 1);
            } else if ("-1".equals(rBean.getCode())) {
                EToast.show(context, rBean.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the selection icon to the clicked menu entry: each Button sibling in the same
     * LinearLayout loses its compound drawables, and the clicked one gets the select icon on its
     * left.
     */
    private void onMenuClick(View view, final int position) {
        Drawable dr = getResources().getDrawable(
                R.drawable.btn_menu_item_icon_select);
        // The clicked view's parent must be a LinearLayout, or this cast throws.
        LinearLayout layout = (LinearLayout) view.getParent();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof Button) {
                Button b = (Button) v;
                // The clicked entry is matched by view id, not by object identity.
                if (b.getId() != view.getId()) {
                    b.setCompoundDrawables(null, null, null, null);
                } else {
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so they
                    // are set to its minimum size.
                    dr.setBounds(0, 0, dr.getMinimumWidth(),
                            dr.getMinimumHeight());
                    ((Button) view).setCompoundDrawables(dr, null, null, null);
                    ((Button) view).setCompoundDrawablePadding(0 - xyz.belnenix.cloudposlib.util.Math.dip2px(context, 10));
                }
            }
        }
    }

    @Override
    protected void setListener() {
        classBT.setOnItemClickListener(new MenuButton.OnItemClickListener() {

            @Override
            public void onItemClick(View v, final int position) {
                if (position == 0) {
                    goodType = "";
                } else {
                    // Shifted by one because index 0 is 全部; for example, position 2 uses
                    // list.get(1).category_code.
                    goodType = list.get(position - 1).category_code;
                }
                classBT.setText(types.get(position));
                onMenuClick(v, position);
                getData(true);
            }
        });

        sortBT.setOnItemClickListener(new MenuButton.OnItemClickListener() {

            @Override
            public void onItemClick(View v, final int position) {
                // Position 0..3 doubles as the order value sent to the server, matching the sort
                // labels.
                goodOrder = position;
                onMenuClick(v, position);
                pageIndex = 1;
                getData(true);
                sortBT.setText(sort[position]);
            }
        });

        pullToRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // Pull-down reloads from page 1 and replaces the list.
                        getData(true);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // Pull-up asks for the next page and appends to the list.
                        getData(false);
                    }
                });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(context, GeneralSubActivity.class);
                intent.putExtra("key_title", getString(R.string.title_good_detail));
                intent.putExtra("key_class", PhoneDetailsFragment.class.getName());
                intent.putExtra("key_from", "havegood");
                // The cast requires AddValueBean to be Serializable, or it throws here.
                intent.putExtra("bean", (Serializable) mBeans.get(position));
                startActivityForResult(intent, REQUEST_CODE);
            }

        });
        goIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context,GoodsManagerActivity.class));
            }
        });

        checkIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, GeneralSubActivity.class);
                intent.putExtra("key_title", getString(R.string.title_count_info));
                intent.putExtra("key_class", CountInfoFragment.class.getName());
                intent.putExtra("key_from", "havegood");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the page number before the request. For example, after page 1, a pull-up sends
     * pageindex=2, and any refresh sends 1 again.
     */
    public void getData(final boolean isBrush) {
        if (isBrush) {
            pageIndex = 1;
        } else {
            pageIndex++;
        }
        sellerGetData(isBrush);
    }

    private void sellerGetData(final boolean isBrush) {
        // A new progress dialog is created for each request and dismissed when the response
        // arrives.
        final ZProgressHUD zProgressHUD = new ZProgressHUD(context);
        zProgressHUD.show();
        Map<String, String> map = new HashMap<String, String>();
        // An empty type requests every category.
        map.put("type", goodType);
        map.put("order", goodOrder + "");
        map.put("pageindex", pageIndex + "");
        map.put("pagesize", LIMIT + "");
        map.put("shopid", BaseApplication.getMember().getShopid());

        new PosRequest() {

            @Override
            public void onFinish(String result) {
                zProgressHUD.dismiss();
                resultData(result, isBrush);
            }

        }.post("Goods", "sListEcp", map);
    }

    private void resultData(String result, boolean isBrush) {
        // The refresh animation stops first, whatever the outcome.
        pullToRefreshGridView.onRefreshComplete();
        // a full page means more may follow; otherwise only pull-down stays enabled
        boolean fullPage = false;
        try {
            Type type = new TypeToken<ResponseBean<List<AddValueBean>>>() {
            }.getType();
            ResponseBean<List<AddValueBean>> rBean = new Gson().fromJson(result, type);
            if ("0000".equals(rBean.getCode())) {
                if (isBrush) {
                    // Only a refresh clears the list, so load-more pages accumulate after earlier
                    // ones.
                    mBeans.clear();
                }
                mBeans.addAll(rBean.getDetailInfo());
                mAdapter.notifyDataSetChanged();
                // With LIMIT 20, a page of 20 items keeps pull-up, while a page of 7 leaves only
                // pull-down.
                fullPage = rBean.getDetailInfo().size() == LIMIT;
            } else if ("-1".equals(rBean.getCode())) {
                EToast.show(context, rBean.getMessage());
            }
        } catch (Exception e) {
            // Parse failures leave mBeans unchanged and fullPage false, so pull-up is switched
            // off.
            e.printStackTrace();
        } finally {
            // The empty label depends on the total list size, not on the last page; for example,
            // an empty page 3 after 40 items keeps the label hidden.
            if (mBeans.size() < 1) {
                noGoods.setVisibility(View.VISIBLE);
            } else {
                noGoods.setVisibility(View.GONE);
            }
        }
        // Pull-up stays enabled only after a full page; a later full page turns it back on.
        pullToRefreshGridView.setMode(fullPage ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
    }

}
