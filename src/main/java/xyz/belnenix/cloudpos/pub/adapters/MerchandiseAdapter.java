/*
 * Binds a list of goods to rows showing picture, name, price and sold count. The constructor picks
 * a loading placeholder by app type and builds fade-in image options once. getView reuses rows
 * through a ViewHolder tag and asks the shared ImageLoader to fill each picture asynchronously, so
 * all rows share one loader and one options object.
 */
package xyz.belnenix.cloudpos.pub.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

import xyz.belnenix.cloudpos.pub.beans.GoodsBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.R;
import xyz.belnenix.cloudposlib.bases.BaseApplication;

public class MerchandiseAdapter extends BaseAdapter {

    private List<GoodsBean> mBeans;
    private Context mContext;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public MerchandiseAdapter(Context context, List<GoodsBean> beans) {
        mContext = context;
        mBeans = beans;
        int bitmap;
        // App type 1 uses its own placeholder; every other type uses the general goods background.
        if (BaseApplication.getAppType() == 1) {
            bitmap = R.drawable.default_mpos_goods_bg;
        } else {
            bitmap = R.drawable.bg_default_goods;
        }

        // Images fade in over 100 ms whether they come from the network, the disk or the memory
        // cache. They are decoded as RGB_565 and cached on disk, and the placeholder shows only
        // while loading.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(100, true, true, true))
                .showImageOnLoading(bitmap)
                .build();

        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return mBeans.size();
    }

    @Override
    public GoodsBean getItem(int position) {
        // Returns the bean at the position; a position outside the list throws.
        return mBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GoodsBean bean = mBeans.get(position);

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_merchandise, null);
            viewHolder = new ViewHolder();
            viewHolder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
            viewHolder.headTV = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.priceTV = (TextView) convertView.findViewById(R.id.price_tv);
            viewHolder.soldedTV = (TextView) convertView.findViewById(R.id.solded_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Called on every bind, so a recycled row shows the placeholder and then this goods'
        // picture rather than keeping the previous one.
        imageLoader.displayImage(bean.getListpic(), viewHolder.imageview, options);
        viewHolder.headTV.setText(bean.getGoodsname());
        // A status of "1" shows a range: with initial 10 and end 20, the text is ￥, the formatted
        // 10, a "-" and the formatted 20. Any other status shows the single goods price. The
        // status is compared by calling equals on it, so it must not be null.
        if (bean.getPircestatus().equals("1")) {
            viewHolder.priceTV.setText("￥"+ PriceTool.getHumanityPrice(bean.getInitialprice()) + "-" + PriceTool.getHumanityPrice(bean.getEndprice()));
        } else {
            viewHolder.priceTV.setText("￥" + PriceTool.getHumanityPrice(bean.getGoodsprice()));
        }
        // The sold count sits between two fixed text pieces and passes through Html.fromHtml, so
        // any markup in the count is interpreted.
        viewHolder.soldedTV.setText(Html.fromHtml("已售" + bean.getSellnum() + "笔"));

        return convertView;
    }

    /**
     * Holds the child views looked up once at inflation and reused on every rebind.
     */
    private class ViewHolder {

        ImageView imageview;
        TextView headTV, priceTV, soldedTV;
    }

}
