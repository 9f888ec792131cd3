/*
 * Binds a list of GoodsBean items to inventory rows that show a checkbox, picture, name, price,
 * stock count and a status tag. getView reuses rows through a ViewHolder stored as the view tag,
 * and it sets every field on each bind because recycled rows still carry the previous item's
 * state. A checkbox click writes the selection back into the shared bean list and reports it to
 * the InventoryItemCheckedListener, while a click on the row passes the bean to the
 * ListItemListener; both listeners are set from outside after construction.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.beans.GoodsBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.util.Constant;

public class InventoryAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsBean> beans;
	private ListItemListener listItemListener;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private InventoryItemCheckedListener listener;

	public InventoryAdapter(Context context, List<GoodsBean> beans) {
		this.context = context;
		this.beans = beans;
		// A picture that fails to load shows a gray color; RGB_565 uses half the per-pixel memory
		// of ARGB_8888, and the 100 ms fade runs only for images loaded from the network, not from
		// the disk or memory caches.
		options = new DisplayImageOptions.Builder().showImageOnFail(R.color.black_gray).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(100, true, false, false)).cacheOnDisk(true).cacheInMemory(true).build();
		imageLoader = ImageLoader.getInstance();
	}

	public void setListener(InventoryItemCheckedListener listener){
		this.listener = listener;
	}
	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public GoodsBean getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int index = position;
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_inventory, null);
			vh = new ViewHolder();
			vh.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			vh.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			vh.nameTV = (TextView) convertView.findViewById(R.id.name_tv);;
			vh.priceTV = (TextView) convertView.findViewById(R.id.price_tv);
			vh.storeNumTV = (TextView) convertView.findViewById(R.id.store_num_tv);
			vh.statusTV = (TextView) convertView.findViewById(R.id.status_tv);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		final ViewHolder vhCopy = vh;
	
		final GoodsBean bean = beans.get(position);
		// The checked state is restored from the bean, not the view; setChecked does not fire the
		// OnClickListener set below, so rebinding never reports a change.
		vh.checkbox.setChecked(bean.isSelected());
		vh.checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beans.get(index).setSelected(vhCopy.checkbox.isChecked());
				// The listener passed to setListener must be set before the first checkbox click.
				listener.OnCheckedChange(position, vhCopy.checkbox.isChecked());
			}
		});
		imageLoader.displayImage(bean.getListpic(), vh.imageView, options );

		vh.nameTV.setText(bean.getGoodsname());
		// Price mode "1" shows a range as ￥initial-end, mode "3" appends a unit label to the
		// single price, and any other value shows the single price alone.
		if (bean.getPircestatus().equals("1")) {
			vh.priceTV.setText("￥" + PriceTool.getHumanityPrice(bean.getInitialprice()) + "-" + PriceTool.getHumanityPrice(bean.getEndprice()));
		} else if (bean.getPircestatus().equals("3")){
			String [] unitArr = context.getResources().getStringArray(R.array.str_mb_price_standard);
			// getUnit is 1-based: unit 1 picks the first entry of str_mb_price_standard, so it
			// must lie between 1 and the array length.
			vh.priceTV.setText("￥" + PriceTool.getHumanityPrice(bean.getGoodsprice()) + "/" + unitArr[bean.getUnit() - 1]);
		}else{
			vh.priceTV.setText("￥" + PriceTool.getHumanityPrice(bean.getGoodsprice()));
		}
		vh.storeNumTV.setText("库存数" + bean.getStorenum());
		if (bean.getStatus() == Constant.GOODS_STATUS_STOP_SALES) {
			vh.statusTV.setText("下架");
			vh.statusTV.setBackgroundResource(R.drawable.border_tag_gray);
		}else if (bean.getStatus() == Constant.GOODS_STATUS_SALES) {
			vh.statusTV.setText("上架");
			vh.statusTV.setBackgroundResource(R.drawable.border_tag_orange);
		}else if (bean.getStatus() == Constant.GOODS_STATUS_HAVE_NOT) {
			vh.statusTV.setText("已售完");
			vh.statusTV.setBackgroundResource(R.drawable.border_tag_gray);
		}else {
			vh.statusTV.setText("未知");
			vh.statusTV.setBackgroundResource(R.drawable.border_tag_gray);
		}
		// An item under review replaces whichever status tag was set above and locks its checkbox;
		// the else branch makes the checkbox clickable again because the row may be recycled from
		// a locked one.
		if (bean.getIscheck() == 1) {
			vh.statusTV.setText("审核中");
			vh.statusTV.setBackgroundResource(R.drawable.border_tag_gray);
			vh.checkbox.setClickable(false);
		}else {
			vh.checkbox.setClickable(true);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listItemListener.listItemListener(bean);
			}
		});
		return convertView;
	}

	private class ViewHolder{
		CheckBox checkbox;
		ImageView imageView;
		TextView nameTV, priceTV, storeNumTV, statusTV;
	}
	public ListItemListener getListItemListener() {
		return listItemListener;
	}

	public void setListItemListener(ListItemListener listItemListener) {
		this.listItemListener = listItemListener;
	}
	
	public interface ListItemListener{
		public void listItemListener(GoodsBean bean);	
	}

	public interface InventoryItemCheckedListener{
		public void OnCheckedChange(int position, boolean isChecked);
	}
}
