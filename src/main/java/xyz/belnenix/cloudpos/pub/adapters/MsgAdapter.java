/*
 * Lists messages with title, content, a marker view and a short relative timestamp. getView parses
 * each message's ctime text into a Date and hands it to getTime. getTime chooses between clock
 * time, the word for yesterday, a weekday name and a full date, depending on how far back the
 * message lies.
 */
package xyz.belnenix.cloudpos.pub.adapters;

import android.content.Context;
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

import xyz.belnenix.cloudpos.pub.beans.MsgBean;
import xyz.belnenix.cloudpos.pub.utils.Utils;
import xyz.belnenix.cloudposlib.R;

public class MsgAdapter extends BaseAdapter {

    private List<MsgBean> mBeans;

    private Context context;

    public MsgAdapter(Context context, List<MsgBean> beans) {
        this.context = context;
        mBeans = beans;
    }

    @Override
    public int getCount() {
        return mBeans.size();
    }

    @Override
    public MsgBean getItem(int position) {
        return mBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_msg, null);
            vh = new ViewHolder();
            vh.titleTV = (TextView) convertView.findViewById(R.id.title_tv);
            vh.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
            vh.contentTV = (TextView) convertView.findViewById(R.id.content_tv);
            vh.imageTV = (TextView) convertView.findViewById(R.id.img_f);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The pattern reads only up to minutes; parse(String) stops there and ignores any trailing
        // seconds in ctime.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        try {
            Date ckDate = sdf.parse(mBeans.get(position).getCtime());
            vh.timeTV.setText(getTime(ckDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The img_f view shows only when isread equals 2; otherwise it is hidden and takes no
        // space.
        if (mBeans.get(position).getIsread() == 2) {
            vh.imageTV.setVisibility(View.VISIBLE);
        } else {
            vh.imageTV.setVisibility(View.GONE);
        }
        mBeans.get(position).getTitle();
        vh.titleTV.setText(mBeans.get(position).getTitle());

        vh.contentTV.setText(mBeans.get(position).getContent());

        return convertView;
    }

    /**
     * Cutoffs are checked from newest to oldest. After today's cutoff gives HH:mm, within the day
     * before gives the yesterday text, and this week gives the weekday. Otherwise the same year
     * gives yyyy/MM/dd, and anything older gives yyyy-MM-dd.
     */
    private static String getTime(Date date) {
        String todySDF = "HH:mm";
        String yesterDaySDF = "昨天";
        String otherSDF = "yyyy/MM/dd";
        String otherYearSDF = "yyyy-MM-dd";
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        Date now = new Date();
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(now);
        // Hour and minute are zeroed, but seconds and milliseconds keep their current values, so
        // the cutoff lies up to a minute after midnight.
        todayCalendar.set(Calendar.HOUR_OF_DAY, 0); // 把小时设置为0
        todayCalendar.set(Calendar.MINUTE, 0);

        boolean sameYear;
        // This compares against the current year, so a message from December seen in January falls
        // to the yyyy-MM-dd branch.
        if (dateCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)) {
            sameYear = true;
        } else {
            sameYear = false;
        }

        String time;
        // A message at 09:30 today shows as 09:30.
        if (dateCalendar.after(todayCalendar)) {
            SimpleDateFormat sfd = new SimpleDateFormat(todySDF);
            time = sfd.format(date);
        } else {
            // Moving the cutoff back one day makes the next check mean "since the start of
            // yesterday".
            todayCalendar.add(Calendar.DATE, -1);
            if (dateCalendar.after(todayCalendar)) {
                time = yesterDaySDF;
            } else if (Utils.isThisWeek(date)) {
                // "E" gives the short weekday name in the device's default locale.
                Format f = new SimpleDateFormat("E");
                time = f.format(dateCalendar.getTime());
            } else if (sameYear) {
                SimpleDateFormat sfd = new SimpleDateFormat(otherSDF);
                time = sfd.format(date);
            } else {
                SimpleDateFormat sfd = new SimpleDateFormat(otherYearSDF);
                time = sfd.format(date);
            }
        }
        return time;
    }


    private class ViewHolder {

        TextView contentTV;
        TextView timeTV;
        TextView titleTV;
        TextView imageTV;
    }
}
