/*
 * Lists pre-booked orders as expandable groups, each a BookOrderBean whose order list holds its
 * goods, and lets the user total, delete or pay for selected entries. getList posts a page index
 * and a page size of 17 to Signedorder/Presel, and resolveJson replaces or extends beans depending
 * on the isBrush flag set by refreshData. BaseApplication.getAppType() decides the controls: type
 * 3 makes the checkbox a clickable select-all and hides the pay button, type 1 hides delete, and
 * types other than 3 leave the checkbox as a plain total label. Selection is stored on the beans
 * themselves, and setTotalPrice recomputes the label and the checkbox state from them after each
 * change.
 */
package xyz.belnenix.cloudpos.fragments;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.adapters.BookOrdersAdapter;
import xyz.belnenix.cloudpos.pub.beans.BookOrderBean;
import xyz.belnenix.cloudpos.pub.beans.ToBuyBean;
import xyz.belnenix.cloudpos.pub.interfaces.OnSelectedCheckedChangeListener;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.EToast;

/** 预定订单
 *
 */
public class BookOrdersBFragment extends BaseFragment {

    private ExpandableListView mListView;
    private SwipeRefreshLayout refreshLayout;
    private CheckBox checkbox;
    private BookOrdersAdapter mAdapter;
    /**
     * Same list the adapter displays; it is cleared and refilled in place, never replaced.
     */
    private List<BookOrderBean> beans;

    private static final short LIMIT = 17;

    /**
     * 1-based page number; refreshData(true) sets it to 1.
     */
    private int pageIndex;
    /**
     * Set by a refresh so the next successful reply clears beans before adding; the parameter of
     * refreshData shares this name, hence this.isBrush there.
     */
    private boolean isBrush = false;

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.layout_expandable_list, viewGroup, false);
    }

    @Override
    protected void findView() {
        mListView = (ExpandableListView) rootView.findViewById(android.R.id.list);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        checkbox = (CheckBox) rootView.findViewById(R.id.checkbox);
    }

    @Override
    protected void initView() {
        if (BaseApplication.getAppType() == 3) {
            rootView.findViewById(R.id.set_list_bt).setVisibility(View.GONE);
        }

        if (BaseApplication.getAppType() == 1) {
            rootView.findViewById(R.id.delete_btn).setVisibility(View.GONE);
        }

        refreshLayout.setColorSchemeResources(R.color.app_blue, R.color.e_orange, R.color.e_green);
        beans = new ArrayList<>();
        mAdapter = new BookOrdersAdapter(context, beans);
        mListView.setAdapter(mAdapter);
        refreshData(true);

        // For every type except 3 the checkbox loses its drawables and cannot be tapped, leaving
        // only the total text it shows.
        if (BaseApplication.getAppType() != 3) {
            checkbox.setCompoundDrawables(null, null, null, null);
            checkbox.setClickable(false);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(true);
            }
        });
        mAdapter.setOnSelectedCheckedChangeListener(new OnSelectedCheckedChangeListener() {
            @Override
            public void onChanged() {
                setTotalPrice();
                // Re-expands every group after the adapter changes so newly drawn groups stay
                // open.
                notifyDataSetChanged();
            }
        });

        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning true consumes group clicks, so the user cannot collapse groups;
                // children stay visible and selectable.
                return true;
            }
        });

        if (BaseApplication.getAppType() == 3) {
            // A click listener, not a checked-change listener, is used so setTotalPrice can call
            // setChecked without triggering checkAll again.
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = checkbox.isChecked();
                    if (isChecked) {
                        checkAll(true);
                    } else {
                        checkAll(false);
                    }
                    mAdapter.notifyDataSetChanged();
                    setTotalPrice();
                }
            });
        }

        if (BaseApplication.getAppType() == 3) {
            mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    System.out.println(groupPosition);
                    return false;
                }
            });
        }

        rootView.findViewById(R.id.set_list_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPay();
            }
        });
        rootView.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteOrder();
            }
        });
    }

    /**
     * 刷新列表
     */
    private void refreshData(boolean isBrush) {
        // true restarts from page 1, marks the reply as a replacement and unchecks the select-all
        // box; false asks for the next page.
        if (isBrush) {
            pageIndex = 1;
            this.isBrush = true;
            checkbox.setChecked(false);
        } else {
            pageIndex++;
        }
        getList();
    }

    /**
     * 获取数据
     */
    private void getList() {
        Map<String, String> map = new HashMap<>();
        map.put("pageindex", String.valueOf(pageIndex));
        map.put("pagesize", String.valueOf(LIMIT));
        new PosRequest() {
            @Override
            public void onFinish(String s) {
                resolveJson(s);
            }
        }.post("Signedorder", "Presel", map);
    }

    private void resolveJson(String s) {
        // The spinner is stopped before parsing, so it also stops when the reply cannot be parsed.
        refreshLayout.setRefreshing(false);
        try {
            Type type = new TypeToken<ResponseBean<List<BookOrderBean>>>(){}.getType();
            ResponseBean<List<BookOrderBean>> rBean = new Gson().fromJson(s, type);
            // As in the goods list, "0000" and "9998" both count as data; other codes leave beans
            // unchanged.
            if ("0000".equals(rBean.getCode()) || "9998".equals(rBean.getCode())) {
                if (isBrush) {
                    beans.clear();
                    isBrush = false;
                }
                beans.addAll(rBean.getDetailInfo());
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expands each group by index after notifying the adapter, which keeps the children visible
     * after every reload.
     */
    private void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
        for (int j = 0; j < beans.size(); j++) {
            mListView.expandGroup(j);
        }
    }

    /**
     * 全选
     */
    private void checkAll(boolean isChecked) {
        // Sets the group flag and every child's flag, since toPay reads group flags and
        // setTotalPrice and deleteOrder read child flags.
        int sizI = beans.size();
        for (int i = 0; i < sizI; i++) {
            beans.get(i).setSelected(isChecked);
            int sizJ = beans.get(i).getOrderlist().size();
            for (int j = 0; j < sizJ; j++) {
                beans.get(i).getOrderlist().get(j).setSelected(isChecked);
            }
        }
    }

    private void setTotalPrice() {
        double totalPrice = 0;
        BookOrderBean.OrderBean OrderBean;
        BookOrderBean sBean;
        // Starts true and turns false at the first unselected child, so the box is checked only
        // when every child is selected, including when there are no children at all.
        boolean isChecked = true;
        for (int i = 0; i < beans.size(); i++) {
            sBean = beans.get(i);
            for (int j = 0; j < sBean.getOrderlist().size(); j++) {
                OrderBean = sBean.getOrderlist().get(j);
                if (sBean.getOrderlist().get(j).isSelected()) {
                    // Adds the line total for each selected child, taken from PriceTool.totalPrice
                    // of its goodsprice and goodsnum and summed through PriceTool.add.
                    totalPrice = PriceTool.add(totalPrice, PriceTool.totalPrice(OrderBean.getGoodsprice(), OrderBean.getGoodsnum()));
                } else {
                    isChecked = false;
                }
            }
        }
        checkbox.setText("总计：" + PriceTool.getHumanityPrice(totalPrice) + " 元");
        checkbox.setChecked(isChecked);
    }

    /**
     * 删除订单
     */
    private void deleteOrder() {
        StringBuilder sb = new StringBuilder();
        for (BookOrderBean sBean : beans) {
            for (BookOrderBean.OrderBean oBean : sBean.getOrderlist()) {
                if (oBean.isSelected()) {
                    // Each entry pairs a goods id with its group's num, e.g. goods 12 and 15 in
                    // group 300 give "12-300,15-300" once the trailing comma is dropped.
                    sb.append(oBean.getGoodsid()).append("-").append(sBean.getNum()).append(",");
                }
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        if (sb.length() < 1) {
            EToast.show(context, "无商品选中");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("goods", sb.toString());
            new PosRequest() {
                @Override
                public void onFinish(String result) {
                    try {
                        Type type = new TypeToken<ResponseBean>(){}.getType();
                        ResponseBean rBean = new Gson().fromJson(result, type);
                        // A success code shows a toast and reloads from page 1; a reply without a
                        // code throws inside the try and is only printed.
                        if (rBean.getCode().equals("0000")) {
                            EToast.show(context, "删除成功");
                            refreshData(true);
                        } else {
                            EToast.show(context, rBean.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.post("Signedorder", "Ydorderdel", map);
        }
    }

    /**
     * 去付款
     */
    private void toPay() {
        double totalPrice = 0;
        StringBuilder sb = new StringBuilder();
        StringBuilder numSb = new StringBuilder();
        BookOrderBean sBean;
        BookOrderBean.OrderBean goodsBean;
        for (int i = 0; i < beans.size(); i++) {
            sBean = beans.get(i);
            // Only whole groups marked selected are paid, and every child in such a group is
            // included whatever its own flag, so this total can differ from the checkbox total.
            if (sBean.isSelected()) {
                numSb.append(sBean.getNum()).append(",");
                for (int j = 0; j < sBean.getOrderlist().size(); j++) {
                    goodsBean = sBean.getOrderlist().get(j);
                    totalPrice = PriceTool.add(totalPrice, PriceTool.totalPrice(goodsBean.getGoodsprice(), goodsBean.getGoodsnum()));
                    // Example: group 300 with goods 12×2 and 15×1 plus group 301 with 20×4 give
                    // goods "12-2,15-1,20-4" and serial numbers "300,301".
                    sb.append(goodsBean.getGoodsid()).append("-").append(goodsBean.getGoodsnum()).append(",");
                }
            }
        }
        // The group-number builder decides whether anything was selected; both builders then lose
        // their trailing comma.
        if (numSb.length() < 1) {
            EToast.show(context, "暂无商品选中");
        } else {
            numSb.deleteCharAt(numSb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);

            ToBuyBean tb = new ToBuyBean();
            tb.setGoods(sb.toString());
            tb.setTotalPrice(totalPrice);
            tb.setShopName(BaseApplication.getMember().getShopname());
            tb.setShopId(BaseApplication.getMember().getShopid());
            // Order type 3 is sent with the goods string, total, shop name and id, and the
            // comma-joined group numbers.
            tb.setOrderType(3);
            tb.setOrderSerialnumber(numSb.toString());

            // The details screen is addressed by its class name string, and the ToBuyBean travels
            // under the extra key "bean".
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setClassName(context, "xyz.belnenix.cloudpos.activitys.OrderDetailsActivity");
            intent.putExtra("bean", tb);
            startActivity(intent);
        }
    }
}
