/*
 * Lists goods types, one row per ClassificationBean showing its typename, using the merchant
 * address row layout.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.beans.ClassificationBean;

/**
 * Goods type list: one row per ClassificationBean showing its typename.
 */
public class ClassificationAdapter extends BaseAdapter {

	private Context context;
	private List<ClassificationBean> beans;

	public ClassificationAdapter(Context context, List<ClassificationBean> beans) {
		this.context = context;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public ClassificationBean getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_merchat_address_list, null);
			// The tag holds the TextView itself, so a recycled row skips findViewById.
			convertView.setTag(convertView.findViewById(R.id.txv_address));
		}
		((TextView) convertView.getTag()).setText(beans.get(position).getTypename());
		return convertView;
	}
}
