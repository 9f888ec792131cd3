/*
 * Toggles a lazily built one-column popup of ClassificationBean rows under the button: the first
 * click builds it, later clicks show or dismiss it. A row click highlights that row, dismisses the
 * popup, then hands the chosen bean to the listener; the dismiss listener restores the down arrow
 * on any close. setClassificationBean may be called before or after the popup exists, since the
 * adapter reads the beans field directly.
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

import xyz.belnenix.cloudpos.pub.beans.ClassificationBean;
import xyz.belnenix.cloudposlib.R;
import xyz.belnenix.cloudposlib.util.Math;

/**
 * Button that opens a drop-down of shop types; picking one reports it and closes the drop-down.
 */
public class PGSortButton extends Button {

    private PopupWindow popDown;
    private SortAdapter sortAdapter;
    private OnMenuItemClickListener listener;
    /**
     * Never null; setClassificationBean replaces null with an empty list.
     */
    private List<ClassificationBean> beans = new ArrayList<ClassificationBean>();

    public PGSortButton(Context context) {
        super(context);
        setOnClickListener(new ClickListener());
    }

    public PGSortButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new ClickListener());
    }

    public PGSortButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(new ClickListener());
    }

    public void setClassificationBean(List<ClassificationBean> beans) {
        this.beans = beans == null ? new ArrayList<ClassificationBean>() : beans;
        if (sortAdapter != null) {
            // Without a built popup there is nothing to refresh; the next build's adapter reads
            // the new list.
            sortAdapter.notifyDataSetChanged();
        }
    }

    private void initPopupWindow() {
        sortAdapter = new SortAdapter();
        ListView listView = new ListView(getContext());
        listView.setDivider(getContext().getResources().getDrawable(R.drawable.border_bg_area_view));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.bg_item_province);
        listView.setBackgroundResource(android.R.color.white);
        listView.setAdapter(sortAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight persists across shows until resetView discards the adapter.
                sortAdapter.setSelectItem(position);
                sortAdapter.notifyDataSetChanged();
                // Dismissal runs the arrow reset before the listener sees the choice.
                popDown.dismiss();
                if (listener != null) {
                    listener.onItemClick(beans.get(position));
                }
            }
        });

        // Full width, with height wrapped to the list's content.
        popDown = new PopupWindow(listView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popDown.setFocusable(true);
        popDown.setOutsideTouchable(true);
        // An empty non-null background lets outside touches and the back key close the focusable
        // popup.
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
        // Bounds must be set before setCompoundDrawables, which draws within them.
        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
        setCompoundDrawables(null, null, arrow, null);
    }

    private class SortAdapter extends BaseAdapter {
        private int selectItem = -1;

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public ClassificationBean getItem(int i) {
            return beans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only new rows are styled; text and background are reapplied on every bind because
            // recycled rows keep the last ones.
            if (convertView == null) {
                int marginSiz = Math.dip2px(getContext(), 10);
                TextView tv = new TextView(getContext());
                tv.setTextSize(16);
                tv.setPadding(marginSiz, marginSiz, 0, marginSiz);
                tv.setTextColor(getResources().getColor(R.color.common_dark));
                convertView = tv;
            }
            TextView tv = (TextView) convertView;
            tv.setText(beans.get(position).getExp());
            // The row at selectItem gets the selected colour; -1 leaves all rows white.
            tv.setBackgroundResource(selectItem == position ? R.color.black_area : android.R.color.white);
            return tv;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }
    }

    private class ClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Build on the first click or after resetView; then show if hidden, dismiss if shown.
            if (popDown == null) {
                initPopupWindow();
            }
            if (!popDown.isShowing()) {
                setArrow(R.drawable.bg_pos_shang);
                // Math is the imported library class; the popup sits under the button, offset by
                // dip2px of 1.
                popDown.showAsDropDown(v, 0, Math.dip2px(getContext(), 1));
            } else {
                popDown.dismiss();
            }
        }
    }

    /**
     * 类型点击的监听
     */
    public interface OnMenuItemClickListener {
        void onItemClick(ClassificationBean classificationBean);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the drop-down so the next click rebuilds it with nothing chosen.
     */
    public void resetView() {
        // beans is kept, so the rebuilt list shows the same items with no highlight.
        popDown = null;
        sortAdapter = null;
    }
}
