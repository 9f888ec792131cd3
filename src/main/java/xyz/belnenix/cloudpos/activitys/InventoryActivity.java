/*
 * Shows the signed-in member's goods in a paged, pull-to-refresh list and lets the user select
 * items to delete, change their shelf status, or open one for editing. getData posts the member
 * id, login token, page index and a page size of 20 to GoodsSel/GList, then appends the parsed
 * GoodsBean rows to mBeans, the list the adapter also holds. pageindex and isResh are shared
 * state: pull-to-refresh, a returned add/edit screen and a successful batch action all reset to
 * page 1 and set isResh, so the next reply replaces the list instead of extending it. Selection
 * lives on each GoodsBean, and the select-all checkbox and the per-item checks are kept in step
 * through the codeChangeCheckBox flag.
 */
package xyz.belnenix.cloudpos.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.adapters.InventoryAdapter;
import xyz.belnenix.cloudpos.pub.beans.GoodsBean;
import xyz.belnenix.cloudpos.views.UpperOrlowerMenu;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.Log;
import xyz.belnenix.cloudposlib.views.EListView;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;

/**
 * @Package xyz.belnenix.cloudpos.activitys
 */
public class InventoryActivity extends BaseActivity {

    private EListView mListView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Same list instance handed to InventoryAdapter in initView; it is only cleared and refilled
     * in place, so the adapter always renders the current rows.
     */
    private List<GoodsBean> mBeans;
    private InventoryAdapter mAdapter;
    private final int[] colors = {R.color.app_blue, R.color.e_orange, R.color.e_green};
    /**
     * Page size sent to the server and the end-of-data test: a reply with fewer than 20 rows turns
     * auto-loading off.
     */
    private static final int LIMIT = 20;
    private CheckBox checkBox;
    private UpperOrlowerMenu menuButton;
    /**
     * 1-based page number for the next request; auto-load increments it, every reload sets it back
     * to 1.
     */
    private int pageindex = 1;
    private static final int REQUEST_CODE_FOR_ADD = 0X11;
    /**
     * When true, the next successful reply clears mBeans before adding rows, then the flag is
     * reset to false.
     */
    private boolean isResh = false;
    /**
     * True only while the item listener sets the select-all box itself, so the box's own listener
     * skips checkAll and does not overwrite the user's individual selections.
     */
    private boolean codeChangeCheckBox = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is installed before super.onCreate, so the views in activity_inventory
        // already exist if the base class looks them up during its own onCreate.
        setContentView(R.layout.activity_inventory);
        super.onCreate(savedInstanceState);
        // First load: pageindex is 1 and isResh false, so the reply simply fills the empty list.
        getData();
    }

    @Override
    protected String setTitle() {
        return "库存管理";
    }

    @Override
    protected void findView() {
        mListView = (EListView) findViewById(R.id.listview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        menuButton = (UpperOrlowerMenu) findViewById(R.id.set_list_bt);
    }

    @Override
    protected void initView() {
        ((ImageView) findViewById(R.id.right_button)).setImageResource(R.drawable.activity_inventory_riget);
        refreshLayout.setColorSchemeResources(colors);
        mBeans = new ArrayList<>();
        mAdapter = new InventoryAdapter(context, mBeans);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        menuButton.setOnItemClickListener(new UpperOrlowerMenu.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 sends status "2" and any other position sends "1"; upperOrLower picks
                // its progress message from the same value.
                if (position == 0) {
                    upperOrLower("2");
                } else {
                    upperOrLower("1");
                }
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores changes made from code; only a user tap on the box selects or clears
                // every row.
                if (!codeChangeCheckBox) {
                    if (isChecked) {
                        checkAll(true);
                    } else {
                        checkAll(false);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mAdapter.setListener(new InventoryAdapter.InventoryItemCheckedListener() {
            @Override
            public void OnCheckedChange(int position, boolean isChecked) {
                // Scans every row after each item toggle; with three rows all selected, unchecking
                // one makes isAllCheck false and clears the box without touching the other two
                // rows.
                boolean isAllCheck = true;
                for (GoodsBean bean : mBeans) {
                    if (!bean.isSelected()) {
                        isAllCheck = false;
                    }
                }
                codeChangeCheckBox = true;
                checkBox.setChecked(isAllCheck);
                codeChangeCheckBox = false;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reload from the first page; isResh makes the reply replace the rows instead of
                // appending duplicates.
                pageindex = 1;
                isResh = true;
                getData();
            }
        });
        mListView.setAutoLoadingListener(new EListView.AutoLoadingListener() {
            @Override
            public void onLoadingData() {
                // Next page is appended to the current rows; EListView only calls this while
                // setCanAutoLoading(true) is in effect.
                pageindex++;
                getData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, MerchandiseAddActivity.class);
                // GoodsBean must be Serializable or this cast throws; the bean is passed under the
                // extra key "bean".
                intent.putExtra("bean", (Serializable) mBeans.get(position));
                startActivityForResult(intent, REQUEST_CODE_FOR_ADD);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_button:
                Intent intent = new Intent(context, MerchandiseAddActivity.class);
                startActivityForResult(intent, REQUEST_CODE_FOR_ADD);
                break;
            case R.id.delete_btn:
                deleteGoods();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the add/edit screen triggers a reload from page 1; cancelled
        // returns leave the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FOR_ADD:
                    pageindex = 1;
                    isResh = true;
                    getData();
                    break;
            }
        }
    }

    private void checkAll(boolean isChecked) {
        for (int i = 0; i < mBeans.size(); i++) {
            mBeans.get(i).setSelected(isChecked);
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        Map<String, String> mp = new HashMap<>();
        mp.put("admid", MyApplication.getMember().getId());
        mp.put("logintoken", MyApplication.getMember().getLogintoken());
        mp.put("pageindex", String.valueOf(pageindex));
        mp.put("pagesize", String.valueOf(LIMIT));
        new PosRequest() {
            @Override
            public void onFinish(String s) {
                // Both the pull-to-refresh spinner and the list's loading footer are stopped
                // first, whether parsing then succeeds or fails.
                refreshLayout.setRefreshing(false);
                mListView.setLoadingFinished();
                try {
                    Type type = new TypeToken<ResponseBean<List<GoodsBean>>>() {
                    }.getType();
                    ResponseBean<List<GoodsBean>> rBean = new Gson().fromJson(s, type);
                    // Codes "0000" and "9998" are both accepted as data; any other code leaves the
                    // list as it was.
                    if ("0000".equals(rBean.getCode()) || "9998".equals(rBean.getCode())) {
                        if (isResh) {
                            mBeans.clear();
                            isResh = false;
                        }
                        mBeans.addAll(rBean.getDetailInfo());
                        mAdapter.notifyDataSetChanged();
                        // Example: with 45 goods, pages return 20, 20 and 5 rows; only the short
                        // third page disables auto-loading.
                        if (rBean.getDetailInfo().size() < LIMIT) {
                            mListView.setCanAutoLoading(false);
                        } else {
                            mListView.setCanAutoLoading(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Result", s);
                    mListView.setCanAutoLoading(false);
                }
            }
        }.post("GoodsSel", "GList", mp);
    }

    /**
     * 获得选中的商品序列号
     *
     * @return 商品序列号
     */
    private StringBuilder getSelectedGoods() {
        // Joins ids of selected rows with a trailing comma, e.g. ids 7 and 9 give "7,9,"; callers
        // strip the last comma, and an empty result means nothing is selected.
        StringBuilder sb = new StringBuilder();
        for (GoodsBean b : mBeans) {
            if (b.isSelected()) {
                sb.append(b.getId()).append(",");
            }
        }
        return sb;
    }

    /**
     * 上架或下架
     *
     * @param status 状态
     */
    private void upperOrLower(final String status) {
        StringBuilder sb = getSelectedGoods();
        if (sb.length() > 0) {
            // Drops the trailing comma so the server receives "7,9".
            sb.deleteCharAt(sb.length() - 1);
            final ZProgressHUD zp = new ZProgressHUD(context);
            if ("1".equals(status)) {
                zp.setMessage("下架中 ...");
            } else {
                zp.setMessage("上架中 ...");
            }
            zp.show();
            Map<String, String> map = new HashMap<>();
            map.put("status", status);
            map.put("id", sb.toString());
            new PosRequest() {
                @Override
                public void onFinish(String s) {
                    analyticalDelAndUL(s, zp);
                }
            }.post("Goods", "GoodsStatus", map);
        } else {
            EToast.show(context, "您没有选中任何商品哦");
        }
    }

    /**
     * 删除商品
     */
    private void deleteGoods() {
        StringBuilder sb = getSelectedGoods();
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            final ZProgressHUD zp = new ZProgressHUD(context);
            zp.setMessage("删除中 ...");
            zp.show();
            Map<String, String> mp = new HashMap<>();
            mp.put("id", sb.toString());
            new PosRequest() {
                @Override
                public void onFinish(String s) {
                    analyticalDelAndUL(s, zp);
                }
            }.post("Goods", "GoodsDel", mp);
        } else {
            EToast.show(context, "您没有选中任何商品哦");
        }
    }

    /**
     * 解析json
     */
    private void analyticalDelAndUL(String s, ZProgressHUD zp) {
        try {
            Type type = new TypeToken<ResponseBean>() {
            }.getType();
            ResponseBean rBean = new Gson().fromJson(s, type);
            // A null reply returns early, but the finally block still dismisses the progress
            // dialog.
            if (rBean == null) {
                return;
            }
            // On success the list is reloaded from page 1; on any other code the server's message
            // is shown.
            if ("0000".equals(rBean.getCode())) {
                pageindex = 1;
                isResh = true;
                getData();
                // This call is not guarded by codeChangeCheckBox, so if the box was checked its
                // listener also runs checkAll(false) on the current rows.
                checkBox.setChecked(false);
                EToast.show(context, "修改成功");
            } else {
                EToast.show(context, rBean.getMessage());
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } finally {
            // Runs after success, failure, null reply or a JSON syntax error, so the dialog never
            // stays on screen after a reply.
            if (zp.isShowing()) {
                zp.dismiss();
            }
        }
    }

}
