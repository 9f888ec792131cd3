/*
 * Shows a list of LargessRecordBean records in message-style rows. Each row gets the goods name, a
 * date-time built from the record's ctime, and one line with the sent count and a formatted total
 * price. Rows are recycled through a ViewHolder kept in the view tag, so the three view lookups
 * run only once per inflated row.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.LargessRecordBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudpos.util.DateUtils;

/**
 * Red packet sending records: goods name, time, count and total amount per row.
 */
public class ShopRedPackageLargessRecordAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference: the list gives getCount and the row order, and an empty list shows no
	 * rows.
	 */
	private List<LargessRecordBean> beans;

	public ShopRedPackageLargessRecordAdapter(Context context, List<LargessRecordBean> beans) {
		this.context = context;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public LargessRecordBean getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_msg, null);
			vh = new ViewHolder();
			vh.nameTV = (TextView) convertView.findViewById(R.id.title_tv);
			vh.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
			vh.infoTV = (TextView) convertView.findViewById(R.id.content_tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		LargessRecordBean bean = beans.get(position);
		vh.nameTV.setText(bean.ecpgoodsname);
		vh.timeTV.setText(DateUtils.getDateTimeByMillisecond(bean.ctime));
		// An empty or null totalprice shows as zero, because "" becomes 0D before PriceTool
		// formats it. A non-numeric string makes parseDouble throw NumberFormatException.
		vh.infoTV.setText("赠送数量：" + bean.totalnum + "\t\t总金额：￥"
				+ PriceTool.getHumanityPrice(TextUtils.isEmpty(bean.totalprice) ? 0D : Double.parseDouble(bean.totalprice)));
		return convertView;
	}

	/**
	 * Caches the three TextViews of the item_msg layout so getView does not search for them again
	 * on recycled rows.
	 */
	private class ViewHolder {
		TextView nameTV;
		TextView timeTV;
		TextView infoTV;
	}
}
