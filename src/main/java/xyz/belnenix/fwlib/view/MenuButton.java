/*
 * A Button that opens a vertical dropdown list of text items. setData builds the item buttons
 * inside a ScrollView. The first click after that lazily creates the PopupWindow, and later clicks
 * toggle it. Tapping an item closes the popup and reports the item's index to the
 * OnItemClickListener. Clicks before any setData call do nothing.
 */
package xyz.belnenix.fwlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.util.Math;
import xyz.belnenix.cloudposlib.views.EButton;
import xyz.belnenix.fwlib.log.LogUtil;

/**
 * 必须来源于一个Button
 * 
 */
public class MenuButton extends Button {
    private static Typeface typeFace;
    private String titalName;
    /**
     * Created once, on the first click that finds items, and reused after that, so its size is
     * fixed at that moment.
     */
    private PopupWindow popDown;
    private LinearLayout mainLayout;
    private ScrollView scrollView;
    /**
     * True only after setData got at least one text.
     */
    private boolean isShowPop;
    private OnItemClickListener onItemClickListener;

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    // 这个构造函数运行用户通过java代码动态new一个MenuButton的时候会被用到
    public MenuButton(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        titalName = getText().toString();
        setListener();
    }

    private void setListener() {
        this.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With no prior setData, mainLayout is null and the click is ignored.
                if (popDown == null) {
                    if (mainLayout == null) {
                        return;
                    }
                    initPopupWindow(v);
                }

                // When there are no items, this falls through to dismiss. The -4dp x offset pairs
                // with the extra 2*padding width in initPopupWindow, so the list overhangs the
                // button by 4dp on each side.
                if (!popDown.isShowing() && isShowPop) {
                    v.setSelected(true);
                    popDown.showAsDropDown(
                            v,
                            0 - Math.dip2px(getContext(), 4),
                            0);
                } else {
                    popDown.dismiss();
                }
            }

        });
    }


    /**
     * 此方法必须在显示之前被调用 可以一次性设置多个item
     */
    public void setData(String... texts) {
        // The same layout is reused, so an already created popup, which holds the scrollView,
        // shows the new items without being rebuilt.
        if (mainLayout != null) {
            mainLayout.removeAllViews();
        } else {
            mainLayout = new LinearLayout(getContext());
        }
        if (scrollView == null) {
            scrollView = new ScrollView(getContext());
            scrollView.addView(mainLayout);
        }
        // A null or empty call disables the popup and hides it if it is showing.
        if (texts == null || texts.length < 1) {
            isShowPop = false;
            if (popDown != null)
                popDown.dismiss();
            return;
        }
        isShowPop = true;
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundResource(R.drawable.btn_menu_item);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        itemParams.height = Math.dip2px(getContext(), 40f);

        ButtonClickListener buttonClickListener = new ButtonClickListener();
        for (int i = 0; i < texts.length; i++) {
            Button button = new EButton(getContext());
            // The id is the item's index, and ButtonClickListener passes it on as the id argument.
            button.setId(i);
            button.setLayoutParams(itemParams);
            button.setText(texts[i]);
            button.setBackgroundColor(0);
            button.setOnClickListener(buttonClickListener);
            button.setTextSize(15);
            mainLayout.addView(button);
            // Dividers go only between items, so 3 texts give 5 children.
            if (i != texts.length - 1) {
                mainLayout.addView(getDividingLine());
            }
        }

        LogUtil.i("", "mainLayout.getChildCount()=" + mainLayout.getChildCount());
        mainLayout.invalidate();

    }


    @SuppressWarnings("deprecation")
    private void initPopupWindow(View v) {
        int padding = Math.dip2px(getContext(), 4);
        // The height is taken as dp. A bottom of 100 with a height of 50 gives 100dp, while a
        // bottom of 300 gives 300dp.
        int height = v.getBottom() < 140 ? v.getHeight() * 2 : v.getBottom();
        popDown = new PopupWindow(scrollView, v.getWidth() + 2 * padding,
                Math.dip2px(getContext(), height), true);
        popDown.setFocusable(true);
        popDown.setOutsideTouchable(true);
        // A background drawable is set so that the outside-touch and focus settings can dismiss
        // the popup.
        popDown.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));

        popDown.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This runs on every dismissal path, which undoes the selected state set when the
                // popup was shown.
                MenuButton.this.setSelected(false);
            }
        });

    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int id);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public LinearLayout getMenuParent() {
        // Null until setData is first called.
        return mainLayout;
    }

    private class ButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The popup closes before the callback runs.
            if (popDown != null && popDown.isShowing()) {
                popDown.dismiss();
            }
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, v.getId());
            }
        }

    }

    private View getDividingLine() {
        View v = new View(getContext());
        // A 1px gray line, inset 10dp on both sides.
        int margin = Math.dip2px(getContext(), 10f);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        itemParams.setMargins(margin, 0, margin, 0);
        v.setLayoutParams(itemParams);
        v.setBackgroundColor(Color.GRAY);
        return v;
    }

}
