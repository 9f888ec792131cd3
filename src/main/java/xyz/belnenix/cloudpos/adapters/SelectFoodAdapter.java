/*
 * Shows selectable goods, each with a name, a price or price range, and a quantity counter with
 * add and lower buttons. The quantity lives on each GoodsBean through setGoodsNum, so the counts
 * survive view recycling. TotalPriceListener.totalPrice is called on every bind and after every
 * quantity change, letting the host recompute the total from the beans. setTotalPriceListener must
 * be called before the first row is drawn, because getView calls the listener without a null
 * check.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.beans.GoodsBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;

public class SelectFoodAdapter extends BaseAdapter {

    private Context mContext;
    private List<GoodsBean> mBeans;
    /**
     * A scratch value shared by all rows, reloaded from the bean at the start of each click, so it
     * carries nothing between clicks.
     */
    private int buyNum = 0;

   public SelectFoodAdapter(Context context, List<GoodsBean> beans) {
        mContext = context;
        mBeans = beans;
    }

    private TotalPriceListener totalPriceListener;

    @Override
    public int getCount() {
        return mBeans.size();
    }

    @Override
    public GoodsBean getItem(int position) {
        return mBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GoodsBean bean = mBeans.get(position);
        final ViewHolder viewHolder;
        if(convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_select_food, null);
            viewHolder = new ViewHolder();
            viewHolder.headTV = (TextView) convertView.findViewById(R.id.tv_goods_name);
            viewHolder.priceTV = (TextView) convertView.findViewById(R.id.price_tv);
            viewHolder.buyNumTV = (TextView) convertView.findViewById(R.id.tv_buy_num);
            viewHolder.buyNumAdd = (ImageButton) convertView.findViewById(R.id.buy_num_add);
            viewHolder.buyNumLower= (ImageButton) convertView.findViewById(R.id.buy_num_lower);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.headTV.setText(bean.getGoodsname());
        // Price status "1" shows a range from initialprice to endprice through
        // str_select_price_hint; any other value shows the single goodsprice.
        if(bean.getPircestatus().equals("1")){
            viewHolder.priceTV.setText(String.format(mContext.getString(R.string.str_select_price_hint), PriceTool.getHumanityPrice(bean.getInitialprice()), PriceTool.getHumanityPrice(bean.getEndprice())));
        }else{
            viewHolder.priceTV.setText(String.format(mContext.getString(R.string.price_out_hint), PriceTool.getHumanityPrice(bean.getGoodsprice())));
        }

        // Runs on every bind, so the total is recomputed whenever a row is drawn, not only on
        // taps.
        totalPriceListener.totalPrice();

        // The count and the lower button show only for a quantity above 0; at 0 only the add
        // button remains.
        if(bean.getGoodsNum() > 0) {
            showView(viewHolder.buyNumTV,viewHolder.buyNumLower);
            viewHolder.buyNumTV.setText(""+bean.getGoodsNum());
        }else {
            hideView(viewHolder.buyNumTV,viewHolder.buyNumLower);
        }

        // A final copy of the holder so the click listeners can reach this row's views.
        final ViewHolder holder = viewHolder;

        viewHolder.buyNumAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the bean's stored count, so 2 becomes 3 in both the label and the
                // bean.
                buyNum = bean.getGoodsNum();
                buyNum = buyNum+1;
               showView(holder.buyNumTV, holder.buyNumLower);
               holder.buyNumTV.setText(String.valueOf(buyNum));
                bean.setGoodsNum(buyNum);
               totalPriceListener.totalPrice();

            }
        });

        viewHolder.buyNumLower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyNum = bean.getGoodsNum();
                // At 1 or below the count becomes 0 and the counter hides, so the quantity never
                // goes negative.
                if(buyNum > 1){
                    buyNum = buyNum -1;
                    holder.buyNumTV.setText(String.valueOf(buyNum));
                }else {
                    buyNum = 0;
                    hideView(holder.buyNumTV,holder.buyNumLower);
                }
                bean.setGoodsNum(buyNum);
                totalPriceListener.totalPrice();
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView headTV;
        ImageView imageview;
        TextView priceTV;
        TextView buyNumTV;
        ImageButton buyNumAdd;
        ImageButton buyNumLower;
    }

    private void showView(TextView buyNumTV,ImageButton buyNumLower){
        buyNumTV.setVisibility(View.VISIBLE);
        buyNumLower.setVisibility(View.VISIBLE);
    }

    private void hideView(TextView buyNumTV,ImageButton buyNumLower){
        buyNumTV.setVisibility(View.GONE);
        buyNumLower.setVisibility(View.GONE);
    }
    public interface TotalPriceListener {
        void totalPrice();
    }
    public void setTotalPriceListener(TotalPriceListener totalPriceListener){
        this.totalPriceListener = totalPriceListener;
    }

}
