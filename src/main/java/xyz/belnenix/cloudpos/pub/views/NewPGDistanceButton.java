/*
 * A button that opens and closes a drop-down panel with two lists: four sort options on the left
 * and, only after the fourth is picked, three distance options on the right. The first click
 * builds the popup lazily, and later clicks show it or hide it. Picking a left item other than the
 * fourth, or any right item, passes its text to the registered listener and closes the panel; with
 * no listener set, a pick only changes the highlight. Both adapters read the outer leftStrs and
 * rightStrs arrays directly, so the right list changes by replacing rightStrs and calling
 * notifyDataSetChanged. resetView drops the popup and adapters so the next click rebuilds them.
 */
package xyz.belnenix.cloudpos.pub.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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

import xyz.belnenix.cloudposlib.R;
import xyz.belnenix.cloudposlib.util.Math;

public class NewPGDistanceButton extends Button {

    private PopupWindow popDown;
    private ListView cityListView;
    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private OnMenuItemClickListener listener;
    /**
     * Order matters: index 3 is the one that fills the right list instead of closing the panel.
     */
    private String[] leftStrs = {"智能排序", "按人气排序", "按效率排序", "按距离排序"};
    private String[] rightStrs = {};

    private static Typeface typeFace;

    public NewPGDistanceButton(Context context) {
        super(context);
        initView();
    }

    public NewPGDistanceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NewPGDistanceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        setListener();
    }

    private void setListener() {
        setOnClickListener(new ClickListener());
    }

    private void initPopupWindow() {
        final LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);

        // 设置popupWindow的高度  dp
        int height = Math.dip2px(getContext(),157);

        // 初始化布局及参数
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // The container and both lists share this single params object, so the weight of 200 set
        // next applies to both lists and splits the row equally between them.
        mainLayout.setLayoutParams(layoutParams);
        layoutParams.weight = 200;

        // 初始化左边listView
        provinceAdapter = new ProvinceAdapter();

        // Math here is the library's util class from the imports, not java.lang.Math.
        ListView leftLV = new ListView(getContext());
        // 设置分隔线颜色
        leftLV.setDivider(getContext().getResources().getDrawable(R.drawable.border_bg_area_view));
        leftLV.setDividerHeight(1);
        leftLV.setLayoutParams(layoutParams);
        leftLV.setSelector(R.drawable.bg_item_province);
        leftLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        leftLV.setAdapter(provinceAdapter);
        mainLayout.addView(leftLV);

        // 为listView设置点击事件
        leftLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // 判断是否需要显示右边
                if (position == 3) {
                    // Picking index 3 keeps the panel open and calls no listener; the listener
                    // fires only once a right item is chosen.
                    rightStrs = new String[] {"500M", "1000M", "1500M"};
                } else {
                    // Any other pick empties the right list.
                    rightStrs = new String[]{};
                    // 显示选中以及关闭popupWindow
                    if (listener != null) {
                        listener.onItemClick(leftStrs[position]);
                        popDown.dismiss();
                    }
                }

                // Stores the highlighted row and redraws the left list so the row backgrounds
                // update.
                provinceAdapter.setSelectItem(position);
                provinceAdapter.notifyDataSetChanged();

                // 右边置空
                cityAdapter.setSelectItem(-1);
                // cityAdapter is assigned further down in this method, but clicks can only happen
                // after initPopupWindow has finished, so it is set by then.
                cityAdapter.notifyDataSetChanged();
                // 关闭时图标
                Drawable nav_up = getResources().getDrawable(R.drawable.bg_pos_xia);
                // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws with the
                // drawable's own bounds, so they are set to the drawable's size first; this puts
                // back the closed icon.
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
                        nav_up.getMinimumHeight());
                setCompoundDrawables(null, null, nav_up, null);
            }

        });

        // 初始化右边listView
        cityAdapter = new CityAdapter();
        cityListView = new ListView(getContext());
        cityListView.setLayoutParams(layoutParams);
        cityListView.setDivider(getContext().getResources().getDrawable(R.drawable.border_bg_area_view));
        cityListView.setBackgroundResource(R.drawable.border_bg_area_view);
        cityListView.setAdapter(cityAdapter);
        mainLayout.addView(cityListView);
        // 为右边listView绑定监听器
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes rightStrs, which holds entries only after left index 3 was
                // chosen, for example position 1 gives "1000M".
                cityAdapter.setSelectItem(position);
                cityAdapter.notifyDataSetChanged();

                // 选择后popupWindow消失
                if (listener != null) {
                    listener.onItemClick(rightStrs[position]);
                    popDown.dismiss();
                }
                // 恢复图标
                Drawable nav_up = getResources().getDrawable(R.drawable.bg_pos_xia);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
                        nav_up.getMinimumHeight());
                setCompoundDrawables(null, null, nav_up, null);
            }

        });

        // Full width, with a height of 157 passed through dip2px; focusable and outside touchable,
        // together with a background drawable set even though it holds no bitmap, let an outside
        // tap or the back key close it.
        popDown = new PopupWindow(mainLayout, LinearLayout.LayoutParams.FILL_PARENT, height);
        popDown.setFocusable(true);
        popDown.setOutsideTouchable(true);
        popDown.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));

        // 关闭事件
        popDown.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }

        });

    }

    /*
     * 左边适配器
     */
    private class ProvinceAdapter extends BaseAdapter {
        /**
         * -1 means no row is highlighted.
         */
        private int selectItem = -1;

        @Override
        public int getCount() {
            return leftStrs.length;
        }

        @Override
        public String getItem(int i) {
            return leftStrs[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is made only when there is no recycled row; the text and background
            // are set on every call because recycled rows keep their old state.
            if (convertView == null) {
                int marginSiz = Math.dip2px(getContext(), 10);
                TextView tv = new TextView(getContext());
                tv.setTextSize(16);
                tv.setPadding(marginSiz, marginSiz, 0, marginSiz);
                convertView = tv;
            }

            TextView tv = (TextView) convertView;
            tv.setText(leftStrs[position]);
            tv.setTextColor(getResources().getColor(R.color.common_dark));
            // The selected row uses black_area and the others white.
            if (selectItem == position) {
                tv.setBackgroundResource(R.color.black_area);
            } else {
                tv.setBackgroundResource(android.R.color.white);
            }

            return convertView;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }
    }

    /*
     * 右边城市适配器
     */
    private class CityAdapter extends BaseAdapter {
        // 选中的item
        private int selectItem = -1;

        @Override
        public int getCount() {
            return rightStrs.length;
        }

        @Override
        public String getItem(int i) {
            return rightStrs[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                int marginSiz = Math.dip2px(getContext(), 10);
                TextView tv = new TextView(getContext());
                tv.setTextSize(16);
                tv.setPadding(marginSiz, marginSiz, 0, marginSiz);
                convertView = tv;
            }

            TextView tv = (TextView) convertView;
            tv.setText(rightStrs[position]);
            tv.setTextColor(getResources().getColor(R.color.common_dark));
            // The selected row uses e_gray_view_rim and the others black_area.
            if (selectItem == position) {
                tv.setBackgroundResource(R.color.e_gray_view_rim);
            } else {
                tv.setBackgroundResource(R.color.black_area);
            }
            return convertView;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

    }

    private class ClickListener implements OnClickListener {

        /**
         * Every click switches to the open icon before toggling the panel.
         */
        @Override
        public void onClick(View v) {
            // 展开时图标
            Drawable nav_up = getResources().getDrawable(R.drawable.bg_pos_shang);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
                    nav_up.getMinimumHeight());
            setCompoundDrawables(null, null, nav_up, null);
            // 情况1：初始化
            if (popDown == null) {
                initPopupWindow();
            }


            // 情况2：不为空，并且不显示: 显示
            if (!popDown.isShowing()) {
                // Shows the panel below the button, pushed down by dip2px(1).
                popDown.showAsDropDown(v, 0, Math.dip2px(getContext(), 1));
            }
            // 情况3：显示:消失
            else {
                popDown.dismiss();
            }
        }
    }

    /**
     * 菜单项点击的监听
     */
    public interface OnMenuItemClickListener {
        public void onItemClick(String s);
    }

    /**
     * Only one listener is kept; a new call replaces the previous one, and resetView leaves it in
     * place.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only clears references; the next click builds a new popup with fresh adapters and nothing
     * highlighted.
     */
    public void resetView() {
        popDown = null;
        cityListView = null;
        cityAdapter = null;
        provinceAdapter = null;
    }

}
