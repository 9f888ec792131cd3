/*
 * Shows the goods picked on the food screen, lets the user change their quantities, and hands the
 * picked set to the order details screen. It reads the static list FoodActivity.mBeans and keeps
 * only entries whose quantity is above zero in goodsBeans. These entries are bound to a
 * SelectFoodAdapter. When the adapter reports a change, the quantities are copied back into mBeans
 * by id and the count and total are redrawn. The order button checks each quantity against stock,
 * packs ids, quantities and the cached total into a ToBuyBean, and opens OrderDetailsActivity.
 */
package xyz.belnenix.cloudpos.fragments;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.FoodActivity;
import xyz.belnenix.cloudpos.activitys.OrderDetailsActivity;
import xyz.belnenix.cloudpos.adapters.SelectFoodAdapter;
import xyz.belnenix.cloudpos.pub.beans.GoodsBean;
import xyz.belnenix.cloudpos.pub.beans.ToBuyBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.views.EListView;
import xyz.belnenix.cloudposlib.views.EToast;

public class SelectFoodFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult when the order details screen is opened from
     * toPay.
     */
    private static final short REQ_PAY = 17;
    /**
     * Page name given to both onPageStart and onPageEnd, so the two analytics calls are matched.
     */
    private final String mPageName = "Y_SELECTED_FOOD_VIEW";
    /**
     * Holds references to the same GoodsBean objects found in FoodActivity.mBeans, not copies,
     * filtered in initView to those with a quantity above zero.
     */
    private List<GoodsBean> goodsBeans;
    private EListView listView;
    private SelectFoodAdapter adapter;
    /**
     * Cached by setTotalPrice and sent unchanged with the order in toPay, so it is only current if
     * setTotalPrice ran after the last quantity change.
     */
    private double totalPrice = 0;
    private TextView countTV, priceTV, orderBtn;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_select_food, container, false);
    }

    @Override
    protected void findView() {
        countTV = (TextView) rootView.findViewById(R.id.tv_count);
        priceTV = (TextView) rootView.findViewById(R.id.tv_price);
        orderBtn = (TextView) rootView.findViewById(R.id.btn_order);
        listView = (EListView) rootView.findViewById(R.id.listview);

        orderBtn.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        goodsBeans = new ArrayList<>();
        // The list is rebuilt from the shared list every time initView runs, so a bean whose
        // quantity dropped to zero earlier is left out.
        for (GoodsBean bean : FoodActivity.mBeans) {
            if (bean.getGoodsNum() > 0) {
                goodsBeans.add(bean);
            }
        }
        // The list is never null here, so this branch runs only when nothing was picked; then no
        // adapter is set and setListener adds no price listener. Otherwise the total is shown.
        if (goodsBeans == null || goodsBeans.size() == 0) {
            rootView.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        }else {
            adapter = new SelectFoodAdapter(context, goodsBeans);
            listView.setAdapter(adapter);
            setTotalPrice();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        // The adapter is only created in initView when at least one good was picked, so this must
        // run after initView and does nothing for an empty selection.
        if (adapter != null) {
            adapter.setTotalPriceListener(new SelectFoodAdapter.TotalPriceListener() {
                @Override
                public void totalPrice() {
                    // Every entry in mBeans whose id equals an edited good's id gets that good's
                    // quantity, so other screens reading the shared list see the change; ids are
                    // compared with equals, so a null id in goodsBeans would throw.
                    for (GoodsBean goods : goodsBeans) {
                        for (GoodsBean bean : FoodActivity.mBeans) {
                            if (goods.getId().equals(bean.getId())) {
                                bean.setGoodsNum(goods.getGoodsNum());
                            }
                        }
                    }
                    // The count and price labels are redrawn from goodsBeans after each adapter
                    // change.
                    setTotalPrice();
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_order:
                toPay();
                break;
        }
    }

    /**
     * Sums the line totals of goodsBeans with PriceTool and the quantities as a plain int, then
     * stores the sum in totalPrice and writes both labels; with an empty list both come out as
     * zero.
     */
    private void setTotalPrice() {
        double f = 0.00;
        int count = 0;
        for (GoodsBean bean : goodsBeans) {
            double price;
            // A price status of "1" takes the end price, and any other value takes the regular
            // goods price; a null status would throw here.
            if (bean.getPircestatus().equals("1")) {
                price = bean.getEndprice();
            } else {
                price = bean.getGoodsprice();
            }
            f = PriceTool.add(f, PriceTool.totalPrice(price, bean.getGoodsNum()));
            // For example, quantities 2 and 3 give a count of 5 shown in countTV.
            count += bean.getGoodsNum();
        }
        totalPrice = f;
        countTV.setText(count + "");
        priceTV.setText(String.format(getString(R.string.price_out_hint), PriceTool.getHumanityPrice(f)));
    }

    /**
     * Builds the goods string, checks stock and opens the order details screen; the total sent is
     * the one cached by setTotalPrice, not recomputed here.
     */
    private void toPay() {
        StringBuilder sb = new StringBuilder();
        for (GoodsBean bean : goodsBeans) {
            // Goods lowered to zero in the adapter are still in goodsBeans, so they are skipped
            // rather than ordered.
            if (bean.getGoodsNum() <= 0) {
                continue;
            }
            // A single good over its stock cancels the whole order with a toast, and no intent is
            // sent.
            if (bean.getGoodsNum() > bean.getStorenum()) {
                EToast.show(context, bean.getGoodsname() + getString(R.string.str_no_store_hint));
                return;
            }
            // Each good adds "id-quantity,", so ids 7 and 9 with quantities 2 and 1 build
            // "7-2,9-1," before the trailing comma is removed.
            sb.append(bean.getId()).append("-");
            sb.append(bean.getGoodsNum()).append(",");
        }
        // An empty builder means every quantity was zero, so the user is told to select goods
        // instead.
        if (sb.length() < 1) {
            EToast.show(context, getString(R.string.str_no_select_goods));
        } else {
            // Drops the last comma, turning "7-2,9-1," into "7-2,9-1".
            sb.deleteCharAt(sb.length() - 1);
            ToBuyBean tb = new ToBuyBean();
            tb.setGoods(sb.toString());
            tb.setTotalPrice(totalPrice);
            // Shop name and id come from the logged-in member held by BaseApplication.
            tb.setShopName(BaseApplication.getMember().getShopname());
            tb.setShopId(BaseApplication.getMember().getShopid());
            tb.setOrderType(1);
            Intent intent = new Intent(context, OrderDetailsActivity.class);
            intent.putExtra("bean", tb);
            startActivityForResult(intent, REQ_PAY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(getActivity());
    }
}
