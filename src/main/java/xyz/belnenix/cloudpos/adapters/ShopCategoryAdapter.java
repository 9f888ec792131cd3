/*
 * Lists shop categories, showing each category's getExp text with an icon. The icon is picked by
 * the row's position, not by the category itself. setDatas replaces the rows in the same list
 * object the constructor received and then refreshes the view, so the order of the incoming
 * categories decides which icon each one gets.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.views.OrderDetailsTextView;
import xyz.belnenix.fwlib.http.result.ShopCategory;

public class ShopCategoryAdapter extends BaseAdapter {

    private Context context;
    private List<ShopCategory> datas;

    public ShopCategoryAdapter(Context context, List<ShopCategory> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Null input is ignored and keeps the current rows; the argument must be a different list
     * object, because clearing the held list first would otherwise leave nothing to copy.
     */
    public void setDatas(List<ShopCategory> datas) {
        if (datas == null) {
            return;
        }
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public ShopCategory getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final ShopCategory shopCategory = datas.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_shop_category, null);
            viewHolder = new ViewHolder();
            viewHolder.txv_category = (OrderDetailsTextView) convertView.findViewById(R.id.txv_category);
            viewHolder.imgv_icon = (ImageView) convertView.findViewById(R.id.imgv_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.txv_category.setText(shopCategory.getExp());
        // The icon follows the position, so reordering the categories changes which icon each one
        // shows.
        viewHolder.imgv_icon.setBackgroundResource(getImageId(position));
        return convertView;

    }

    /**
     * Positions 0 to 7 map to eight drawables; any other position, such as 8, keeps the food icon
     * set first.
     */
    public int getImageId(int position) {
        int imgid = R.drawable.shop_category_food;
        switch (position) {
            case 0:
                imgid = R.drawable.shop_category_food;
                break;
            case 1:
                imgid = R.drawable.shop_category_cloth;
                break;
            case 2:
                imgid = R.drawable.shop_category_movie;
                break;
            case 3:
                imgid = R.drawable.shop_category_hotel;
                break;
            case 4:
                imgid = R.drawable.shop_category_market;
                break;
            case 5:
                imgid = R.drawable.shop_category_play;
                break;
            case 6:
                imgid = R.drawable.shop_category_face;
                break;
            case 7:
                imgid = R.drawable.shop_category_small;
                break;
            default:
                break;
        }
        return imgid;
    }

    private class ViewHolder {
        OrderDetailsTextView txv_category;
        ImageView imgv_icon;
    }

}
