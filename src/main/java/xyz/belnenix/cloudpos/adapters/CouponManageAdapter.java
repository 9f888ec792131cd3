/*
 * Shows coupons as ticket rows with a name, a validity range and a value label. They use discount
 * styling when isCash is true and money styling otherwise. The coupon's is_pass value sets the row
 * state. "0" replaces the value with an expired text and hides tv_lj. "1" logs an analytics event
 * and makes the right-hand block open CouponDistributeActivity with the coupon and the isCash
 * flag. setDatas refills the held list in place and refreshes the view.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.CouponDistributeActivity;
import xyz.belnenix.fwlib.http.result.Coupon;

public class CouponManageAdapter extends BaseAdapter {

    private Context context;
    private List<Coupon> datas;
    private boolean isCash;

    private ImageLoader imageLoader;// 图片加载
    private DisplayImageOptions options;// 设置图片下载期间显示的图片

    public CouponManageAdapter(Context context, List<Coupon> datas, boolean isCash) {
        this.context = context;
        this.datas = datas;
        this.isCash = isCash;
    }

    /**
     * The list passed to the constructor is cleared and refilled rather than swapped, so any
     * caller holding it sees the same contents; a null argument changes nothing.
     */
    public void setDatas(List<Coupon> list) {
        if (list != null) {
            datas.clear();
            datas.addAll(list);
            notifyDataSetChanged();// 提示数据刷新
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Coupon getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final Coupon data = datas.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_coupon_vouchers, null);
            viewHolder = new ViewHolder();
            viewHolder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.ll_bg_item = (LinearLayout) convertView.findViewById(R.id.ll_bg_item);
            viewHolder.ll_lj = (LinearLayout) convertView.findViewById(R.id.ll_lj);
            viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.tv_lj = (TextView) convertView.findViewById(R.id.tv_lj);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Backgrounds are set on every bind because rows are recycled; an expired coupon later
        // overrides the right-hand background.
        if (!isCash) {
            viewHolder.ll_bg_item.setBackgroundResource(R.drawable.bg_red_item);
            viewHolder.ll_lj.setBackgroundResource(R.drawable.bg_red_rigt);
        } else {
            viewHolder.ll_bg_item.setBackgroundResource(R.drawable.coupon_zk_items);
            viewHolder.ll_lj.setBackgroundResource(R.drawable.bg_zk_rigt);
        }
        viewHolder.title_tv.setText(data.getCouponname());
        if (isCash) {
            // The discount is a fraction shown in tenths, e.g. 0.85 times 10 gives "8.5折", and 0.8
            // gives "8.0折".
            DecimalFormat df2 = new DecimalFormat("###.0");
            viewHolder.tv_money.setText(df2.format(data.getDiscount() * 10) + "折");
            viewHolder.tv_lj.setVisibility(View.VISIBLE);
        } else {
            // The money value is in cents and the "0" pattern rounds to whole units half-even,
            // e.g. 2500 shows "￥25" and 1250 (12.5) shows "￥12".
            DecimalFormat df2 = new DecimalFormat("0");
            viewHolder.tv_money.setText("￥" + df2.format(data.getMoney() / (double) 100));
            viewHolder.tv_lj.setVisibility(View.VISIBLE);
        }
        viewHolder.tv_time.setText(formateIndate(data.getStarttime(), data.getEndtime()));
        // This check runs after the value text is set, so for an expired coupon it overwrites the
        // money or discount label.
        if ("0".equals(data.getIs_pass())) {
            viewHolder.ll_lj.setBackgroundResource(R.drawable.bg_money);
            viewHolder.tv_money.setText(context.getText(R.string.str_coupon_issued_expire));
            viewHolder.tv_lj.setVisibility(View.GONE);
        }

        if ("1".equals(data.getIs_pass())) {
            // The event is sent each time a "1" row is bound, including rebinds while scrolling,
            // not when the block is clicked.
            MobclickAgent.onEvent(context, isCash ? "Couponsend" : "Redpacketsend");// 优惠券发送
            viewHolder.ll_lj.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CouponDistributeActivity.class);
                    // The coupon travels as an intent extra, so Coupon is Serializable or
                    // Parcelable for this putExtra call to compile.
                    intent.putExtra("coupon_bean", data);
                    intent.putExtra("isCash", isCash);
                    context.startActivity(intent);
                }
            });

        } else {
            // 复用的条目不能保留上一个券的点击
            viewHolder.ll_lj.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * Both times are strings of seconds since the epoch, scaled to milliseconds and joined as
     * "yyyy.MM.dd-yyyy.MM.dd". A null or non-numeric value makes Long.parseLong throw
     * NumberFormatException.
     */
    private String formateIndate(String starttime, String endtime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String sd = sdf.format(new Date(Long.parseLong(starttime) * 1000));
        String ed = sdf.format(new Date(Long.parseLong(endtime) * 1000));
        return "有效期：" + sd + "-" + ed;
    }

    private class ViewHolder {
        private TextView title_tv, tv_time, tv_money, tv_lj;
        private LinearLayout ll_bg_item, ll_lj;
    }

}
