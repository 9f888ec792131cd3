/*
 * Shows a paged grid of mall red packets for the member's shop, filtered by category and sorted by
 * price. On start it fetches the category list for the classification menu and the first page of
 * packets. Menu picks and pull-down restart from page one, while pull-up asks for the next page.
 * Both requests post a parameter map through PosRequest and parse the reply with Gson into
 * ResponseBean: code "0000" means success and "-1" carries a message to toast. The fields
 * pageIndex, order and subtype hold the query state shared by every list request.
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
import xyz.belnenix.cloudpos.adapters.ShopRedPackageAdapter;
import xyz.belnenix.cloudpos.beans.RedPackageBean;
import xyz.belnenix.cloudpos.beans.RedPackageTypeBean;
import xyz.belnenix.cloudpos.fragments.CountInfoFragment;
import xyz.belnenix.cloudpos.fragments.RedPackageInfoFragment;
import xyz.belnenix.cloudpos.fragments.RedPackageLargessRecordFragment;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.MenuButton;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;

/**
 * description： 商城红包界面
 */
public class ShopRedPackageActivity extends BaseActivity {

    /**
     * 1-based page number of the last list request; reset to 1 on refresh and incremented before
     * each load-more request.
     */
    private int pageIndex;
    /**
     * Rows requested per page (20); a reply of exactly this size is what keeps load-more enabled.
     */
    private int pagesize;
    private String shopid;

    /**
     * Category code sent as "type"; an empty string means the "全部" (all) entry, otherwise it is a
     * category_code from typeBeans.
     */
    private String subtype;
    private String[] distance = {"默认排序", "价格最低", "价格最高"};//筛选排序
    /**
     * Sort code sent as "order": empty for the default, "1" or "2" for the second or third entry
     * of distance.
     */
    private String order;

    private MenuButton classButton;
    private MenuButton distanceButton;
    private PullToRefreshGridView gridView_gv;
    private GridView gridView;
    private ImageButton largessRecord;
    private ImageButton findBalance;

    private ShopRedPackageAdapter mAdapter;
    private List<RedPackageBean> mBeans;

    /**
     * Null until the category reply succeeds; the classification listener ignores clicks while it
     * is null.
     */
    private List<RedPackageTypeBean> typeBeans;
    /**
     * Labels for the classification menu: index 0 is "全部" and index i holds the name of
     * typeBeans[i-1], so menu positions are offset by one from typeBeans.
     */
    private List<String> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shop_red_package);
        // Registers this activity with ActAllManage, keyed by its class name.
        ActAllManage.add(this.getClass().getName(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
        return "商城红包";
    }

    @Override
    protected void findView() {
        classButton = (MenuButton) findViewById(R.id.btn_classification);
        distanceButton = (MenuButton) findViewById(R.id.btn_distance);
        gridView_gv = (PullToRefreshGridView) findViewById(R.id.gv_gridview);
        largessRecord = (ImageButton) findViewById(R.id.ib_largess_note);
        findBalance = (ImageButton) findViewById(R.id.ib_find_balance);
    }


    @Override
    protected void initView() {

        // initData clears shopid, so it must run before the member's shop id is read on the next
        // line; it also starts the asynchronous category request.
        initData();
        shopid = BaseApplication.getMember().getShopid();

        distanceButton.setData(distance[0], distance[1], distance[2]);
        // Marks the default sort entry as selected at startup.
        onMenuClick(distanceButton.getMenuParent().getChildAt(0), 0);

        gridView = gridView_gv.getRefreshableView();

        mBeans = new ArrayList<>();
        mAdapter = new ShopRedPackageAdapter(context, mBeans);
        gridView.setAdapter(mAdapter);

        // First load: page 1 with empty order and subtype, that is, all categories in default
        // order.
        getData(true, order, subtype);

    }

    private void initData() {
        // The reply arrives later through resolveTypeData, which fills typeBeans and the
        // classification menu.
        requestTpyeGetData();

        pageIndex = 1;
        pagesize = 20;
        shopid = "";
        order = "";
        subtype = "";
    }

    @Override
    protected void setListener() {
        classButton.setOnItemClickListener(new MenuButton.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Clicks are dropped until the category list has loaded.
                if (typeBeans != null) {
                    if (position == 0) {
                        subtype = "";
                    } else {
                        // Menu position p maps to typeBeans[p-1] because entry 0 is "全部"; for
                        // example, position 2 selects the second category.
                        subtype = typeBeans.get(position - 1).category_code;
                    }
                    classButton.setText(list.get(position));
                    getData(true, order, subtype);
                    onMenuClick(view, position);
                }
            }
        });

        distanceButton.setOnItemClickListener(new MenuButton.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Positions 0, 1 and 2 send order "", "1" and "2", and each restarts from page 1.
                switch (position) {
                    case 0:
                        order = "";
                        getData(true, order, subtype);
                        break;
                    case 1:
                        order = "1";
                        getData(true, order, subtype);
                        break;
                    case 2:
                        order = "2";
                        getData(true, order, subtype);
                        break;
                }
                distanceButton.setText(distance[position]);
                onMenuClick(view, position);
            }
        });

        gridView_gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down reloads page 1 and replaces the list.
                getData(true, order, subtype);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up appends the next page; it is offered only while the last reply was a
                // full page.
                getData(false, order, subtype);
            }
        });

        gridView_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, GeneralSubActivity.class);
                intent.putExtra("key_title", getString(R.string.title_red_package_info));
                intent.putExtra("key_class", RedPackageInfoFragment.class.getName());
                // The bean travels as a Serializable extra, so RedPackageBean must implement
                // Serializable or this cast throws ClassCastException.
                intent.putExtra("bean", (Serializable) mBeans.get(position));
                intent.putExtra("key_from", "redPackageInfo");
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_largess_note:
                // Both buttons open GeneralSubActivity, passing a title, the name of the fragment
                // class to host, and "redPackage" as the origin key.
                Intent intent = new Intent(context, GeneralSubActivity.class);
                intent.putExtra("key_title", getString(R.string.title_largess_info));
                intent.putExtra("key_class", RedPackageLargessRecordFragment.class.getName());
                intent.putExtra("key_from", "redPackage");
                startActivity(intent);
                break;
            case R.id.ib_find_balance:
                Intent intent1 = new Intent(context, GeneralSubActivity.class);
                intent1.putExtra("key_title", getString(R.string.title_account_info));
                intent1.putExtra("key_class", CountInfoFragment.class.getName());
                intent1.putExtra("key_from", "redPackage");
                startActivity(intent1);
                break;
        }
    }

    /**
     * 菜单点击事件
     */
    private void onMenuClick(View view, int position) {
        // Highlights the clicked menu entry: every sibling Button with a different id loses its
        // compound drawables, and the clicked one gets the select icon on its left.
        Drawable dr = getResources().getDrawable(R.drawable.btn_menu_item_icon_select);
        LinearLayout layout = (LinearLayout) view.getParent();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof Button) {
                Button b = (Button) v;
                if (b.getId() != view.getId()) {
                    b.setCompoundDrawables(null, null, null, null);
                } else {
                    // Bounds must be set before setCompoundDrawables, because a drawable's default
                    // bounds are empty and it would not show; the negative padding of 10 dp draws
                    // the text closer to the icon.
                    dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                    ((Button) view).setCompoundDrawables(dr, null, null, null);
                    ((Button) view).setCompoundDrawablePadding(0 - xyz.belnenix.cloudposlib.util.Math.dip2px(context, 10.0F));
                }
            }
        }
    }

    /**
     * 获取数据
     * isBrushRequest = true,刷新;
     * isBrushRequest = false,加载更多
     */
    private void getData(final boolean isBrushRequest, String orderRequest, String subtypeRequest) {
        // Example: after pages 1 and 2 are loaded, pull-up sets pageIndex to 3, and any refresh
        // sets it back to 1.
        if (isBrushRequest) {
            pageIndex = 1;
        } else {
            pageIndex++;
        }
        requestGetData(isBrushRequest, orderRequest, subtypeRequest);
    }

    /**
     * 发送请求
     */
    private void requestGetData(final boolean isBrushRequest, String orderRequest, String subtypeRequest) {
        // The HUD cannot be cancelled, so it blocks the screen until onFinish dismisses it.
        final ZProgressHUD dialog = new ZProgressHUD(context);
        dialog.setCancelable(false);
        dialog.show();
        // All five values are sent as strings; empty type and order mean no category filter and
        // the default order.
        Map<String, String> map = new HashMap<>();
        map.put("shopid", shopid);
        map.put("type", subtypeRequest);
        map.put("order", orderRequest);
        map.put("pageindex", String.valueOf(pageIndex));
        map.put("pagesize", String.valueOf(pagesize));
        new PosRequest() {
            @Override
            public void onFinish(String response) {
                dialog.dismiss();
                resolveData(response, isBrushRequest);
            }
        }.post("ShopEcpPacket", "shopEcpPacketList", map);
    }

    /**
     * 解析数据
     */
    private void resolveData(String response, boolean isBrush) {
        // Stops the pull indicator first, so it ends whether the reply succeeds, fails or cannot
        // be parsed.
        gridView_gv.onRefreshComplete();
        try {
            Type type = new TypeToken<ResponseBean<List<RedPackageBean>>>() {
            }.getType();
            ResponseBean<List<RedPackageBean>> rBean = new Gson().fromJson(response, type);
            if ("0000".equals(rBean.getCode())) {
                // A refresh replaces the list; load-more appends to it.
                if (isBrush) mBeans.clear();
                mBeans.addAll(rBean.getDetailInfo());
                mAdapter.notifyDataSetChanged();
                // Example with pagesize 20: a reply of 20 rows enables both pull directions, while
                // a reply of 7 falls through to PULL_FROM_START below.
                if (rBean.getDetailInfo().size() == pagesize) {
                    // a full page may be followed by more, so pull-up loading is on again
                    gridView_gv.setMode(PullToRefreshBase.Mode.BOTH);
                    // The finally block still runs before this return, so the empty view is
                    // updated on this path too.
                    return;
                }
            } else if ("-1".equals(rBean.getCode())) {
                EToast.show(context, rBean.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The empty view follows the whole accumulated list, not just the last page.
            if (mBeans.size() < 1) {
                findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
            } else {
                findViewById(android.R.id.empty).setVisibility(View.GONE);
            }
        }
        // Reached only when the page was short, the code was not "0000", or parsing threw. Pull-up
        // loading is then switched off until a refresh brings a full page again.
        gridView_gv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /*获取红包券类型*/
    private void requestTpyeGetData() {
        // Unlike the list request, this HUD is not set non-cancelable.
        final ZProgressHUD dialog = new ZProgressHUD(context);
        dialog.show();
        // The category request sends no parameters.
        Map<String, String> map = new HashMap<>();
        new PosRequest() {
            @Override
            public void onFinish(String response) {
                dialog.dismiss();
                resolveTypeData(response);
            }
        }.post("Goods", "gTypeEcp", map);
    }

    /**
     * 解析数据
     */
    private void resolveTypeData(String response) {
        try {

            Type type = new TypeToken<ResponseBean<List<RedPackageTypeBean>>>() {
            }.getType();
            ResponseBean<List<RedPackageTypeBean>> rBean = new Gson().fromJson(response, type);
            if ("0000".equals(rBean.getCode())) {
                // typeBeans and list are rebuilt together, so their indexes stay offset by exactly
                // one.
                typeBeans = rBean.getDetailInfo();
                list = new ArrayList<>();
                list.add("全部");
                for (int i = 0; i < typeBeans.size(); i++) {
                    list.add(typeBeans.get(i).category_name);
                }
                classButton.setTypeData(list);
                // Marks "全部" as selected, matching the empty subtype.
                onMenuClick(classButton.getMenuParent().getChildAt(0), 0);

            } else if ("-1".equals(rBean.getCode())) {
                EToast.show(context, rBean.getMessage());
            }

        } catch (Exception e) {
            // On a parse error typeBeans keeps its previous value; if it never loaded, the
            // classification menu goes on ignoring clicks.
            e.printStackTrace();
        }
    }
}
