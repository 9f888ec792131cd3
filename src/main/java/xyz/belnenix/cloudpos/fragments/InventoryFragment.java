/*
 * Shows the shop's goods as a paged list whose rows can be checked, and lets the user put checked
 * goods on or off the shelf or delete them. getData posts a page query and either replaces the
 * list or adds to it, depending on isResh. Pull-to-refresh, a successful edit and a successful
 * status change or delete all reset to page 1 with isResh set. Auto-loading moves on to the next
 * page. The select-all checkbox and the per-row checks keep each other in step through the
 * codeChangeCheckBox guard. Checked ids are joined with commas for the status and delete requests.
 */
package xyz.belnenix.cloudpos.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.MerchandiseAddsActivity;
import xyz.belnenix.cloudpos.adapters.InventoryAdapter;
import xyz.belnenix.cloudpos.pub.beans.GoodsBean;
import xyz.belnenix.cloudpos.views.UpperOrlowerMenu;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.Log;
import xyz.belnenix.cloudposlib.views.EListView;
import xyz.belnenix.cloudposlib.views.EToast;

public class InventoryFragment extends BaseFragment {
    /**
     * Page size sent to the server; a page that returns fewer rows than this is treated as the
     * last one.
     */
    private static final int LIMIT = 20;


    private final int[] colors = {R.color.app_blue, R.color.e_orange, R.color.e_green};
    private EListView mListView;
    private SwipeRefreshLayout refreshLayout;
    private InventoryAdapter mAdapter;
    private CheckBox checkBox;
    private List<GoodsBean> mBeans;
    private UpperOrlowerMenu menuButton;
    /**
     * Page number sent to the server, counted from 1.
     */
    private int pageindex = 1;

    /**
     * When true, the next successful response replaces mBeans instead of being added to it, and
     * the flag is then cleared.
     */
    private boolean isResh = true;


    /**
     * Sent as the "we" request parameter; this class never assigns it, so a subclass sets it.
     */
    protected String type;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_inventory, container, false);
    }

    @Override
    protected void findView() {
        mListView = (EListView) rootView.findViewById(R.id.listview);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        checkBox = (CheckBox) rootView.findViewById(R.id.checkbox);
        menuButton = (UpperOrlowerMenu) rootView.findViewById(R.id.set_list_bt);

        /**
         *获取库存中的数据
         */
        isResh = true;
        pageindex = 1;
        getData(true);

    }

    @Override
    protected void initView() {
        mBeans = new ArrayList<GoodsBean>();
        mAdapter = new InventoryAdapter(context, mBeans);

        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        menuButton.setOnItemClickListener(new UpperOrlowerMenu.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int Pos) {
                // Menu position 0 sends status "2" and any other position sends "1", matching the
                // codes documented on upperOrLower.
                if (Pos == 0) {
                    upperOrLower("2");
                } else {
                    upperOrLower("1");
                }
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores changes made from code by the row listener, otherwise syncing the box
                // would select or clear every row.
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
                // Stays true only if every bean is selected; an empty list also gives true.
                boolean isAllCheck = true;
                for (GoodsBean bean : mBeans) {
                    if (!bean.isSelected()) {
                        isAllCheck = false;
                    }
                }
                // Raises the guard around setChecked so the checkbox listener does not run
                // checkAll for this change.
                codeChangeCheckBox = true;
                checkBox.setChecked(isAllCheck);
                codeChangeCheckBox = false;
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes false because the swipe indicator already shows progress, so no progress
                // dialog is needed.
                pageindex = 1;
                isResh = true;
                getData(false);
            }
        });
        mListView.setAutoLoadingListener(new EListView.AutoLoadingListener() {
            @Override
            public void onLoadingData() {
                // isResh stays false here, so the next page is added to the rows already loaded.
                pageindex++;
                getData(true);
            }
        });

        mAdapter.setListItemListener(new InventoryAdapter.ListItemListener() {

            @Override
            public void listItemListener(GoodsBean goodsBean) {
                Intent intent = new Intent(context, MerchandiseAddsActivity.class);
                intent.putExtra("bean", goodsBean);
                // The edit screen's result comes back through onActivityResult under this request
                // code.
                startActivityForResult(intent, REQUEST_CODE_FOR_ADD);
            }
        });

        rootView.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteGoods();
            }
        });

    }

    /**
     * 编辑商品的请求码
     */
    private static final int REQUEST_CODE_FOR_ADD = 0x11;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        // Only a RESULT_OK from the edit screen reloads the list from page 1; other results change
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FOR_ADD:
                    pageindex = 1;
                    isResh = true;
                    getData(true);
                    break;
            }
        }

    }

    /**
     * True only while code sets the select-all box, so its listener can tell that change from a
     * user tap.
     */
    private boolean codeChangeCheckBox = false;

    /**
     * Changes only the beans; the caller must notify the adapter to redraw the rows.
     */
    private void checkAll(boolean isChecked) {
        for (int i = 0; i < mBeans.size(); i++) {
            mBeans.get(i).setSelected(isChecked);
        }
    }


    protected void getData(boolean isShow) {
        if (isShow)
            showProgress("");
        Map<String, String> mp = new HashMap<String, String>();
        // The member's id, login token and shop id identify the caller, and type and paging pick
        // the slice.
        mp.put("admid", MyApplication.getMember().getId());
        mp.put("logintoken", MyApplication.getMember().getLogintoken());
        mp.put("we", type);
        mp.put("pageindex", String.valueOf(pageindex));
        mp.put("pagesize", String.valueOf(LIMIT));
        mp.put("shopid", MyApplication.getMember().getShopid());
        new PosRequest() {
            @Override
            public void onFinish(String s) {
                // Stops every progress indicator before parsing, so they stop even when parsing
                // fails.
                hideProgress();
                refreshLayout.setRefreshing(false);
                mListView.setLoadingFinished();
                try {
                    Type type = new TypeToken<ResponseBean<List<GoodsBean>>>() {
                    }.getType();
                    ResponseBean<List<GoodsBean>> rBean = new Gson().fromJson(s, type);
                    // Both "0000" and "9998" count as success and load rows; "-1" shows the server
                    // message, and other codes are ignored.
                    if ("0000".equals(rBean.getCode()) || "9998".equals(rBean.getCode())) {
                        if (isResh) {
                            mBeans.clear();
                            isResh = false;
                        }

                        mBeans.addAll(rBean.getDetailInfo());
                        mAdapter.notifyDataSetChanged();
                        // For example, 20 rows keeps auto-loading on for page pageindex+1, while 7
                        // rows turns it off.
                        if (rBean.getDetailInfo().size() < LIMIT)
                            mListView.setCanAutoLoading(false);
                        else
                            mListView.setCanAutoLoading(true);

                    } else if ("-1".equals(rBean.getCode())) {
                        EToast.show(context, rBean.getMessage());
                    }
                } catch (Exception e) {
                    // Reached on malformed JSON or a missing body; auto-loading is turned off so a
                    // broken page is not requested again.
                    e.printStackTrace();
                    Log.e("Result", s);
                    mListView.setCanAutoLoading(false);
                } finally {
                    // Runs after every response, so the empty view is shown exactly when no rows
                    // remain.
                    if (mBeans != null && mBeans.size() != 0) {
                        rootView.findViewById(android.R.id.empty).setVisibility(View.GONE);
                    } else {
                        rootView.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
                    }
                }
            }
        }.post("GoodsSel", "GList", mp);
    }

    /**
     * 获取选中商品的id 用逗号分开
     *
     * @return
     */
    private StringBuilder getSelectedGoods() {
        // Each selected id is followed by a comma, so ids 5 and 9 give "5,9,"; callers strip the
        // last character.
        StringBuilder sb = new StringBuilder();
        for (GoodsBean b : mBeans) {
            if (b.isSelected()) {
                sb.append(b.getId()).append(",");
            }
        }
        return sb;
    }

    /**
     * 上下架 1 下架 2 上架
     *
     * @param status 状态
     */
    private void upperOrLower(String status) {
        StringBuilder sb = getSelectedGoods();
        if (sb.length() > 0) {
            // Drops the trailing comma, turning "5,9," into "5,9".
            sb.deleteCharAt(sb.length() - 1);
            if ("1".equals(status)) {
                showProgress("下架中 ...");
            } else {
                showProgress("上架中 ...");
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("status", status);
            map.put("shopid", MyApplication.getMember().getShopid());
            map.put("id", sb.toString());
            new PosRequest() {
                @Override
                public void onFinish(String s) {
                    // Status changes and deletes share one response handler.
                    analyticalDelAndUL(s);
                }
            }.post("Goods", "GoodsStatus", map);
        } else {
            EToast.show(context, "您没有选中任何商品哦");
        }

    }

    /**
     * Sends the comma-joined ids of the checked goods to be deleted, or shows a toast when nothing
     * is checked.
     */
    private void deleteGoods() {
        StringBuilder sb = getSelectedGoods();
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            showProgress("删除中 ...");
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("id", sb.toString());
            mp.put("shopid", MyApplication.getMember().getShopid());
            new PosRequest() {
                @Override
                public void onFinish(String s) {
                    analyticalDelAndUL(s);
                }
            }.post("Goods", "GoodsDel", mp);
        } else {
            EToast.show(context, "您没有选中任何商品哦");
        }

    }

    /**
     * On "0000" it reloads from page 1 and clears the select-all box; any other code shows the
     * server message.
     */
    private void analyticalDelAndUL(String s) {
        hideProgress();
        try {
            Type type = new TypeToken<ResponseBean>() {
            }.getType();
            ResponseBean rBean = new Gson().fromJson(s, type);
            // A null parse result ends handling here with no message.
            if (rBean == null) {
                return;
            }
            if ("0000".equals(rBean.getCode())) {
                pageindex = 1;
                isResh = true;
                getData(true);
                // The guard is false here, so when the box was checked, unchecking it also runs
                // checkAll(false) through its listener.
                checkBox.setChecked(false);
                EToast.show(context, "修改成功");
            } else {
                EToast.show(context, rBean.getMessage());
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
}
