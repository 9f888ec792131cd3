/*
 * Lists goods for a sale-management screen, showing each item's name, price, sell status button,
 * sold count and picture in recycled rows. Offline items show a disabled "not for sale" label.
 * Online items branch on status: "1" shows the sale price and sold count, and its button asks for
 * confirmation before calling GoodDownListener.goodDown with the bean. Status "0" shows the
 * accounting fee, and its button calls SaleStatusListener with the row position. Both listeners
 * are plain fields, so each must be set before its button can be tapped, or the call hits null.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.GoodsManagerBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudpos.util.ActionSheetDialog;

public class SaleListAdapter extends BaseAdapter{

    private Context context;
    private List<GoodsManagerBean> beans;
    private SaleStatusListener saleStatusListener;
    private GoodDownListener goodDownListener;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public SaleListAdapter(Context context, List<GoodsManagerBean> beans) {
        this.context = context;
        this.beans = beans;
        options=new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(R.drawable.default_mpos_goods_bg)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .build();
        imageLoader=ImageLoader.getInstance();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        // Inflates and caches the child views only when no recycled view is supplied; otherwise it
        // reuses the holder stored in the tag.
        if (view == null) {
            vh = new ViewHolder();
            view = View.inflate(context, R.layout.list_item_phonecost_manager, null);
            vh.goodnameTV = (TextView) view.findViewById(R.id.tv_move);
            vh.goodcheckpriceTV = (TextView) view.findViewById(R.id.tv_checkprice);
            vh.goodstatusTV = (TextView) view.findViewById(R.id.tv_status);
            vh.checkTV = (TextView) view.findViewById(R.id.tv_check);
            vh.goodIMG = (ImageView) view.findViewById(R.id.iv_phonecost);
            vh.sellTV= (TextView) view.findViewById(R.id.tv_sell);
            vh.sellnumTV= (TextView) view.findViewById(R.id.tv_sellnum);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        final GoodsManagerBean goodsManagerBean=beans.get(position);
        vh.goodnameTV.setText(goodsManagerBean.goodsname);
        // Offline rows clear price, label and sold-count views, so a recycled view does not
        // show another item's text.
        if(goodsManagerBean.online==0){
            vh.goodcheckpriceTV.setText("");
            vh.checkTV.setText("");
            vh.sellTV.setText("");
            vh.sellnumTV.setText("");
            // Disabling the status view stops it firing a click listener left over from an online
            // row that used this recycled view.
            vh.goodstatusTV.setBackgroundColor(context.getResources().getColor(R.color.trans));
            vh.goodstatusTV.setTextColor(context.getResources().getColor(R.color.e_red));
            vh.goodstatusTV.setText("暂不可售");
            vh.goodstatusTV.setEnabled(false);
        }else{
            // Re-enabled here because a recycled view may come from an offline row that disabled
            // it.
            vh.goodstatusTV.setEnabled(true);
            vh.goodstatusTV.setTextColor(context.getResources().getColor(R.color.white));
            // status is compared with equals, so an online item with a null status throws here.
            if(goodsManagerBean.status.equals("1")){
                vh.goodstatusTV.setText("下架");
                // Status "1" formats goodsprice through PriceTool into price_out_hint, while
                // status "0" below formats accountfee instead.
                vh.goodcheckpriceTV.setText(String.format(context.getString(R.string.price_out_hint),PriceTool.getHumanityPrice(goodsManagerBean.goodsprice)));
                vh.checkTV.setText("销售价格");
                vh.sellTV.setText("已售");
                vh.goodstatusTV.setBackgroundColor(context.getResources().getColor(R.color.e_orange));
                vh.sellnumTV.setText(goodsManagerBean.sellnum);
                // The listener is replaced on every bind, so it captures this row's bean and not
                // the one shown earlier in the recycled view.
                vh.goodstatusTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // goodDown runs only when the confirmation sheet item is chosen, not on
                        // the first tap of the status button.
                        new ActionSheetDialog(context).builder().addSheetItem("确认下架?",ActionSheetDialog.SheetItemColor.Blue,new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                goodDownListener.goodDown(goodsManagerBean);

                            }
                        }).show();
                     }
                });
            }else if(goodsManagerBean.status.equals("0")){
                vh.goodstatusTV.setText("上架");
                vh.goodstatusTV.setBackgroundColor(context.getResources().getColor(R.color.app_blue));
                vh.goodcheckpriceTV.setText(String.format(context.getString(R.string.price_out_hint), PriceTool.getHumanityPrice(goodsManagerBean.accountfee)));
                vh.checkTV.setText("核算价格");
                vh.sellTV.setText("");
                vh.sellnumTV.setText("");
                vh.goodstatusTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hands back the position rather than the bean, so the receiver must look
                        // the item up in the same list this adapter shows.
                        saleStatusListener.saleStatusListener(position);
                    }
                });
            }
        }
        // The picture is reloaded on every bind, offline rows included, so a recycled ImageView
        // gets this item's image.
        imageLoader.displayImage(goodsManagerBean.goodspic,vh.goodIMG);
        return view;
    }

    static class  ViewHolder{
        TextView goodnameTV;
        TextView goodcheckpriceTV;
        TextView goodstatusTV;
        TextView checkTV;
        ImageView goodIMG;
        TextView sellTV;
        TextView sellnumTV;
    }

    /**
     * Must be called before any status "0" button is tapped.
     */
    public void setSaleStatusListener(SaleStatusListener saleStatusListener){
        this.saleStatusListener=saleStatusListener;
    }

    public interface SaleStatusListener{
        void saleStatusListener(int position);
    }

    /**
     * Must be called before any status "1" removal is confirmed.
     */
    public void setGoodDownListener(GoodDownListener goodDownListener){
        this.goodDownListener=goodDownListener;
    }

    public interface GoodDownListener{
        void goodDown(GoodsManagerBean goodsManagerBean);
    }

}
