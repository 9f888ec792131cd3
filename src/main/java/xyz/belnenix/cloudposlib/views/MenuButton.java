/*
 * Turns a button into a drop-down menu. setData or setTypeData builds a vertical layout of item
 * buttons, and a click on this button shows that layout in a popup below it, or dismisses the
 * popup if it is already showing. Picking an item dismisses the popup and reports the item's index
 * to the OnItemClickListener. The popup is created on the first click after data is set and reused
 * afterwards, with new layouts swapped into it. The button is selected while the popup shows and
 * deselected on dismissal.
 */
package xyz.belnenix.cloudposlib.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.List;

import xyz.belnenix.cloudposlib.R;
import xyz.belnenix.cloudposlib.util.Math;

public class MenuButton extends Button {

    private static Typeface typeFace;
    private OnItemClickListener onItemClickListener;

    private LinearLayout mainLayout;
    /**
     * Null until the first click after a layout exists; once created it is never rebuilt, only
     * given new content.
     */
    private PopupWindow popDown;
    private String titalName;

    public MenuButton(Context context) {
        super(context);
        initView(context);
    }

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        titalName = this.getText().toString();
        setListener();
    }

    private void setListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popDown == null) {
                    // Without any menu data there is nothing to show, so the click is ignored.
                    if (mainLayout == null) return;
                    initPopupWindow(v);
                }
                if (!popDown.isShowing()) {
                    v.setSelected(true);
                    // The popup is 2*mar wider than the button and shifted left by mar, so it
                    // overhangs both edges equally: with a 100 px button and a mar of 8 px it is
                    // 116 px wide and starts 8 px to the left.
                    popDown.showAsDropDown(v, 0 - Math.dip2px(getContext(), 4), 0);
                } else {
                    popDown.dismiss();
                }
            }
        });
    }

    public void setData(String... params) {
        if (mainLayout != null)
            mainLayout.removeAllViews();
        // Null or empty input returns after emptying the old layout, which stays in place, so an
        // existing popup then opens as an empty menu.
        if (params == null || params.length < 1) return;
        // A new layout replaces the old one, and a popup already built is given the new layout.
        mainLayout = new LinearLayout(getContext());
        if (popDown != null) {
            popDown.dismiss();
            popDown.setContentView(mainLayout);
        }
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundResource(R.drawable.btn_menu_item);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = Math.dip2px(getContext(), 40);
        ButtonClickListener bl = new ButtonClickListener();
        for (int i = 0; i < params.length; i++) {
            Button b = new EButton(getContext());
            // The loop index becomes the view id, which ButtonClickListener passes on as the
            // position.
            b.setId(i);
            b.setLayoutParams(layoutParams);
            b.setText(params[i]);
            b.setBackgroundColor(Color.TRANSPARENT);
            b.setOnClickListener(bl);
            b.setTextSize(15);
            mainLayout
                    .addView(b);
            // Dividers go only between items, so n items get n-1 lines.
            if (i != (params.length - 1)) {
                mainLayout.addView(getDividingLine());
            }
        }
        mainLayout.invalidate();
    }

    /**
     * Same construction as setData, reading the items from a list; null or empty input behaves the
     * same way.
     */
    public void setTypeData(List<String> params) {
        if (mainLayout != null)
            mainLayout.removeAllViews();
        if (params == null || params.size() < 1) return;
        mainLayout = new LinearLayout(getContext());
        if (popDown != null) {
            popDown.dismiss();
            popDown.setContentView(mainLayout);
        }
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundResource(R.drawable.btn_menu_item);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = Math.dip2px(getContext(), 40);
        ButtonClickListener bl = new ButtonClickListener();
        for (int i = 0; i < params.size(); i++) {
            Button b = new EButton(getContext());
            b.setId(i);
            b.setLayoutParams(layoutParams);
            b.setText(params.get(i));
            b.setBackgroundColor(Color.TRANSPARENT);
            b.setOnClickListener(bl);
            b.setTextSize(15);
            mainLayout
                    .addView(b);
            if (i != (params.size() - 1)) {
                mainLayout.addView(getDividingLine());
            }
        }
        mainLayout.invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Returns null until data has been set.
     */
    public LinearLayout getMenuParent() {
        return mainLayout;
    }

    private View getDividingLine() {
        View v = new View(getContext());
        int margins = Math.dip2px(getContext(), 10);
        // A 1-pixel-high grey line inset on the left and right by the margin value.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(margins, 0, margins, 0);
        v.setLayoutParams(params);
        v.setBackgroundColor(Color.GRAY);
        return v;
    }

    private void initPopupWindow(View v) {
        int mar = Math.dip2px(getContext(), 4);
        popDown = new PopupWindow(mainLayout, v.getWidth() + mar*2, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popDown.setFocusable(true);
        popDown.setOutsideTouchable(true);
        // A background drawable, even an empty one, is what lets the popup close on outside
        // touches.
        popDown.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));
        popDown.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Clears the selected state set when the popup was shown, whether it was dismissed
                // by an item, a second click or an outside touch.
                MenuButton.this.setSelected(false);
            }
        });
    }

    private class ButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Dismissing first means the popup is gone before the listener runs.
            if (popDown != null && popDown.isShowing()) popDown.dismiss();
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, v.getId());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
