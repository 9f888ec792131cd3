/*
 * Binds a list of chat entries to item_msg rows, showing a title, the latest content and a short
 * time label. getView reuses row views through a ViewHolder kept in the view's tag. It turns the
 * bean's timestamp in seconds into a minute-precision string and parses it back to a Date. getTime
 * then picks the label style from how far that Date is from today. When
 * BaseApplication.getAppType() returns 1, the row also shows an unread badge and the user name;
 * otherwise it shows the shop name.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.beans.ChatListBean;
import xyz.belnenix.cloudpos.util.Utils;
import xyz.belnenix.cloudposlib.bases.BaseApplication;

public class ChatListAdapter extends BaseAdapter {

	/**
	 * Held as given, not copied; getCount and getView read it directly, so it must not be null.
	 */
	private List<ChatListBean> beans;
	private Context context;

	public ChatListAdapter(Context ctx, List<ChatListBean> beans) {
		this.context = ctx;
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
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder vh = null;
		// A new row is inflated once and its view lookups are cached in the tag; a recycled row
		// reuses that holder and skips findViewById.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_msg, null);
			vh = new ViewHolder();

			vh.titleTV = (TextView) convertView.findViewById(R.id.title_tv);
			vh.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
			vh.contentTV = (TextView) convertView.findViewById(R.id.content_tv);
			vh.imageFTV = (TextView) convertView.findViewById(R.id.img_F);
			vh.imagefTV = (TextView) convertView.findViewById(R.id.img_f);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		ChatListBean bean = beans.get(position);

		// The format-then-parse round trip drops seconds, so the Date handed to getTime is cut to
		// the minute; if parsing fails, the time text is left as it was.
		String ckTime = formatDate(bean.getTime());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		try {
			Date ckDate = sdf.parse(ckTime);
			vh.timeTV.setText(getTime(ckDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Badge rule: shown only when isread is 2 and newsnum is above 0, and counts above 99 are
		// capped, e.g. 42 shows "42" and 150 shows "99+".
		boolean isGG = BaseApplication.getAppType() == 1;
		if (isGG) {
			int newsNum = bean.getNewsnum();
			if (bean.getIsread() == 2 && newsNum > 0) {
				String num = String.valueOf(newsNum);
				if (newsNum > 99) {
					num = "99+";
				}
				vh.imageFTV.setText(num);
				vh.imageFTV.setVisibility(View.VISIBLE);
			} else {
				vh.imageFTV.setVisibility(View.GONE);
			}
			vh.titleTV.setText(bean.getUsername());
		} else {
			vh.titleTV.setText(bean.getShopname());
		}

		vh.contentTV.setText(beans.get(position).getContent());
		return convertView;
	}

	private String formatDate(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		// The timestamp is in seconds and is a long, so the product is computed in long
		// arithmetic, e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms.
		calendar.setTimeInMillis(1000 * timestamp);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		return df.format(calendar.getTime());
	}

	// 按今天、昨天、本周、今年、往年显示不同的时间格式
	private static String getTime(Date date) {
		String todySDF = "HH:mm";
		String yesterDaySDF = "昨天"; // 昨天
		String otherSDF = "yyyy/MM/dd";
		String otherYearSDF = "yyyy-MM-dd";

		// 通过日历获取日期
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(date);

		// 获取当前日期
		Date now = new Date();
		// 日历类
		Calendar todayCalendar = Calendar.getInstance();
		todayCalendar.setTime(now);
		// Only hour and minute are zeroed; seconds and milliseconds keep the current values, so
		// the "today" cut-off is midnight plus the current seconds.
		todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
		todayCalendar.set(Calendar.MINUTE, 0);
		boolean sameYear = dateCalendar.get(Calendar.YEAR) == todayCalendar
				.get(Calendar.YEAR);
		String time = "";
		if (dateCalendar.after(todayCalendar)) {// 今天
			SimpleDateFormat sfd = new SimpleDateFormat(todySDF);
			time = sfd.format(date);
		} else {// 不在今天
			// Moving the cut-off back one day makes anything after yesterday's midnight show as
			// yesterday, e.g. at 10:30 a message from 23:00 the day before.
			todayCalendar.add(Calendar.DATE, -1);
			if (dateCalendar.after(todayCalendar)) {
				time = yesterDaySDF;
			} else {
				// Older dates in the same week, as judged by Utils.isThisWeek, show the weekday
				// name from pattern "E" in the default locale.
				if (Utils.isThisWeek(date)) {
					Format f = new SimpleDateFormat("E");
					time = f.format(dateCalendar.getTime());
				} else {
					// Anything older shows as yyyy/MM/dd in the current year and as yyyy-MM-dd in
					// earlier years.
					if (sameYear) {
						SimpleDateFormat sfd = new SimpleDateFormat(otherSDF);
						time = sfd.format(date);
					} else {
						SimpleDateFormat sfd = new SimpleDateFormat(
								otherYearSDF);
						time = sfd.format(date);
					}
				}
			}
		}
		return time;
	}

	private class ViewHolder {
		TextView titleTV;
		TextView timeTV; // 时间
		TextView contentTV; // 内容
		TextView imageFTV;
		TextView imagefTV;
	}

}
