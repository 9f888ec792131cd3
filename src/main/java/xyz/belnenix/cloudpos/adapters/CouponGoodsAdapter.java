/*
 * Lists goods with a checkbox, image, name and price so the user can pick some of them. The choice
 * is stored in each GoodsBean's selected flag. A click on a checkbox writes that flag and calls
 * the listener given to setOnSelectGoodsListener, which is called without a null check and so must
 * be set before any click. getSelected reads the flags back as a comma-separated id string.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.CouponAddActivity;
import xyz.belnenix.cloudpos.pub.beans.GoodsBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;

public class CouponGoodsAdapter extends BaseAdapter {

    private List<GoodsBean> beans;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private CouponAddActivity.OnSelectGoodsListener listener;

    public CouponGoodsAdapter(Context ctx, List<GoodsBean> beans) {
        this.context = ctx;
        this.beans = beans;

        // Failed loads show the black_gray colour. RGB_565 uses two bytes per pixel, and the 100
        // ms fade-in runs only for images loaded from the network, not from disk or memory.
        options = new DisplayImageOptions.Builder().showImageOnFail(R.color.black_gray).
                bitmapConfig(Bitmap.Config.RGB_565).
                displayer(new FadeInBitmapDisplayer(100, true, false, false)).
                build();
        imageLoader = ImageLoader.getInstance();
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
    public View getView(final int index, View convertView, final ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_coupon_goods, null);
            vh = new ViewHolder();

            vh.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            vh.imageView = (ImageView) convertView.findViewById(R.id.imageview);
            vh.nameTV = (TextView) convertView.findViewById(R.id.name_tv);
            vh.priceTV = (TextView) convertView.findViewById(R.id.price_tv);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        GoodsBean bean = beans.get(index);
        // The checkbox state is restored from the bean before the listener is attached; setChecked
        // does not fire an OnClickListener, so binding never writes back to the bean.
        vh.checkbox.setChecked(bean.isSelected());
        // The anonymous listener needs a final reference; the holder belongs to this row's view,
        // so the click reads the checkbox state after it has toggled.
        final ViewHolder vhCopy = vh;
        // The listener is replaced on every bind, so after recycling it updates the bean at the
        // row's current index and not a previous one.
        vh.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beans.get(index).setSelected(vhCopy.checkbox.isChecked());
                listener.onSelected();
            }
        });

        imageLoader.displayImage(bean.getListpic(), vh.imageView, options);
        vh.nameTV.setText(bean.getGoodsname());
        vh.priceTV.setText("￥" + PriceTool.getHumanityPrice(bean.getGoodsprice()));

        return convertView;
    }

    public void setOnSelectGoodsListener(CouponAddActivity.OnSelectGoodsListener listener) {
        this.listener = listener;
    }

    /**
     * Walks all beans in list order, e.g. with ids 3 and 7 selected it returns "3,7", and with
     * none selected it returns "".
     */
    public String getSelected() {
        StringBuilder sb = new StringBuilder();
        for (GoodsBean bean : beans) {
            if (bean.isSelected()) {
                sb.append(bean.getId()).append(",");
            }
        }
        // Removes the trailing comma left by the last append.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    private class ViewHolder {
        CheckBox checkbox;
        ImageView imageView;
        TextView nameTV;
        TextView priceTV;
    }

}
