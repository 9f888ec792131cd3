/*
 * Toggles a lazily built two-column popup: the first click builds it, later clicks show or dismiss
 * it. The button and both adapters share the provinces and cities lists; a province click points
 * cities at that province's list and refreshes both columns, and a city click closes the popup and
 * passes the CityBean to the listener. The right-hand compound drawable switches to the up arrow
 * on show and back on any dismissal. setProvinces works before or after the popup exists, and
 * resetView forces a rebuild on the next click.
 */
package xyz.belnenix.cloudpos.pub.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import xyz.belnenix.cloudpos.pub.beans.ProvinceBean;
import xyz.belnenix.cloudposlib.R;
import xyz.belnenix.cloudposlib.util.Math;

/**
 * Button that opens a two-column drop-down: provinces on the left, the chosen province's cities
 * on the right. Picking a city reports it and closes the drop-down.
 */
public class PGAreaButton extends Button {

    private PopupWindow popDown;
    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private OnMenuItemClickListener listener;
    /**
     * Never null: setProvinces swaps in an empty list for null, so the adapters can always call
     * size().
     */
    private List<ProvinceBean> provinces = new ArrayList<ProvinceBean>();
    /**
     * Holds the city list of the province last clicked, or empty; city rows and the reported
     * CityBean both index into it.
     */
    private List<ProvinceBean.CityBean> cities = new ArrayList<ProvinceBean.CityBean>();

    public PGAreaButton(Context context) {
        super(context);
        setOnClickListener(new ClickListener());
    }

    public PGAreaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new ClickListener());
    }

    public PGAreaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(new ClickListener());
    }

    public void setProvinces(List<ProvinceBean> provinces) {
        // The adapter reads this field directly, so replacing the list plus a notify is enough to
        // refresh an open popup.
        this.provinces = provinces == null ? new ArrayList<ProvinceBean>() : provinces;
        if (provinceAdapter != null) {
            provinceAdapter.notifyDataSetChanged();
        }
    }

    private void initPopupWindow() {
        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Math is the imported library class here, not java.lang.Math; the popup gets a fixed
        // height from dip2px of 300.
        int height = Math.dip2px(getContext(), 300);
        // Zero width with weight 1 gives the two lists equal halves of the row; both lists use
        // this same params object.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        provinceAdapter = new ProvinceAdapter();
        ListView leftLV = new ListView(getContext());
        leftLV.setDivider(getContext().getResources().getDrawable(R.drawable.border_bg_area_view));
        leftLV.setDividerHeight(1);
        leftLV.setLayoutParams(layoutParams);
        leftLV.setSelector(R.drawable.bg_item_province);
        leftLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        leftLV.setAdapter(provinceAdapter);
        mainLayout.addView(leftLV);
        leftLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the clicked row of the left list, which maps one-to-one onto
                // provinces; a null city list becomes empty.
                List<ProvinceBean.CityBean> city = provinces.get(position).getCity();
                cities = city == null ? new ArrayList<ProvinceBean.CityBean>() : city;
                provinceAdapter.setSelectItem(position);
                provinceAdapter.notifyDataSetChanged();
                // Clearing the city highlight stops the old row index from marking a city of the
                // newly shown province.
                cityAdapter.setSelectItem(-1);
                cityAdapter.notifyDataSetChanged();
            }
        });

        cityAdapter = new CityAdapter();
        ListView cityListView = new ListView(getContext());
        cityListView.setLayoutParams(layoutParams);
        cityListView.setDivider(getContext().getResources().getDrawable(R.drawable.border_bg_area_view));
        cityListView.setBackgroundResource(R.drawable.border_bg_area_view);
        cityListView.setAdapter(cityAdapter);
        mainLayout.addView(cityListView);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cityAdapter.setSelectItem(position);
                cityAdapter.notifyDataSetChanged();
                // Dismissing first runs the dismiss listener, which restores the down arrow,
                // before the listener is told of the choice.
                popDown.dismiss();
                if (listener != null) {
                    listener.onItemClick(cities.get(position));
                }
            }
        });

        popDown = new PopupWindow(mainLayout, LinearLayout.LayoutParams.MATCH_PARENT, height);
        popDown.setFocusable(true);
        popDown.setOutsideTouchable(true);
        // An empty but non-null background lets the popup react to outside touches and the back
        // key together with the focusable and outside-touchable flags.
        popDown.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popDown.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setArrow(R.drawable.bg_pos_xia);
            }
        });
    }

    private void setArrow(int resId) {
        Drawable arrow = getResources().getDrawable(resId);
        // setCompoundDrawables draws within the drawable's own bounds, so they are set to its
        // minimum size first.
        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
        setCompoundDrawables(null, null, arrow, null);
    }

    private TextView itemView(View convertView) {
        // Only new rows get text size, padding and colour; recycled rows keep them, while text and
        // background are set on every bind.
        if (convertView == null) {
            int marginSiz = Math.dip2px(getContext(), 10);
            TextView tv = new TextView(getContext());
            tv.setTextSize(16);
            tv.setPadding(marginSiz, marginSiz, 0, marginSiz);
            tv.setTextColor(getResources().getColor(R.color.common_dark));
            convertView = tv;
        }
        return (TextView) convertView;
    }

    /*
     * 左边省份适配器
     */
    private class ProvinceAdapter extends BaseAdapter {
        /**
         * Row index drawn as selected; -1 marks none.
         */
        private int selectItem = -1;

        @Override
        public int getCount() {
            return provinces.size();
        }

        @Override
        public ProvinceBean getItem(int i) {
            return provinces.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = itemView(convertView);
            tv.setText(provinces.get(position).getRegionname());
            tv.setBackgroundResource(selectItem == position ? R.color.black_area : android.R.color.white);
            return tv;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }
    }

    /*
     * 右边城市适配器
     */
    private class CityAdapter extends BaseAdapter {
        private int selectItem = -1;

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public ProvinceBean.CityBean getItem(int i) {
            return cities.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = itemView(convertView);
            tv.setText(cities.get(position).getName());
            // Unselected city rows use the same colour as the selected province row, so the right
            // column matches the highlighted province.
            tv.setBackgroundResource(selectItem == position ? R.color.e_gray_view_rim : R.color.black_area);
            return tv;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }
    }

    private class ClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Builds the popup only once; after resetView nulls it, the next click rebuilds it
            // with both highlights at -1.
            if (popDown == null) {
                initPopupWindow();
            }
            if (!popDown.isShowing()) {
                setArrow(R.drawable.bg_pos_shang);
                // Shows the full-width popup under the button, offset down by dip2px of 1.
                popDown.showAsDropDown(v, 0, Math.dip2px(getContext(), 1));
            } else {
                popDown.dismiss();
            }
        }
    }

    /**
     * 城市点击的监听
     */
    public interface OnMenuItemClickListener {
        void onItemClick(ProvinceBean.CityBean cityBean);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the drop-down so the next click rebuilds it with nothing chosen.
     */
    public void resetView() {
        // provinces is kept, so the rebuilt popup shows the same province list; only cities is
        // emptied.
        popDown = null;
        provinceAdapter = null;
        cityAdapter = null;
        cities = new ArrayList<ProvinceBean.CityBean>();
    }
}
