/*
 * Lists other users' purchase requests, each row showing a title, date, area, type, price range,
 * masked phone number and description through format strings. Tapping the row's image logs an
 * analytics event and opens GeneralSubActivity hosting ChatFragment for that request, passing the
 * whole BuyBean as an extra.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.GeneralSubActivity;
import xyz.belnenix.cloudpos.beans.BuyBean;
import xyz.belnenix.cloudpos.fragments.ChatFragment;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;

public class OtherBuyAdapter extends BaseAdapter {
	private Context context;
	private List<BuyBean> beans;

	public OtherBuyAdapter(Context context, List<BuyBean> beans) {
		this.context = context;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();

	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_other_buy, null);
			vh = new ViewHolder();
			vh.titleTV = (TextView) convertView.findViewById(R.id.tv_title);
			vh.timeTV = (TextView) convertView.findViewById(R.id.tv_time);
			vh.areaTV = (TextView) convertView.findViewById(R.id.tv_area);
			vh.typeTV = (TextView) convertView.findViewById(R.id.tv_type);
			vh.priceTV = (TextView) convertView.findViewById(R.id.tv_price);
			vh.phoneTV = (TextView) convertView.findViewById(R.id.tv_phone);
			vh.descTV = (TextView) convertView.findViewById(R.id.tv_desc);
			vh.otherBuyImg = (ImageView) convertView.findViewById(R.id.img_other_buy);
			convertView.setTag(vh);	
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final BuyBean buyBean = beans.get(position);
		vh.titleTV.setText(buyBean.title);
		// Keeps the first ten characters of ctime, the date part when it begins yyyy-MM-dd; an
		// empty or null value shows nothing, and a non-empty value must be at least ten characters
		// long.
		vh.timeTV.setText(TextUtils.isEmpty(buyBean.ctime) ? "" : buyBean.ctime.substring(0, 10));
		vh.areaTV.setText(String.format(context.getString(R.string.str_area_hint), buyBean.area));
		vh.typeTV.setText(String.format(context.getString(R.string.str_type_hint), buyBean.type));
		vh.priceTV.setText(String.format(context.getString(R.string.str_price_hint), PriceTool.getHumanityPrice(buyBean.startprice), PriceTool.getHumanityPrice(buyBean.endprice)));
		// The mask keeps the first three characters and everything from index 7 on, e.g.
		// 12345678901 becomes 123****8901; phone must be at least 7 characters long.
		vh.phoneTV.setText(String.format(context.getString(R.string.str_phone_hint), (buyBean.phone.substring(0, 3) + "****" + buyBean.phone.substring(7, buyBean.phone.length()))));
		vh.descTV.setText(String.format(context.getString(R.string.str_desc_hint), (buyBean.description)));
		vh.otherBuyImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// MobclickAgent is Umeng's analytics agent; the "Im" event is counted before the
				// chat opens.
				MobclickAgent.onEvent(context, "Im");
				Intent intent = new Intent(context, GeneralSubActivity.class);
				// The chat title prefers the poster's real name and falls back to the same masked
				// phone shown in the row; userinfo must not be null.
				if (!TextUtils.isEmpty(buyBean.userinfo.realname)) {
					intent.putExtra("key_title", buyBean.userinfo.realname);
				}else {
					intent.putExtra("key_title", buyBean.phone.substring(0, 3) + "****" + buyBean.phone.substring(7, buyBean.phone.length()));
				}
				// key_class carries the fragment class name, key_from marks the entry as otherBuy,
				// and bean carries the BuyBean, which must therefore be Serializable or Parcelable
				// for putExtra to accept it.
				intent.putExtra("key_class", ChatFragment.class.getName());
				intent.putExtra("key_from", "otherBuy");
				intent.putExtra("bean", buyBean);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	private class ViewHolder{
		TextView titleTV, timeTV, areaTV, typeTV, priceTV, phoneTV, descTV;
		ImageView otherBuyImg;
	}
}
