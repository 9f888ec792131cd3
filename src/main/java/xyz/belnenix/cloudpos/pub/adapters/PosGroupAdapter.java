/*
 * Feeds a list view with one row per PosGroupBean. The constructor builds the picture options
 * once. getView reuses rows through a ViewHolder kept in the view tag, loads the bean's list
 * picture through the shared ImageLoader, and fills in name, address, formatted distance and the
 * mpos badge.
 */
package xyz.belnenix.cloudpos.pub.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.List;

import xyz.belnenix.cloudpos.pub.beans.PosGroupBean;
import xyz.belnenix.cloudposlib.R;

public class PosGroupAdapter extends BaseAdapter {

	private Context context;
	private List<PosGroupBean> beans;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	public PosGroupAdapter(Context context,List<PosGroupBean> beans) {
		this.context=context;
		this.beans=beans;
		// Pictures decode as RGB_565 and are cached on disk but not in memory. The same border
		// drawable is shown for an empty URI or a failed load, and corners are rounded with a
		// radius from Math.dip2px(context, 3) and a 2-pixel margin.
		options=new DisplayImageOptions.Builder()
        .bitmapConfig(Bitmap.Config.RGB_565)
		.showImageForEmptyUri(R.drawable.border_bg_item_pos_group)
		.showImageOnFail(R.drawable.border_bg_item_pos_group)
		.cacheOnDisk(true)
		.cacheInMemory(false)
		.displayer(new RoundedBitmapDisplayer(xyz.belnenix.cloudposlib.util.Math.dip2px(context, 3),2))
		.build();
		// The process-wide ImageLoader must be initialised with a configuration before the first
		// getView call.
		imageLoader=ImageLoader.getInstance();
	}
	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public PosGroupBean getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh=null;
		if (convertView==null) {
			convertView=View.inflate(context, R.layout.item_pos_group, null);
			vh=new ViewHolder();
			vh.iv=(ImageView) convertView.findViewById(R.id.imageview);
			vh.mposIMG=(ImageView) convertView.findViewById(R.id.img_mpos);
			vh.nameTV=(TextView) convertView.findViewById(R.id.name_tv);
			vh.addressTV=(TextView) convertView.findViewById(R.id.address_tv);
			vh.distanceTV=(TextView) convertView.findViewById(R.id.distance_tv);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		// context must be an Activity or this cast fails. The name's max width is the screen width
		// less 120dp; for example, 1080px minus 360px at density 3 gives 720px.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width=dm.widthPixels;
		vh.nameTV.setMaxWidth(width-getPixels(TypedValue.COMPLEX_UNIT_DIP, 120));
		imageLoader.displayImage(beans.get(position).getListpic(), vh.iv, options);
		vh.nameTV.setText(beans.get(position).getShopname());
		vh.addressTV.setText(beans.get(position).getAddress());
		vh.distanceTV.setText(fromDistance(beans.get(position).getDistance()));
		// Both branches set visibility because a recycled row keeps what the previous item left.
		if (beans.get(position).getIsmpos()==1) {
			vh.mposIMG.setVisibility(View.VISIBLE);
		}else{
			vh.mposIMG.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Converts a size in the given unit to pixels with the system display metrics, dropping any
	 * fraction.
	 */
	private int getPixels(int Unit,float size) {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return (int) TypedValue.applyDimension(Unit,size ,metrics );
	}
	/**
	 * 距离格式化
	 * @param distance
	 * @return
	 */
	private String fromDistance(String distance) {
		// For example, "1500" becomes 1.5 and prints "1.50km". "250" stays a float and prints
		// "250.0m". Null or non-numeric text is caught and gives "未知".
		float dis_int=0;
		float dis_f=0;
		String dis_result="";
		try{
			dis_int=Float.parseFloat(distance);
			if (dis_int>=1000) {//大于等于1000米的处理（保留2位小数，单位千米）
				dis_f=dis_int/1000;
				DecimalFormat decimalFormat=new DecimalFormat(".00");
				dis_result=decimalFormat.format(dis_f)+"km";
			}else{
				dis_result=dis_int+"m";
			}
		}catch(Exception e){
			e.printStackTrace();
			dis_result="未知";
		}
		return dis_result;
	}

	private class ViewHolder{
		ImageView iv,mposIMG;
		TextView nameTV,addressTV,distanceTV;
	}
}
