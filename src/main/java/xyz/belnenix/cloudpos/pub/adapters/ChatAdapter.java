/*
 * Shows chat messages as left- or right-side bubbles, each with a formatted timestamp. The side a
 * message takes depends on both the app type and whether the message's admid is 0. getItemViewType
 * applies the same rule as the inflation in getView, so ListView only hands back recycled rows of
 * the matching side.
 */
package xyz.belnenix.cloudpos.pub.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import xyz.belnenix.cloudpos.pub.beans.ChatMsgBean;
import xyz.belnenix.cloudposlib.R;
import xyz.belnenix.cloudposlib.bases.BaseApplication;

public class ChatAdapter extends BaseAdapter {

    private Context context;
    private List<ChatMsgBean> beans;
    /**
     * View type ids. In both app types, COME_MSG always pairs with the left layout and TO_MSG with
     * the right.
     */
    private int COME_MSG = 0;
    private int TO_MSG = 1;


    public ChatAdapter(Context context, List<ChatMsgBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public int getItemViewType(int position) {
        if (BaseApplication.getAppType() == 1) {
            // When the app type is 1, a message with admid 0 takes the left side; for any other
            // app type the sides flip.
            return beans.get(position).getAdmid() == 0 ? COME_MSG : TO_MSG;
        } else {
            return beans.get(position).getAdmid() == 0 ? TO_MSG : COME_MSG;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types give ListView separate recycle pools for left and right rows, so a recycled
        // row never needs its layout swapped.
        return 2;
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
        ViewHolder viewHolder = null;
        // The layout is chosen only when inflating. A recycled convertView already has the right
        // side because its type matches this position's type.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (BaseApplication.getAppType() == 1) {
                if (beans.get(position).getAdmid() == 0) {
                    convertView = View.inflate(context, R.layout.item_chat_left, null);
                } else {
                    convertView = View.inflate(context, R.layout.item_chat_right, null);
                }
            } else {
                if (beans.get(position).getAdmid() != 0) {
                    convertView = View.inflate(context, R.layout.item_chat_left, null);
                } else {
                    convertView = View.inflate(context, R.layout.item_chat_right, null);
                }
            }
            viewHolder.content = (TextView) convertView.findViewById(R.id.content_tv);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.header = (ImageView) convertView.findViewById(R.id.head_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The raw time is turned into a string here and parsed back to a long inside
        // formateIndate.
        viewHolder.tv_time.setText(formateIndate(String.valueOf(beans.get(position).getTime())));
        viewHolder.content.setText(beans.get(position).getContent());

        return convertView;
    }

    private class ViewHolder {

        private TextView content, tv_time;
        private ImageView header;
    }

    private String formateIndate(String startTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The time is in seconds and Date wants milliseconds, so it is multiplied by 1000 (90
        // becomes 90000). Formatting uses the device's default time zone. A value that is not a
        // plain integer throws NumberFormatException.
        return sdf.format(new Date(Long.parseLong(startTime) * 1000));
    }

}
