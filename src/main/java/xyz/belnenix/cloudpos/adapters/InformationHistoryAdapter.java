/*
 * Lists the shop's published notices. Each item_msg row shows a notice's title, time and content,
 * with a ViewHolder kept in the row's tag so recycled rows skip the view lookups.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.beans.InformationBean;

/**
 * Published notices of the shop: title, time and content per row.
 */
public class InformationHistoryAdapter extends BaseAdapter {

	private Context context;
	private List<InformationBean> beans;

	public InformationHistoryAdapter(Context context, List<InformationBean> beans) {
		this.context = context;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public InformationBean getItem(int position) {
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
			vh.titleTV = (TextView) convertView.findViewById(R.id.title_tv);
			vh.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
			vh.contentTV = (TextView) convertView.findViewById(R.id.content_tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		InformationBean bean = beans.get(position);
		// Every field is set on each bind, so a recycled row never keeps the previous notice's
		// text.
		vh.titleTV.setText(bean.getTite());
		vh.timeTV.setText(bean.getTime());
		vh.contentTV.setText(bean.getContent());
		return convertView;
	}

	private class ViewHolder {
		TextView titleTV;
		TextView timeTV;
		TextView contentTV;
	}
}
