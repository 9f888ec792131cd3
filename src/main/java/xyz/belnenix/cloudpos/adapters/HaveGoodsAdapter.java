/*
 * A grid adapter for AddValueBean items, where each cell shows the goods name, a formatted price
 * and the picture, with a placeholder while the picture loads. A marker is shown when the item's
 * online value is 0. Cells reuse a ViewHolder kept in the view tag, and every field is rebound on
 * each call so recycled cells never keep an earlier item's data.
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.AddValueBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;

public class HaveGoodsAdapter extends BaseAdapter {

	private List<AddValueBean> abeans;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public HaveGoodsAdapter(Context context, List<AddValueBean> abeans) {
		this.context = context;
		this.abeans = abeans;
		// default_mpos_goods_bg shows while loading; images are cached on disk and fade in over
		// 100 ms from the network, disk or memory.
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(100, true, true, true))
                .showImageOnLoading(R.drawable.default_mpos_goods_bg)
				.build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return abeans.size();
	}

	@Override
	public Object getItem(int position) {
		return abeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder vh = null;
		if (view == null) {
			vh = new ViewHolder();
			view = View.inflate(context, R.layout.gridlist_item_addmanager, null);

			vh.goodShow = (ImageView) view.findViewById(R.id.iv_goods_show);
			vh.phoneCost = (TextView) view.findViewById(R.id.tv_phonecost);
			vh.phoneCostMoney = (TextView) view
					.findViewById(R.id.tv_phonecost_money);
			vh.goods_not = (TextView) view.findViewById(R.id.tv_goods_not);

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		AddValueBean bean = abeans.get(position);
		vh.phoneCost.setText(bean.goodsname);

		// The price passes through PriceTool before being put into the price_out_hint string.
		vh.phoneCostMoney.setText(String.format(context.getString(R.string.price_out_hint), PriceTool.getHumanityPrice(bean.goodsprice)));
		imageLoader.displayImage(bean.goodspic, vh.goodShow, options);
		// Only an online value of exactly 0 shows the marker; any other value hides it. Both
		// branches are set because cells are recycled.
		if (bean.online == 0) {
			vh.goods_not.setVisibility(View.VISIBLE);
		} else {
			vh.goods_not.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class ViewHolder {
		ImageView goodShow;
		TextView phoneCost;
		TextView phoneCostMoney;
		TextView goods_not;
	}

}
