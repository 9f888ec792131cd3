/*
 * Lists shops with a name, a picture and a check mark for those whose isSelected flag is set,
 * using recycled rows. Tapping a row's layout passes that row's ShopInfo to SelectedListener. The
 * adapter never changes isSelected itself, so the check mark moves only when a bean's flag changes
 * and the list is redrawn.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.beans.ShopInfo;

public class ShopListAdapter extends BaseAdapter{

    private Context context;
    private List<ShopInfo> beans;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Must be set before any row is tapped, since the click handler calls it without a null check.
     */
    private SelectedListener selectedListener;

    public ShopListAdapter(Context context, List<ShopInfo> beans) {
        this.context = context;
        this.beans = beans;
        options=new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .build();
        imageLoader=ImageLoader.getInstance();

    }

    public void setSelectedListener(SelectedListener selectedListener){
            this.selectedListener=selectedListener;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        // Inflates and caches the child views only when no recycled view is supplied; otherwise it
        // reuses the holder from the tag.
        if(convertView==null){
            vh=new ViewHolder();
            convertView=View.inflate(context, R.layout.item_shop_list,null);
            vh.shopRL= (RelativeLayout) convertView.findViewById(R.id.rl_shop);
            vh.nameTV= (TextView) convertView.findViewById(R.id.tv_name);
            vh.shopIMG= (ImageView) convertView.findViewById(R.id.img_shop);
            vh.checkIMG= (ImageView) convertView.findViewById(R.id.img_check);
            convertView.setTag(vh);
        }else{
            vh= (ViewHolder) convertView.getTag();
        }
        final ShopInfo bean=beans.get(position);
        vh.nameTV.setText(bean.shopname);
        // Loads listpic on every bind, so a recycled ImageView is pointed at this shop's picture.
        imageLoader.displayImage(bean.listpic,vh.shopIMG);
        // Both branches set the visibility, so a recycled row never keeps another shop's check
        // mark.
        if(bean.isSelected)
            vh.checkIMG.setVisibility(View.VISIBLE);
        else
            vh.checkIMG.setVisibility(View.GONE);
        // Rebound on every bind so the listener captures the bean now shown in this row.
        vh.shopRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedListener.onSelected(bean);
            }
        });
        return convertView;
    }

    private class ViewHolder{
        RelativeLayout shopRL;
        TextView nameTV;
        ImageView checkIMG;
        ImageView shopIMG;
    }

    public interface SelectedListener{
        void onSelected(ShopInfo shopInfo);
    }

}
