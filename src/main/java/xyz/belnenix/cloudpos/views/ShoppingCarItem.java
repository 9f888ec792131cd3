/*
 * One shopping-cart row, built as a LinearLayout from item_shopping_car. It shows a check box
 * labelled with the shop name, a goods image loaded through Universal Image Loader, the goods
 * name, a price and a purchase count. Minus and plus controls keep the count between 1 and the
 * stock set by setStoreNum. Each change, and each check-box toggle, is reported to a
 * ShoppingCarItemListener along with the row's position. Callers should set the position, stock
 * and listener before the user interacts, because the count controls call the listener directly.
 */
package xyz.belnenix.cloudpos.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.views.EToast;

public class ShoppingCarItem extends LinearLayout {
    /**
     * Row index passed back in every listener callback, so a recycled row must be given its new
     * position.
     */
    private int position;
    /**
     * Starts at 1, and the minus button never takes it below 1.
     */
    private int buyNum = 1;
    /**
     * Defaults to 0, so until setStoreNum is called every plus press shows the stock message
     * instead of counting up.
     */
    private int storenum;
    private TextView buyNumTV;
    private CheckBox checkBox;
    private ImageView iv;
    private TextView nameTV;
    private TextView priceTV;
    private ShoppingCarItemListener listener;
    private double goodsPrice;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Context context;
    public ShoppingCarItem(Context context) {
        super(context);
        this.context=context;

        initView();
    }

    public ShoppingCarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView();
    }

    private void initView() {
        // RGB_565 halves bitmap memory compared with ARGB_8888. The displayer fades images in over
        // 100 ms whether they come from the network, disk or memory cache.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100, true, true, true))
                .build();
        imageLoader = ImageLoader.getInstance();
        // Inflated without a parent and then added, so the layout's root becomes this row's only
        // child.
        View v = inflate(context, R.layout.item_shopping_car, null);
        addView(v);
        checkBox = (CheckBox) v.findViewById(R.id.checkbox);
        iv = (ImageView) v.findViewById(R.id.imageview);
        nameTV = (TextView) v.findViewById(R.id.goods_name);
        // These lookups search this row rather than v, which works only because v was added on the
        // line above.
        priceTV = (TextView) findViewById(R.id.price_tv);
        buyNumTV = (TextView) findViewById(R.id.buy_num);
        // CompoundButton also fires this when isChecked changes the state in code, so programmatic
        // checks reach the listener too.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null)
                    listener.OnCheckedChange(position, isChecked);
            }
        });
        View buyNumLower = v.findViewById(R.id.buy_num_lower);
        View buyNumAdd = v.findViewById(R.id.buy_num_add);
        BuyBuyNumChangeListener l = new BuyBuyNumChangeListener();
        buyNumLower.setOnClickListener(l);
        buyNumAdd.setOnClickListener(l);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setShopName(String name) {
        checkBox.setText(name);
    }

    public void setImageView(String url) {
        imageLoader.displayImage(url, iv,options);
    }

    public void setGoodsName(String name) {
        nameTV.setText(name);
    }

    public void setPrice(double price) {
        // Stored for the row, while setSectionPrice below only changes the text and leaves this
        // value as it was.
        this.goodsPrice=price;
        priceTV.setText("￥" + PriceTool.getHumanityPrice(price));
    }
    public void setSectionPrice(double min,double max) {
        priceTV.setText("￥" + PriceTool.getHumanityPrice(min)+"-"+PriceTool.getHumanityPrice(max));
    }


    /**
     * Sets the count without comparing it with storenum or 1. The buttons enforce those bounds
     * only on the next press.
     */
    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
        this.buyNumTV.setText(String.valueOf(buyNum));
    }

    public void setStoreNum(int storeNum) {
        this.storenum = storeNum;
    }

    public void isChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    public void setShoppingCarItemListener(
            ShoppingCarItemListener listener) {
        this.listener = listener;
    }

    public interface ShoppingCarItemListener {
        void OnCheckedChange(int position, boolean isChecked);

        void OnBuyNumChange(int position, int buyNum);
    }

    private class BuyBuyNumChangeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buy_num_lower:
                    // With buyNum 1, pressing minus changes nothing and sends no callback. With
                    // buyNum 3 it becomes 2 and the listener gets (position, 2).
                    if (buyNum > 1) {
                        buyNum--;
                        buyNumTV.setText(String.valueOf(buyNum));
                        listener.OnBuyNumChange(position, buyNum);
                    }
                    break;
                case R.id.buy_num_add:
                    // With storenum 3, a count of 3 shows the stock message and stays at 3, while
                    // a count of 2 becomes 3 and is reported.
                    if(buyNum >= storenum){
                        EToast.show(context,"库存不足");
                    }else{
                        buyNum++;
                        buyNumTV.setText(String.valueOf(buyNum));
                        listener.OnBuyNumChange(position, buyNum);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
