/*
 * Turns a list of RedPackageBean records into list rows that show a picture, a name, a formatted
 * price and an offline marker. The constructor builds one set of image options and takes the
 * shared ImageLoader. getView inflates item_red_package only when no recycled view is offered, and
 * keeps the row's child views in a ViewHolder stored as the view's tag. It then rebinds all four
 * views on every call. The list is held by reference, not copied.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.RedPackageBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;

public class ShopRedPackageAdapter extends BaseAdapter {

    private Context mContext;
    private List<RedPackageBean> mBeans;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public ShopRedPackageAdapter(Context context, List<RedPackageBean> beans) {
        mContext = context;
        mBeans = beans;

        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, which halves bitmap memory.
        // Pictures are cached on disk, the goods placeholder shows while loading, and each image
        // fades in over 100 ms whether it comes from the network, disk or memory.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(100, true, true, true))
                .showImageOnLoading(R.drawable.default_mpos_goods_bg).build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return mBeans.size();
    }

    @Override
    public RedPackageBean getItem(int position) {
        return mBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_red_package, null);
            viewHolder = new ViewHolder();

            viewHolder.imageview = (ImageView) convertView.findViewById(R.id.iv_red_package_image);
            viewHolder.headTV = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.priceTV = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.goods_not = (TextView) convertView.findViewById(R.id.tv_goods_not);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RedPackageBean item = mBeans.get(position);

        imageLoader.displayImage(item.goodspic, viewHolder.imageview, options);
        viewHolder.headTV.setText(item.goodsname);
        // Both branches are needed because a recycled row may still carry the other visibility. An
        // online value of 0 shows the marker, and any other value hides it.
        if(item.online == 0){
        	viewHolder.goods_not.setVisibility(View.VISIBLE);
        }else{
        	viewHolder.goods_not.setVisibility(View.GONE);
        }
        // TextUtils.isEmpty covers both null and empty, and either is priced as 0. Any other text
        // must parse as a double or NumberFormatException is thrown. For example, "12.5" becomes
        // 12.5 and goes through PriceTool.getHumanityPrice into the price_out_hint format.
        viewHolder.priceTV.setText(String.format(mContext.getString(R.string.price_out_hint),
        		PriceTool.getHumanityPrice(TextUtils.isEmpty(item.goodsprice) ? 0D : Double.parseDouble(item.goodsprice))));        
        return convertView;
    }

    /**
     * Caches the four child views found at inflation, so later binds skip findViewById.
     */
    private class ViewHolder {
    	TextView goods_not;
        ImageView imageview;
        TextView headTV;
        TextView priceTV;
    }
}
