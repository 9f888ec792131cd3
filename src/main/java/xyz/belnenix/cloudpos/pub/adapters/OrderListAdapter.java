/*
 * Fills a list with one row per order, showing time, masked phone, payment status, a stack of
 * goods sub-rows, and a summary with the goods count and the amount left after prepayment. getView
 * reuses rows via a ViewHolder tag, rebuilds the goods stack through addGoodsView on every bind,
 * and maps tradestatus to a label and a color. Goods images come from the shared ImageLoader,
 * using rounded-corner options built once in the constructor.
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

import xyz.belnenix.cloudpos.pub.beans.OrderPorderListBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.R;

public class OrderListAdapter extends BaseAdapter {

	private Context context;
    private List<OrderPorderListBean> beans;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public OrderListAdapter(Context context, List<OrderPorderListBean> beans) {
        this.context = context;
        this.beans = beans;
        // Thumbnails are decoded as RGB_565 and cached on disk only. They are drawn with 3 dp
        // corners (converted to pixels) and a 2-pixel margin, with the border drawable shown for
        // empty URIs and failed loads.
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
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Inflation and view lookup happen once per new row; recycled rows fetch the holder from
        // their tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_orders, null);
            vh = new ViewHolder();
            vh.goodsLL = (LinearLayout) convertView.findViewById(R.id.ll_goods);
            vh.phoneTV = (TextView) convertView.findViewById(R.id.mobile_phone_tv);
            vh.timeTV = (TextView) convertView.findViewById(R.id.create_time_tv);
            vh.statusTV = (TextView) convertView.findViewById(R.id.status_tv);
            vh.bottomTV = (TextView) convertView.findViewById(R.id.tv_bottom);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        OrderPorderListBean bean = beans.get(position);
        vh.timeTV.setText(bean.getCtime());
        String phoneStr=bean.getSignphone();
        // A phone longer than 4 characters keeps its first 3 and last 4 with four asterisks
        // between, so 12345678901 shows as 123****8901. Four or fewer characters show unmasked,
        // and an empty or null phone shows nothing.
        vh.phoneTV.setText(TextUtils.isEmpty(bean.getSignphone()) ? "" :(phoneStr.length()>4?(phoneStr.substring(0,3)+"****"+phoneStr.substring(phoneStr.length() - 4)):phoneStr));
        // Rebuilt on every bind because a recycled row still holds the previous order's goods.
        addGoodsView(vh.goodsLL, bean.getGoodsDetail(), position);

        // The amount shown is paymoney minus prepay, with an empty or null prepay counted as 0:
        // paymoney 100 and prepay "30" give 70. A prepay that is not a number throws
        // NumberFormatException during binding.
        vh.bottomTV.setText(Html.fromHtml(new StringBuilder().append("<font color=\"#130D02\">共")
                .append(bean.getGoodsDetail().size())
                .append("件商品\t\t").append("最后结算金额: </font>")
                .append("<font color=\"#FE5358\">￥")
                .append(PriceTool.getHumanityPrice(bean.getPaymoney() - (TextUtils.isEmpty(bean.getPrepay()) ? 0 : Double.parseDouble(bean.getPrepay()))))
                .toString()));

        // Statuses 1 and 2 use the e_red color and 3 uses e_gray_text. Any other value sets
        // neither text nor color, leaving what the recycled row had.
        switch (bean.getTradestatus()) {
            case 1:// 1待支付:
                vh.statusTV.setText("等待付款");
                vh.statusTV.setTextColor(context.getResources().getColor(R.color.e_red));
                break;

            case 2: // 2 失败:
                vh.statusTV.setText("支付失败");
                vh.statusTV.setTextColor(context.getResources().getColor(R.color.e_red));
                break;

            case 3://3 成功:
                vh.statusTV.setText("支付成功");
                vh.statusTV.setTextColor(context.getResources().getColor(R.color.e_gray_text));
                break;
        }
      

        return convertView;
    }

    private void addGoodsView(LinearLayout ll, List<OrderPorderListBean.GoodsDetail> goodsBeans, int position) {
        // Clearing first stops goods from an earlier order from piling up in a recycled row.
        ll.removeAllViews();
        for (OrderPorderListBean.GoodsDetail goodsBean : goodsBeans) {

            // One inflation per goods line, so the cost of a bind grows with the order's goods
            // count.
            View view = View.inflate(context, R.layout.item_order_goods, null);

            ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
            TextView goodsNameTV = (TextView) view.findViewById(R.id.tv_goods_name);
            TextView priceTV = (TextView) view.findViewById(R.id.tv_price);
            TextView countTV = (TextView) view.findViewById(R.id.tv_count);

            imageLoader.displayImage(goodsBean.getListpic(), imageView, options);
            goodsNameTV.setText(goodsBean.getGoodsname());
            priceTV.setText("￥" + PriceTool.getHumanityPrice(goodsBean.getGoodsprice()));
            // The quantity follows an "x" and a tab.
            countTV.setText("x\t" + goodsBean.getGoodsnum());

            ll.addView(view);

        }
    }

    /**
     * Holds the child views found at inflation, including statusTV, which getView fills from
     * tradestatus.
     */
    private class ViewHolder {

        LinearLayout goodsLL;
        TextView phoneTV;
        TextView timeTV;
        TextView statusTV;
        TextView bottomTV;
    }

    /**
     * Callback type carrying an order bean, registered through setOnRedEnvelopeClickListener.
     */
    public interface OnRedEnvelopeClickListener {

        void OnRedEnvelopeClick(OrderPorderListBean bean);
    }
}
