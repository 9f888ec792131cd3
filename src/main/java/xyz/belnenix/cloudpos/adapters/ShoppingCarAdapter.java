/*
 * Binds ShoppingCarBean entries to ShoppingCarItem views. getView creates the custom view only
 * when no recycled one is offered. On each call it pushes the row's position, selection, picture,
 * name, quantities, price and the shared listener into that view. The listener is passed on only
 * at bind time, so rows already bound keep the one they had until they are rebound.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import xyz.belnenix.cloudpos.beans.ShoppingCarBean;
import xyz.belnenix.cloudpos.views.ShoppingCarItem;

public class ShoppingCarAdapter extends BaseAdapter {

	private Context context;
	private List<ShoppingCarBean> beans;
	private ShoppingCarItem.ShoppingCarItemListener listener;

	public ShoppingCarAdapter(Context context, List<ShoppingCarBean> beans) {
		this.context = context;
		this.beans = beans;
	}

	public void setShoppingCarItemListener(ShoppingCarItem.ShoppingCarItemListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public ShoppingCarBean getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new ShoppingCarItem(context);
		}
		ShoppingCarBean bean = beans.get(position);
		
		ShoppingCarItem item = (ShoppingCarItem) convertView;
		item.setPosition(position);
		item.isChecked(bean.isSelected());
		item.setImageView(bean.getListpic());
		item.setGoodsName(bean.getGoodsname());
		item.setBuyNum(bean.getGoodsnum());
		item.setStoreNum(bean.getStorenum());
		// equals is called on getPircestatus(), so that value must not be null here. "1" shows the
		// initialprice-to-endprice range, and any other value shows the single goodsprice.
		if(bean.getPircestatus().equals("1")){
			item.setSectionPrice(bean.getInitialprice(), bean.getEndprice());
		}else{
			item.setPrice(bean.getGoodsprice());
		}
		item.setShoppingCarItemListener(listener);
		return convertView;
	}
}
