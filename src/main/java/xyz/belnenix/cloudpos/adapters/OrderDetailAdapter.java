/*
 * Lists the goods lines of one order. Each item_order_goods row shows the goods picture, the name,
 * the unit price formatted by PriceTool and the count. The constructor builds one set of image
 * options and uses the ImageLoader singleton for all rows, and a ViewHolder in each row's tag
 * saves repeated view lookups on recycled rows.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.OrderDetailsBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;

/**
 * Goods lines of one order: picture, name, unit price and count.
 */
public class OrderDetailAdapter extends BaseAdapter {

	private Context context;
	private List<OrderDetailsBean.GoodsDetailEntity> beans;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public OrderDetailAdapter(Context context, List<OrderDetailsBean.GoodsDetailEntity> beans) {
		this.context = context;
		this.beans = beans;
		// The images are decoded as RGB_565, 2 bytes per pixel instead of 4. A missing or failed
		// image shows the item background drawable. Images are cached on disk but not in memory,
		// and drawn with 3dp corners and a 2px margin.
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

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public OrderDetailsBean.GoodsDetailEntity getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new row is inflated and its holder built only when no recycled view is offered.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_order_goods, null);
			vh = new ViewHolder();
			vh.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			vh.nameTV = (TextView) convertView.findViewById(R.id.tv_goods_name);
			vh.priceTV = (TextView) convertView.findViewById(R.id.tv_price);
			vh.countTV = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		OrderDetailsBean.GoodsDetailEntity bean = beans.get(position);
		// The image is loaded asynchronously into the holder's ImageView with the shared options.
		imageLoader.displayImage(bean.getListpic(), vh.imageView, options);
		vh.nameTV.setText(bean.getGoodsname());
		vh.priceTV.setText("￥" + PriceTool.getHumanityPrice(bean.getGoodsprice()));
		// The count is shown as "x", a tab, then goodsnum.
		vh.countTV.setText("x\t" + bean.getGoodsnum());
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView nameTV;
		TextView priceTV;
		TextView countTV;
	}
}
