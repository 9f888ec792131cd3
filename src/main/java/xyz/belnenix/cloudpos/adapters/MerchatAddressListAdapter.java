/*
 * Shows provinces as selectable rows, highlighting rows whose check flag is 1. A click notifies
 * the ProvinceClicListner, clears the flag of the previously clicked Province, sets it on the
 * clicked one and redraws the list.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.views.OrderDetailsTextView;
import xyz.belnenix.fwlib.http.result.Province;

public class MerchatAddressListAdapter extends BaseAdapter{

	private Context context;
	private List<Province> datas;
	private ProvinceClicListner provinceClicListner;
	/**
	 * Last clicked Province, whose flag is cleared on the next click; it starts null, so the first
	 * click clears nothing.
	 */
	private Province province;
	
	public MerchatAddressListAdapter(Context context, List<Province> datas) {
		this.context = context;
		this.datas = datas;
	}
	
	/**
	 * Replaces the contents of the list given to the constructor in place, so the caller's list
	 * changes too; null is ignored and leaves the rows unchanged.
	 */
	public void setDatas(List<Province> province){
		if (province != null) {
			this.datas.clear();
			datas.addAll(province);
			MerchatAddressListAdapter.this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Province getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Province data = datas.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_merchat_address_list, null);
			viewHolder = new ViewHolder();
			viewHolder.txv_address = (OrderDetailsTextView)convertView.findViewById(R.id.txv_address);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.txv_address.setText(data.getRegionname());
		// check == 1 marks the highlighted row; other values get the default background, which has
		// to be set explicitly because the view may be recycled.
		if (data.getCheck() == 1) {
			viewHolder.txv_address.setBackgroundColor(context.getResources().getColor(R.color.merchat_list_divider_top));
		}else {
			viewHolder.txv_address.setBackgroundResource(R.drawable.province_item_bg);
		}
		viewHolder.txv_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is optional and is told before the flags change.
				if (provinceClicListner != null) {
					provinceClicListner.OnProvinceClick(position);
				}
				if (province != null) {
					province.setCheck(0);
				}
				data.setCheck(1);
				province = data;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class ViewHolder{
		OrderDetailsTextView txv_address;
	}
	
	public interface ProvinceClicListner{
		public void OnProvinceClick(int position);
	}

	public ProvinceClicListner getProvinceClicListner() {
		return provinceClicListner;
	}

	public void setProvinceClicListner(ProvinceClicListner provinceClicListner) {
		this.provinceClicListner = provinceClicListner;
	}
}
