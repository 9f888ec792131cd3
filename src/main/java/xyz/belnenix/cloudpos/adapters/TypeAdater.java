/*
 * Lists TypeBean explain texts in single-text rows and marks one position as selected. Each
 * getView paints that row light blue and every other row with the default background.
 * setSelectedPosition does not redraw anything itself, so the caller must refresh the list, for
 * example with notifyDataSetChanged, before the change shows.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.TypeBean;

/**
 * Buy types; the row at the selected position is highlighted.
 */
public class TypeAdater extends BaseAdapter {

	private Context context;
	private List<TypeBean> beans;
	/**
	 * -1 matches no row, so nothing is highlighted at first.
	 */
	private int selectedPosition = -1;

	public TypeAdater(Context context, List<TypeBean> beans) {
		this.context = context;
		this.beans = beans;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public TypeBean getItem(int position) {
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
			convertView.setTag(convertView.findViewById(R.id.txv_address));
		}
		TextView tv = (TextView) convertView.getTag();
		tv.setText(beans.get(position).getExplain());
		if (position == selectedPosition) {
			tv.setBackgroundColor(Color.parseColor("#BBDEFB"));
		} else {
			tv.setBackgroundResource(R.drawable.province_item_bg);
		}
		return convertView;
	}
}
