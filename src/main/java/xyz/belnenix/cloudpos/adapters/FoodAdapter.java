/*
 * Shows food goods as menu rows with an image, name, a price line and a quantity stepper, keeping
 * the quantity in each GoodsBean's goodsNum. The plus and minus buttons change that count and then
 * call TotalPriceListener.totalPrice so the host can recompute its total. Tapping the row opens
 * GeneralSubActivity hosting FoodDetailsFragment for that bean. The listener is called without a
 * null check, both in getView and from the buttons, so setTotalPriceListener must be called before
 * the list is first drawn.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.GeneralSubActivity;
import xyz.belnenix.cloudpos.fragments.FoodDetailsFragment;
import xyz.belnenix.cloudpos.pub.beans.GoodsBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;

public class FoodAdapter extends BaseAdapter {

    private Context mContext;
    private List<GoodsBean> mBeans;
    private DisplayImageOptions options;// 设置图片下载期间显示的图片
    private ImageLoader imageLoader;// 图片加载
    /**
     * Scratch counter shared by all rows; each click reloads it from its own bean first, so a
     * value left by another row never carries over.
     */
    private int buyNum = 0;
    private TotalPriceListener totalPriceListener;

    public FoodAdapter(Context context, List<GoodsBean> beans) {
        mContext = context
        ;
        mBeans = beans;

        // Images are cached on disk and fade in over 100 ms whether they come from the network,
        // disk or memory.
        options = new DisplayImageOptions.Builder().
                bitmapConfig(Bitmap.Config.RGB_565).
                cacheOnDisk(true).
                displayer(new FadeInBitmapDisplayer(100, true, true, true)).
                build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return mBeans.size();
    }

    @Override
    public GoodsBean getItem(int i) {
        return mBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final GoodsBean bean = mBeans.get(position);


        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_food, null);

            viewHolder = new ViewHolder();

            viewHolder.foodRL = (RelativeLayout) convertView.findViewById(R.id.rl_food);
            viewHolder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
            viewHolder.headTV = (TextView) convertView.findViewById(R.id.tv_goods_name);
            viewHolder.priceTV = (TextView) convertView.findViewById(R.id.price_tv);
            viewHolder.buyNumTV = (TextView) convertView.findViewById(R.id.tv_buy_num);
            viewHolder.buyNumAdd = (ImageButton) convertView.findViewById(R.id.buy_num_add);
            viewHolder.buyNumLower = (ImageButton) convertView.findViewById(R.id.buy_num_lower);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        imageLoader.displayImage(bean.getListpic(), viewHolder.imageview, options);
        viewHolder.headTV.setText(bean.getGoodsname());
        // Runs on every bind, so the host's total is recomputed once per row drawn as well as
        // after each quantity change.
        totalPriceListener.totalPrice();
        // Price text by pircestatus: "1" shows the initial-to-end price range, "2" a single price,
        // and any other value the price followed by "/" and a unit name. equals is called on the
        // status, so it must not be null.
        if (bean.getPircestatus().equals("1")) {// 专属价格

            viewHolder.priceTV.setText(String.format(mContext.getString(R.string.str_select_price_hint), PriceTool.getHumanityPrice(bean.getInitialprice()), PriceTool.getHumanityPrice(bean.getEndprice())));
        } else if (bean.getPircestatus().equals("2")) {//外卖价格
            viewHolder.priceTV.setText(String.format(mContext.getString(R.string.price_out_hint), PriceTool.getHumanityPrice(bean.getGoodsprice())));
        } else {
            // unit is 1-based: unit 1 uses unitArr[0]. A unit of 0 or one above the array length
            // throws ArrayIndexOutOfBoundsException.
            String[] unitArr = mContext.getResources().getStringArray(R.array.str_mb_price_standard);
            // 实际价格
            viewHolder.priceTV.setText(String.format(mContext.getString(R.string.price_out_hint), PriceTool.getHumanityPrice(bean.getGoodsprice())) + "/" + unitArr[bean.getUnit() - 1]);
        }

        // The stepper visibility is set both ways on every bind because a recycled row may still
        // show another item's count.
        if (bean.getGoodsNum() > 0) {
            showView(viewHolder.buyNumTV, viewHolder.buyNumLower);
            viewHolder.buyNumTV.setText((bean.getGoodsNum()) + "");
        } else {
            hideView(viewHolder.buyNumTV, viewHolder.buyNumLower);
        }

        // The final holder and bean are captured by listeners that are replaced on each bind, so
        // clicks always act on the item now shown in the row.
        final ViewHolder holder = viewHolder;
        viewHolder.buyNumAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mContext, "Addmenu");// 点击增加数量时候计数
                buyNum = bean.getGoodsNum();
                buyNum++;

                holder.buyNumTV.setText(buyNum + "");
                showView(holder.buyNumTV, holder.buyNumLower);
                bean.setGoodsNum(buyNum);
                totalPriceListener.totalPrice();
            }
        });

        viewHolder.buyNumLower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyNum = bean.getGoodsNum();

                // A count of 3 drops to 2 and stays visible; a count of 1 (or 0) becomes 0 and
                // hides the count and the minus button, so it never goes below zero.
                if (buyNum > 1) {
                    buyNum--;
                    holder.buyNumTV.setText(String.valueOf(buyNum));
                } else {
                    buyNum = 0;
                    hideView(holder.buyNumTV, holder.buyNumLower);
                }
                bean.setGoodsNum(buyNum);
                totalPriceListener.totalPrice();
            }
        });

        viewHolder.foodRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GeneralSubActivity.class);
                intent.putExtra("key_title", mContext.getString(R.string.title_food_details));
                intent.putExtra("key_class", FoodDetailsFragment.class.getName());
                intent.putExtra("key_from", "food");
                // The bean is sent as an intent extra, so GoodsBean is Serializable or Parcelable
                // for this putExtra call to compile.
                intent.putExtra("bean", bean);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private void showView(TextView buyNumTV, ImageButton buyNumLower) {
        buyNumTV.setVisibility(View.VISIBLE);
        buyNumLower.setVisibility(View.VISIBLE);
    }

    private void hideView(TextView buyNumTV, ImageButton buyNumLower) {
        buyNumTV.setVisibility(View.GONE);
        buyNumLower.setVisibility(View.GONE);
    }

    public void setTotalPriceListener(TotalPriceListener totalPriceListener) {
        this.totalPriceListener = totalPriceListener;
    }

    /**
     * Implemented by the host to recompute the order total after quantities change and on each row
     * bind.
     */
    public interface TotalPriceListener {
        public void totalPrice();
    }

    private class ViewHolder {
        RelativeLayout foodRL;
        ImageView imageview;
        TextView headTV;            // 菜名
        TextView priceTV;           // 价格
        TextView buyNumTV;         //数量
        ImageButton buyNumAdd;       //增加数量
        ImageButton buyNumLower;      //减少数量

    }
}
