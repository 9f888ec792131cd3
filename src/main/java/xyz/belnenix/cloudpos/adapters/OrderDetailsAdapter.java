/*
 * Binds order lines to rows that have an editable settlement price and a computed line total, and
 * keeps each OrderListBean's total settlement fee matched to what is shown. On each bind the price
 * is chosen from the bean and written into the EditText with any old watcher detached, and the
 * total is stored. A fresh TextWatcher then recomputes and stores the total whenever the user
 * edits the price.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.OrderListBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;

public class OrderDetailsAdapter extends BaseAdapter {
	Context context;
	private List<OrderListBean> mData;
	LayoutInflater mInflater;
	
	public OrderDetailsAdapter(Context context,List<OrderListBean> data){
		this.context=context;
		this.mData=data;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	@Override
	public int getCount() {
		return mData.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_order, parent,
					false);
			holder.imageview = (ImageView) convertView
					.findViewById(R.id.imageview);
			holder.clearingPriceET = (EditText) convertView
					.findViewById(R.id.et_clearing_price);
			holder.nameTV = (TextView) convertView.findViewById(R.id.tv_name);

			holder.jiaTV = (TextView) convertView.findViewById(R.id.tv_jia);
			holder.numTV = (TextView) convertView.findViewById(R.id.tv_num);
			holder.clearingAmountTV = (TextView)convertView.findViewById(R.id.tv_clearing_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final OrderListBean orderListBean = mData.get(position);
		ImageLoader.getInstance().displayImage(orderListBean.getListpic(), holder.imageview);
		holder.nameTV.setText(orderListBean.getGoodsname());

		// A positive settlefee from the bean wins; otherwise the fallback is endprice for price
		// mode "1" and goodsprice for any other mode, e.g. settlefee 0 with mode "1" and endprice
		// 1500 gives 1500.
		double settlefee;
		if (orderListBean.getPircestatus().equals("1")) {

			holder.jiaTV.setText("￥"+PriceTool.getHumanityPrice(orderListBean.getEndprice()));
			if (orderListBean.getSettlefee() > 0) {
				settlefee = orderListBean.getSettlefee();
			} else {
				settlefee = orderListBean.getEndprice();
			}
			

		} else {
			holder.jiaTV.setText("￥"+PriceTool.getHumanityPrice(orderListBean.getGoodsprice()));
			if (orderListBean.getSettlefee() > 0) {
				settlefee = orderListBean.getSettlefee();
			} else {
				settlefee = orderListBean.getGoodsprice();
			}
		}
		if (holder.priceWatcher != null) {
			holder.clearingPriceET.removeTextChangedListener(holder.priceWatcher);
		}
		holder.clearingPriceET.setText("￥"+PriceTool.getHumanityPrice(settlefee));
		// The shown total multiplies the formatted price, parsed back to a double, by the
		// quantity, while the stored total uses settlefee divided by 100; goodsnum must be an
		// integer string or parseInt throws.
		holder.clearingAmountTV.setText("￥" + PriceTool.totalPrice(Double.parseDouble(PriceTool.getHumanityPrice(settlefee)), Integer.parseInt(orderListBean.getGoodsnum())));
		orderListBean.setTotalSettlefee(PriceTool.totalPrice(settlefee/100, Integer.parseInt(orderListBean.getGoodsnum())));
		// isbargain "2" locks the price on a white background; other values allow editing and
		// restore the editable background and right padding, which is needed because a recycled
		// row may have been locked.
		if (orderListBean.getIsbargain().equals("2")) {
			holder.clearingPriceET.setEnabled(false);
			holder.clearingPriceET.setBackgroundColor(context.getResources().getColor(R.color.common_white));
		} else {
			holder.clearingPriceET.setEnabled(true);
			holder.clearingPriceET.setBackgroundResource(R.drawable.bg_item_merchandise);
			holder.clearingPriceET.setPadding(0, 0, 30, 0);
		}
		final ViewHolder holder1 = holder;
		// The watcher from an earlier bind of a recycled row is removed before the text is set,
		// so only this bind's watcher writes to its bean.
		holder.priceWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}
			@Override
			public void afterTextChanged(Editable edit) {
				String temp = edit.toString();
				// The currency sign is stripped before parsing; empty or non-numeric text counts
				// as zero.
				temp = temp.replace("￥","");
				double tempDouble;
				if (TextUtils.isEmpty(temp.toString())) {
					tempDouble = 0;
				} else {
					try {
						tempDouble = Double.parseDouble(temp);
					} catch (NumberFormatException e) {
						tempDouble = 0;
					}
				}
				// Typed values are used as entered, with no division, e.g. ￥12.5 with quantity 2
				// shows totalPrice(12.5, 2) formatted to two decimals.
				holder1.clearingAmountTV.setText("￥" + new DecimalFormat("0.00").format(PriceTool.totalPrice(tempDouble, Integer.parseInt(orderListBean.getGoodsnum()))));
				orderListBean.setTotalSettlefee(PriceTool.totalPrice(tempDouble, Integer.parseInt(orderListBean.getGoodsnum())));
			}
		};
		// The watcher is attached only after the initial setText, so filling the field does not
		// run afterTextChanged; only the user's edits do.
		holder.clearingPriceET.addTextChangedListener(holder.priceWatcher);
		holder.numTV.setText(orderListBean.getGoodsnum());
		return convertView;
	}
	
	private static class ViewHolder{
		ImageView imageview;
		TextView nameTV,jiaTV,numTV,clearingAmountTV;
		EditText clearingPriceET;
		/**
		 * Kept per holder so that the next bind of this recycled row can detach it.
		 */
		TextWatcher priceWatcher;
	}
	
}
