/*
 * Fills a list with one row per booking order, showing the order's time and phone, a vertical
 * stack of goods sub-rows, and a summary line with the goods count and the prepaid amount. getView
 * reuses a recycled row through its ViewHolder tag, then addGoodsView clears and rebuilds the
 * goods stack for the current order. Goods images load through the shared ImageLoader singleton,
 * using rounded-corner options built once in the constructor. The adapter keeps a reference to the
 * list it was given, so changes to that list show once the owner calls notifyDataSetChanged.
 */
package xyz.belnenix.cloudpos.pub.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import xyz.belnenix.cloudpos.pub.beans.BookOrderBean;
import xyz.belnenix.cloudpos.pub.beans.OrderPorderListBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.R;

public class BookOrdersAdapter extends BaseAdapter {

	private Context context;
    private List<BookOrderBean> beans;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public BookOrdersAdapter(Context context, List<BookOrderBean> beans) {
        this.context = context;
        this.beans = beans;
        // Goods thumbnails are decoded as RGB_565, which uses two bytes per pixel and has no
        // alpha. They are cached on disk but not in memory, and drawn with 3 dp corners (converted
        // to pixels) and a 2-pixel margin. An empty URI or a failed load shows the border drawable
        // instead.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.border_bg_item_pos_group)
                .showImageOnFail(R.drawable.border_bg_item_pos_group)
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .displayer(new RoundedBitmapDisplayer(xyz.belnenix.cloudposlib.util.Math.dip2px(context, 3.0F), 2))
                .build();

        imageLoader = ImageLoader.getInstance();
    }

    private OnRedEnvelopeClickListener listener;

    public void setOnRedEnvelopeClickListener(OnRedEnvelopeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids only match the same order while the list
        // order stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new row is inflated and its views are looked up once. A recycled row brings its
        // ViewHolder through the tag, so scrolling skips findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_book_order_goods, null);
            vh = new ViewHolder();
            vh.goodsLL = (LinearLayout) convertView.findViewById(R.id.ll_goods);
            vh.phoneTV = (TextView) convertView.findViewById(R.id.mobile_phone_tv);
            vh.timeTV = (TextView) convertView.findViewById(R.id.create_time_tv);
            vh.bottomTV = (TextView) convertView.findViewById(R.id.tv_bottom);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        BookOrderBean bean = beans.get(position);
        vh.timeTV.setText(bean.getCtime());
        // An empty or null phone shows as an empty string.
        vh.phoneTV.setText(TextUtils.isEmpty(bean.getPhone()) ? "" : bean.getPhone());
        // Called on every bind, recycled or not, because the stack still holds the goods of
        // whichever order last used this row.
        addGoodsView(vh.goodsLL, bean.getOrderlist(), position);

        // The summary is HTML so the count and the amount can carry different font colors. The
        // count is the size of the order list: an order with 3 goods shows 3, followed by ￥ and
        // the value PriceTool formats from getPrepay.
        vh.bottomTV.setText(Html.fromHtml(new StringBuilder().append("<font color=\"#130D02\">共")
                .append(bean.getOrderlist().size())
                .append("件商品\t\t预付: </font>")
                .append("<font color=\"#FE5358\">￥")
                .append(PriceTool.getHumanityPrice(bean.getPrepay()))
                .toString()));

        return convertView;
    }

    private void addGoodsView(LinearLayout ll, List<BookOrderBean.OrderBean> goodsBeans, int position) {
        // Clearing first keeps goods from an earlier order out of this row; without it, each
        // rebind would append to the old stack.
        ll.removeAllViews();

        View view;

        for (final BookOrderBean.OrderBean orderBean : goodsBeans) {

            // Each goods line gets a freshly inflated view, so an order with n goods costs n
            // inflations per bind.
            view = View.inflate(context, R.layout.item_order_goods, null);

            ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
            TextView goodsNameTV = (TextView) view.findViewById(R.id.tv_goods_name);
            TextView priceTV = (TextView) view.findViewById(R.id.tv_price);
            TextView countTV = (TextView) view.findViewById(R.id.tv_count);

            // Loading runs asynchronously; the constructor's options decide the fallback image and
            // caching.
            imageLoader.displayImage(orderBean.getListpic(), imageView, options);
            goodsNameTV.setText(orderBean.getGoodsname());
            priceTV.setText("￥" + PriceTool.getHumanityPrice(orderBean.getGoodsprice()));
            // The quantity follows an "x" and a tab, so 2 pieces read as x, tab, 2.
            countTV.setText("x\t" + orderBean.getGoodsnum());
            
        	ll.addView(view);
		}
    }

    /**
     * Caches the row's child views found at inflation, so binding needs no lookups.
     */
    private class ViewHolder {

        LinearLayout goodsLL;
        TextView phoneTV;
        TextView timeTV;
        TextView statusTV;
        TextView bottomTV;
    }

    /**
     * Callback type carrying an order-list bean, registered through setOnRedEnvelopeClickListener.
     */
    public interface OnRedEnvelopeClickListener {

        void OnRedEnvelopeClick(OrderPorderListBean bean);
    }
}
