/*
 * Lists the shop's MPOS devices. Each item_msg row shows the device name, creation time and
 * number, with a ViewHolder kept in the row's tag so recycled rows skip the view lookups.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.MPOSManageBean;

/**
 * MPOS devices of the shop: name, time and number per row.
 */
public class MPOSManageAdapter extends BaseAdapter {

	private Context context;
	private List<MPOSManageBean> beans;

	public MPOSManageAdapter(Context context, List<MPOSManageBean> beans) {
		this.context = context;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public MPOSManageBean getItem(int position) {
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
			convertView = View.inflate(context, R.layout.item_msg, null);
			vh = new ViewHolder();
			vh.nameTV = (TextView) convertView.findViewById(R.id.title_tv);
			vh.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
			vh.numberTV = (TextView) convertView.findViewById(R.id.content_tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MPOSManageBean bean = beans.get(position);
		vh.nameTV.setText(bean.getMposname());
		vh.timeTV.setText(bean.getCtime());
		// The number is shown behind the "编号：" label.
		vh.numberTV.setText("编号：" + bean.getNumber());
		return convertView;
	}

	private class ViewHolder {
		TextView nameTV;
		TextView timeTV;
		TextView numberTV;
	}
}
