/*
 * Shows message rows with a title, a sender line, an indicator view and a time label. getView
 * parses each message's ctime and passes the Date to getTime, which picks a format by how recent
 * the time is compared with the device clock.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.MsgListBean;
import xyz.belnenix.cloudpos.pub.utils.Utils;

public class MsgListAdapter extends BaseAdapter {
	private Context context;
	List<MsgListBean> mData;
	LayoutInflater mInflater;
	
	public MsgListAdapter(Context context,List<MsgListBean> data){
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
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_msg, null);
			vh = new ViewHolder();
			vh.titleTV = (TextView) convertView.findViewById(R.id.title_tv);
			vh.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
			vh.contentTV = (TextView) convertView.findViewById(R.id.content_tv);
			vh.imageTV = (TextView)convertView.findViewById(R.id.img_f);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}

		// ctime must match yyyy-MM-dd HH:mm; otherwise the exception is printed and timeTV keeps
		// whatever text it had.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		Date ckDate;
		try {
			ckDate = sdf.parse(mData.get(position).getCtime());
			vh.timeTV.setText(getTime(ckDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// isread == 2 shows the img_f indicator; every other value hides it.
		if (mData.get(position).getIsread() == 2) {
			vh.imageTV.setVisibility(View.VISIBLE);
		}else {
			vh.imageTV.setVisibility(View.GONE);
		}
		vh.titleTV.setText(mData.get(position).getTitle());
		vh.contentTV.setText("(来自所属"+mData.get(position).getManager_bank()+"的"+mData.get(position).getManager()+")");
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView titleTV, contentTV;
		TextView timeTV;
		TextView imageTV;
	}
	
	/**
	 * Tests from newest to oldest: after today's start gives HH:mm such as 09:15; after
	 * yesterday's start gives 昨天 (yesterday); within the week as judged by Utils.isThisWeek gives
	 * the weekday name; otherwise a full date, with slashes for the current year and dashes for
	 * other years.
	 */
	private static String getTime(Date date) {
		String todySDF="HH:mm";
		String yesterDaySDF="昨天";
		String otherSDF="yyyy/MM/dd";
		String otherYearSDF = "yyyy-MM-dd";
		boolean sameYear = false;
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(date);
		Date now = new Date();
		Calendar todayCalendar = Calendar.getInstance();
		todayCalendar.setTime(now);
		// Only the hour and minute are zeroed, so the boundary is the current day's 00:00 plus the
		// current seconds and milliseconds.
		todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
		todayCalendar.set(Calendar.MINUTE, 0);
		
		sameYear = dateCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR) ? true : false;
		
		String time = null;
		if(dateCalendar.after(todayCalendar)){
			SimpleDateFormat sfd = new SimpleDateFormat(todySDF);
			time = sfd.format(date);
		}else{
			// Moving the same calendar back one day turns the boundary into yesterday's start for
			// the next test.
			todayCalendar.add(Calendar.DATE, -1);
			if(dateCalendar.after(todayCalendar)){
				time = yesterDaySDF;
			}else if(Utils.isThisWeek(date)){
				Format f = new SimpleDateFormat("E");
				time=f.format(dateCalendar.getTime());
			}else {
				if(sameYear){
					SimpleDateFormat sfd = new SimpleDateFormat(otherSDF);
					time = sfd.format(date);
				}else{
					SimpleDateFormat sfd = new SimpleDateFormat(otherYearSDF);
					time = sfd.format(date);
				}
			}
		}
		return time;
	}
}
