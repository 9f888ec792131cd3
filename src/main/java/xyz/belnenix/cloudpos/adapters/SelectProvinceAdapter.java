/*
 * Feeds a fixed array of strings to a list view, one text row per element, so the array's order
 * and length give the rows' order and count. The row position also serves as the item id.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import xyz.belnenix.cloudpos.R;

/**
 * Province names, one row each.
 */
public class SelectProvinceAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied, so edits to the caller's array show on the next redraw. A
	 * null array makes getCount throw.
	 */
	private String[] names;

	public SelectProvinceAdapter(Context context, String[] names) {
		this.context = context;
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public String getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_merchat_address_list, null);
			// The tag holds the TextView itself, so a recycled row skips findViewById and only has
			// its text reset.
			convertView.setTag(convertView.findViewById(R.id.txv_address));
		}
		((TextView) convertView.getTag()).setText(names[position]);
		return convertView;
	}
}
