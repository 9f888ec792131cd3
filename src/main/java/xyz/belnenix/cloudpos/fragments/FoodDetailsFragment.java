/*
 * Detail screen for one GoodsBean passed in the "bean" argument. It shows a square picture, the
 * name, stock and price, and it fetches the long description from "GoodsSel"/"GoodsSelect". The
 * quantity buyNum is kept between 1 and the stock count and is copied into goodsBean on every
 * change. Quick buy turns that bean into a ToBuyBean order and starts OrderDetailsActivity for a
 * result. Add to cart adds the quantity to the matching entry in the static FoodActivity.mBeans
 * list.
 */
package xyz.belnenix.cloudpos.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.FoodActivity;
import xyz.belnenix.cloudpos.activitys.OrderDetailsActivity;
import xyz.belnenix.cloudpos.pub.beans.GoodsDetailBean;
import xyz.belnenix.cloudpos.pub.beans.GoodsBean;
import xyz.belnenix.cloudpos.pub.beans.ToBuyBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudpos.util.Utils;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.AppUtil;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;

public class FoodDetailsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Page name for the analytics start and end calls in onResume and onPause.
     */
    private final String mPageName = "Y_DISH_DETAIL_VIEW";
    private TextView nameTV;
    private TextView priceTV;
    private TextView soldedTV;
    private TextView detailsTV;
    private TextView buyNumTV;
    private ImageButton buyNumLower;
    private ImageButton buyNumAdd;
    private Button addFoodCar;
    private Button quickBuy;
    private ImageView imageView;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Set by toPay from the price and the quantity.
     */
    private double totalPrice = 0;
    /**
     * Starts at 1 and is mirrored into goodsBean.setGoodsNum whenever it changes, because toPay
     * and add to cart read the count from goodsBean.
     */
    private int buyNum = 1;
    private GoodsBean goodsBean;
    private GoodsDetailBean goodsDetailBean;
    /**
     * Request code passed to startActivityForResult when the order screen is opened.
     */
    private static final short REQ_PAY = 0x11;
    private ZProgressHUD dialog = null;

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.fragment_food_details, viewGroup, false);
    }

    @Override
    protected void findView() {
        imageView = (ImageView) rootView.findViewById(R.id.imageview);
        nameTV = (TextView) rootView.findViewById(R.id.name_tv);
        priceTV = (TextView) rootView.findViewById(R.id.price_tv);
        soldedTV = (TextView) rootView.findViewById(R.id.solded_tv);
        buyNumTV = (TextView) rootView.findViewById(R.id.buy_num);
        detailsTV = (TextView) rootView.findViewById(R.id.tv_details);
        buyNumLower = (ImageButton) rootView.findViewById(R.id.buy_num_lower);
        buyNumAdd = (ImageButton) rootView.findViewById(R.id.buy_num_add);
        addFoodCar = (Button) rootView.findViewById(R.id.add_food_car);
        quickBuy = (Button) rootView.findViewById(R.id.quick_buy);
    }


    @Override
    protected void initView() {
        // Width and height are both the screen width, so the picture area is square.
        int w = AppUtil.getScreenWidth(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, w);
        imageView.setLayoutParams(params);
    }

    @Override
    protected void initData() {
        goodsBean = (GoodsBean) getArguments().getSerializable("bean");
        // The dialog must exist before getData, which shows it at once.
        dialog = new ZProgressHUD(context);
        // Aligns the bean's count with the initial buyNum of 1.
        goodsBean.setGoodsNum(buyNum);
        getData();
        soldedTV.setText(String.format(getString(R.string.str_store_hint), goodsBean.getStorenum()));
        String soldedStr = soldedTV.getText().toString();
        // Colors the text from index 3 up to one before its end in red. The length check keeps the
        // start index inside the text.
        if (soldedStr.length() > 3) {
            Utils.textSpan(soldedTV, soldedStr, 3, soldedStr.length() - 1, getResources().getColor(R.color.e_red));
        }
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(500, true, true, true))
                .build();

        imageLoader = ImageLoader.getInstance();
        // Loads the listpic URL into the square image through the shared ImageLoader instance.
        imageLoader.displayImage(goodsBean.getListpic(), imageView);
        nameTV.setText(goodsBean.getGoodsname());
        // Status "1" shows an initialprice to endprice range, and status "2" shows the single
        // goodsprice. Any other status also appends the unit name, where unit is one-based: unit 1
        // reads index 0 of str_mb_price_standard.
        if (goodsBean.getPircestatus().equals("1")) {
            priceTV.setText(
                    String.format(getString(R.string.str_sell_price_hint), String.format(getString(R.string.str_select_price_hint),
                    PriceTool.getHumanityPrice(goodsBean.getInitialprice()), PriceTool.getHumanityPrice(goodsBean.getEndprice())))
            );
        } else if (goodsBean.getPircestatus().equals("2")) {
            priceTV.setText(String.format(getString(R.string.str_sell_price_hint),
                    String.format(getString(R.string.price_out_hint), PriceTool.getHumanityPrice(goodsBean.getGoodsprice())))
            );
        } else {
            String[] standard = getResources().getStringArray(R.array.str_mb_price_standard);
            priceTV.setText(
                    String.format(getString(R.string.str_sell_price_hint),
                    String.format(getString(R.string.price_out_hint),PriceTool.getHumanityPrice(goodsBean.getGoodsprice())))
                            + "/" + standard[goodsBean.getUnit() - 1]
            );
        }
        String priceStr = priceTV.getText().toString();
        if (priceStr.length() > 3) {
            // Colors everything from index 3 to the end in red.
            Utils.textSpan(priceTV, priceStr, 3, priceStr.length(), getResources().getColor(R.color.e_red));
        }
    }

    @Override
    protected void setListener() {
        buyNumLower.setOnClickListener(this);
        buyNumAdd.setOnClickListener(this);
        addFoodCar.setOnClickListener(this);
        quickBuy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quick_buy:
                toPay();
                break;
            case R.id.buy_num_lower:
                // Lower bound: the quantity never goes below 1.
                if (buyNum > 1) {
                    buyNum--;
                    buyNumTV.setText(String.valueOf(buyNum));
                    goodsBean.setGoodsNum(buyNum);
                }
                break;
            case R.id.buy_num_add:
                // Upper bound is the stock count. Example: with storenum 5 and buyNum 5, the toast
                // appears and the quantity stays 5.
                if (buyNum >= goodsBean.getStorenum()) {
                    EToast.show(context, "库存不足");
                    break;
                }
                buyNum++;
                buyNumTV.setText(String.valueOf(buyNum));
                goodsBean.setGoodsNum(buyNum);
                break;
            case R.id.add_food_car:
                dialog.dismissWithSuccess("加入成功");
                dialog.show();

                // Every entry with the same id gets goodsBean's current count added. Example: a
                // cart count of 2 plus a chosen 3 gives 5. If no entry matches, nothing changes.
                for (GoodsBean bean : FoodActivity.mBeans) {
                    if (goodsBean.getId().equals(bean.getId())) {
                        bean.setGoodsNum(bean.getGoodsNum() + goodsBean.getGoodsNum());
                    }
                }
                break;
            default:
                break;
        }
    }


    private void toPay() {
        StringBuilder sb = new StringBuilder();
        // Builds the goods string as id-count with a trailing comma that is removed on the next
        // steps. Example: id "42" with count 3 becomes "42-3".
        sb.append(goodsBean.getId()).append("-")
                .append(goodsBean.getGoodsNum()).append(",");
        if (sb.length() < 1) {
            EToast.show(context, getString(R.string.str_no_select_goods));
            return;
        }
        sb = sb.deleteCharAt(sb.length() - 1);
        ToBuyBean tb = new ToBuyBean();
        tb.setGoods(sb.toString());
        // Status "1" (price range) charges endprice, the top of the range, and every other status
        // charges goodsprice. Each is combined with the count by PriceTool.totalPrice.
        totalPrice = PriceTool.totalPrice(goodsBean.getPircestatus().equals("1") ? goodsBean.getEndprice() : goodsBean.getGoodsprice(), goodsBean.getGoodsNum());
        tb.setTotalPrice(totalPrice);
        tb.setShopName(BaseApplication.getMember().getShopname());
        tb.setShopId(BaseApplication.getMember().getShopid());
        // Order type 1, with the member's shop name and id as the seller.
        tb.setOrderType(1);
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        intent.putExtra("bean", tb);
        startActivityForResult(intent, REQ_PAY);
    }

    private void getData() {
        Map<String, String> mp = new HashMap<>();
        mp.put("goodsid", goodsBean.getId());
        dialog.show();
        new PosRequest() {
            @Override
            public void onFinish(String s) {
                // Dismissed first, so the dialog closes whether or not parsing succeeds.
                dialog.dismiss();
                try {
                    Type type = new TypeToken<ResponseBean<GoodsDetailBean>>() {
                    }.getType();
                    ResponseBean<GoodsDetailBean> rBean = new Gson().fromJson(s, type);
                    // The code is compared numerically, so "0000" and "0" both count as success. A
                    // non-numeric code throws, and the catch shows the raw response in an error
                    // toast.
                    if (Integer.valueOf(rBean.getCode()) == 0) {
                        goodsDetailBean = rBean.getDetailInfo();
                        detailsTV.setText(goodsDetailBean.getGoodsdesc());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    EToast.showErrot(context, s);
                }
            }
        }.post("GoodsSel", "GoodsSelect", mp);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); // 统计页面
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(getActivity());
    }
}
