/*
 * Shows the signed-in member's shopping cart as a paged, pull-to-refresh list where items can be
 * ticked, and keeps the total of the ticked items on the select-all checkbox. getData posts a page
 * request, and resolveData either replaces or extends beans, then rebuilds goodsNumbers from the
 * quantities as loaded. Every tick, quantity edit or select-all goes through setTotalPrice, which
 * recomputes totalPrice and resyncs the select-all box. toPay opens the order screen with the
 * ticked items, and when that screen returns RESULT_OK this screen also finishes with RESULT_OK.
 * deleteGoods sends the ticked items and then reloads from page one.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.adapters.ShoppingCarAdapter;
import xyz.belnenix.cloudpos.beans.ShoppingCarBean;
import xyz.belnenix.cloudpos.pub.beans.ToBuyBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudpos.views.ShoppingCarItem;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.ActManage;
import xyz.belnenix.cloudposlib.views.EListView;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;

public class ShoppingCarActivity extends BaseActivity {

    /**
     * Sent as the page size. A reply shorter than this is treated as the last page and turns
     * auto-loading off.
     */
    private static final short LIMIT = 18;
    /**
     * Page name reported to MobclickAgent between onResume and onPause.
     */
    private final String mPageName = "Y_SHOPPING_CART_VIEW";

    private EListView mListView;
    private SwipeRefreshLayout refreshLayout;

    private ShoppingCarAdapter mAdapter;
    private CheckBox allCheckbox;
    /**
     * The list backing the adapter. It is mutated in place and followed by notifyDataSetChanged,
     * so it must not be reassigned after initView.
     */
    private List<ShoppingCarBean> beans;
    private List<ShoppingCarBean> ls;

    /**
     * Goods id mapped to the quantity as last loaded from the server. Deletion reads it, so edits
     * made in the list do not change what is sent for removal.
     */
    private Map<String, Integer> goodsNumbers;
    /**
     * One-based. It is reset to 1 on refresh and advanced before each auto-load.
     */
    private int pageIndex = 1;
    private static final short REQ_PAY = 17;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ActManage.add(getClass().getName(), this);
        ActAllManage.add(getClass().getName(), this);

        setContentView(R.layout.activity_shopping_car);
        super.onCreate(savedInstanceState);

        // The first load replaces the list.
        getData(true);
    }

    @Override
    protected String setTitle() {
        return "购物车";
    }

    @Override
    protected void findView() {
        ls = new ArrayList<ShoppingCarBean>();
        // Created here, so it exists before the first reply reaches initGoodsNum.
        goodsNumbers = new Hashtable<>();

        mListView = (EListView) findViewById(android.R.id.list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        allCheckbox = (CheckBox) findViewById(R.id.checkbox);
    }

    @Override
    protected void initView() {
        refreshLayout.setColorSchemeResources(R.color.app_blue,
                R.color.e_orange, R.color.e_green);

        beans = new ArrayList<>();
        mAdapter = new ShoppingCarAdapter(context, beans);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                pageIndex = 1;
                getData(true);
            }
        });

        mListView.setAutoLoadingListener(new EListView.AutoLoadingListener() {

            @Override
            public void onLoadingData() {
                // The index is advanced before the request, so getData sends the next page number.
                pageIndex++;
                getData(false);
            }
        });

        allCheckbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the state after the click has already toggled the box.
                boolean isChecked = allCheckbox.isChecked();
                checkAll(isChecked);
                mAdapter.notifyDataSetChanged();
                // Also resyncs the box: with an empty cart isAllSelect is false, so it unchecks
                // again.
                setTotalPrice();
            }
        });

        mAdapter.setShoppingCarItemListener(new ShoppingCarItem.ShoppingCarItemListener() {

            @Override
            public void OnCheckedChange(int position, boolean isChecked) {
                // The adapter position indexes beans directly.
                ShoppingCarBean bean = beans.get(position);
                bean.setSelected(isChecked);
                setTotalPrice();
            }

            @Override
            public void OnBuyNumChange(int position, int num) {
                // The edited quantity drives the total and toPay, but not deleteGoods.
                beans.get(position).setGoodsnum(num);
                setTotalPrice();
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.set_list_bt: // 立即购买
            toPay();
            break;
        case R.id.delete_btn:
            deleteGoods();
            break;
        default:
            break;
        }
    }

    /**
     * Same path as pull-to-refresh. It is used after a successful delete.
     */
    private void refreshData() {
        pageIndex = 1;
        getData(true);
    }

    /**
     * Posts the member's phone and shop id with the page index and size to Signedorder/Shopsel,
     * with a progress HUD that resolveData dismisses.
     */
    private void getData(final boolean isRefresh) {
        final ZProgressHUD dialog = new ZProgressHUD(context);
        dialog.show();

        Map<String, String> map = new HashMap<>();
        map.put("user_login_name", MyApplication.getMember().getPhone());
        map.put("shopid", MyApplication.getMember().getShopid());
        map.put("pageindex", String.valueOf(pageIndex));
        map.put("pagesize", String.valueOf(LIMIT));

        new PosRequest() {
            @Override
            public void onFinish(String result) {
                // Stops the pull-to-refresh spinner whether this load came from a swipe or not.
                refreshLayout.setRefreshing(false);
                resolveData(result, dialog, isRefresh);
            }
        }.post("Signedorder", "Shopsel", map);
    }

    /**
     * Parses one page of cart items. A refresh replaces the list, while a paged load appends to
     * it. A non-"0000" code on a refresh empties the list, any non-"0000" code stops paging, and a
     * parse failure stops paging but keeps what is shown.
     */
    private void resolveData(String result, final ZProgressHUD dialog,
            final boolean isBrush) {

        try {
            Type type = new TypeToken<ResponseBean<List<ShoppingCarBean>>>() {
            }.getType();

            ResponseBean<List<ShoppingCarBean>> rBean = new Gson().fromJson(
                    result, type);

            if ("0000".equals(rBean.getCode())) {
                if (isBrush) {
                    beans.clear();
                }
                beans.addAll(rBean.getDetailInfo());

                // Passes the whole accumulated list, not just this page, so after paging the map
                // covers every loaded item.
                initGoodsNum(beans);

                mAdapter.notifyDataSetChanged();
                setTotalPrice();

                // For example, a full page of 18 keeps auto-loading on, while 5 items turns it
                // off.
                if (rBean.getDetailInfo().size() < LIMIT) {
                    mListView.setCanAutoLoading(false);
                } else {
                    mListView.setCanAutoLoading(true);
                }

            } else {

                if (isBrush) {
                    beans.clear();
                    mAdapter.notifyDataSetChanged();
                    setTotalPrice();
                }
                mListView.setCanAutoLoading(false);
            }

        } catch (Exception e) {
            mListView.setCanAutoLoading(false);
            e.printStackTrace();
        } finally {
            // The empty view is attached only when nothing is loaded, including after a failed
            // first load.
            if (beans.size() == 0) {
                mListView.setEmptyView(findViewById(android.R.id.empty));
            }
            mListView.setLoadingFinished();
            // Dismissed in finally, so the HUD closes even when parsing throws.
            dialog.dismiss();
        }
    }

    /**
     * Deletes the ticked items, or shows a toast and sends nothing when none are ticked. On code
     * "0000" it reports success, reloads page one and returns early. Any other code shows the
     * server message, and both that case and a parse exception fall through to the failure
     * dismiss.
     */
    private void deleteGoods() {
        String goods = getGoodsAndNum4Del();
        if (TextUtils.isEmpty(goods)) {
            EToast.show(context, "无选定内容");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("goods", goods);

        final ZProgressHUD zp = new ZProgressHUD(context);
        zp.setMessage("删除中...");
        zp.show();

        new PosRequest() {
            @Override
            public void onFinish(String result) {
                try {
                    Type type = new TypeToken<ResponseBean>() {
                    }.getType();
                    ResponseBean bean = new Gson().fromJson(result, type);

                    if ("0000".equals(bean.getCode())) {
                        if (zp.isShowing()) {
                            zp.dismissWithSuccess("删除成功");
                        }

                        refreshData();

                        return;
                    } else {
                        EToast.show(context, bean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                zp.dismissWithFailure("删除失败");
            }
        }.post("Signedorder", "Shoppingdel", map);
    }

    private String getGoodsAndNum() {
        StringBuilder sb = new StringBuilder();
        for (ShoppingCarBean bean : beans) {
            if (bean.isSelected()) {
                sb.append(bean.getGoodsid()).append("-")
                        .append(bean.getGoodsnum()).append(",");
            }
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Builds "id-qty" pairs joined by commas from the ticked items, taking each quantity from
     * goodsNumbers. For example, ticked ids 12 and 15 loaded with 2 and 1 give "12-2,15-1". An
     * empty string means nothing is ticked.
     */
    private String getGoodsAndNum4Del() {
        StringBuilder sb = new StringBuilder();
        for (ShoppingCarBean bean : beans) {
            if (bean.isSelected()) {
                sb.append(bean.getGoodsid()).append("-")
                        .append(goodsNumbers.get(bean.getGoodsid()))
                        .append(",");
            }
        }

        if (sb.length() > 0) {
            // Drops the trailing comma left by the last pair.
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    private void checkAll(boolean isChecked) {
        for (int i = 0; i < beans.size(); i++) {
            beans.get(i).setSelected(isChecked);
        }
    }

    /**
     * Sums price times quantity for ticked items through PriceTool, so the total depends only on
     * selection, price status and the current quantities. isAllSelect starts true only for a
     * non-empty list and turns false at the first unticked item. For example, two ticked items and
     * one unticked leave the box unchecked.
     */
    private void setTotalPrice() {
        double f = 0;
        boolean isAllSelect = beans.size() > 0 ? true : false;

        for (ShoppingCarBean bean : beans) {
            if (bean.isSelected()) {
                double price;
                // Any status other than "1" falls back to the regular goods price.
                if (bean.getPircestatus().equals("1")) { // 1为特价
                    price = bean.getEndprice();
                } else {
                    price = bean.getGoodsprice();
                }
                f = PriceTool.add(f,
                        PriceTool.totalPrice(price, bean.getGoodsnum()));
            } else {
                isAllSelect = false;
            }
        }

        // Cached for toPay, which passes it to the order screen without recomputing it.
        totalPrice = f;
        allCheckbox.setText("总计:" + PriceTool.getHumanityPrice(f) + "元");
        // setChecked does not fire the OnClickListener, so this does not re-enter checkAll.
        allCheckbox.setChecked(isAllSelect);
    }

    double totalPrice = 0;

    /**
     * Stops at the first ticked item whose quantity exceeds its stock and names it in a toast.
     * Otherwise it sends "id-qty" pairs built from the edited quantities, the cached total and the
     * member's shop to OrderDetailsActivity as order type 1.
     */
    private void toPay() {
        StringBuilder sb = new StringBuilder();
        for (ShoppingCarBean bean : beans) {
            if (!bean.isSelected()) {
                continue;
            }

            if (bean.getGoodsnum() > bean.getStorenum()) {
                EToast.show(context, bean.getGoodsname() + "商品库存不足");
                return;
            }

            sb.append(bean.getGoodsid()).append("-");
            sb.append(bean.getGoodsnum()).append(",");
        }

        // An empty builder means no item was ticked.
        if (sb.length() < 1) {
            EToast.show(context, "暂无商品选中");
        } else {
            sb.deleteCharAt(sb.length() - 1);
            ToBuyBean tb = new ToBuyBean();
            tb.setGoods(sb.toString());
            tb.setTotalPrice(totalPrice);
            tb.setShopName(BaseApplication.getMember().getShopname());
            tb.setShopId(BaseApplication.getMember().getShopid());
            tb.setOrderType(1);

            Intent intent = new Intent(context, OrderDetailsActivity.class);
            intent.putExtra("bean", tb);
            // The result comes back in onActivityResult under REQ_PAY.
            startActivityForResult(intent, REQ_PAY);
        }
    }

    private void initGoodsNum(List<ShoppingCarBean> beans) {
        // Cleared first so removed items drop out. A repeated goods id keeps the quantity of its
        // last occurrence.
        goodsNumbers.clear();
        for (ShoppingCarBean bean : beans) {
            goodsNumbers.put(bean.getGoodsid(), bean.getGoodsnum());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_PAY && resultCode == RESULT_OK) {
            // Passes the successful order result on to this screen's caller.
            this.setResult(RESULT_OK);
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with onPageEnd in onPause.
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
