/*
 * A Button that acts as a small drop-up menu with two choices. The first click lazily builds a
 * popup as wide as the button, containing two item buttons with ids 0 and 1 separated by a grey
 * line. Later clicks toggle the popup. The button is marked selected while the popup is open, and
 * the popup's dismiss listener clears that state. Picking an item closes the popup and then passes
 * the item view and its id to the OnItemClickListener. Math here is the library's own utility
 * class, not java.lang.Math.
 */
package xyz.belnenix.cloudpos.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.util.Math;
import xyz.belnenix.cloudposlib.views.EButton;

public class UpperOrlowerMenu extends Button {
    private static Typeface typeFace;
    private PWindow popDown;
    private OnItemClickListener onItemClickListener;
    public interface OnItemClickListener{
        void onItemClick(View v, int id);
    }

    public UpperOrlowerMenu(Context context) {
        super(context);
        initView(context);
    }

    public UpperOrlowerMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UpperOrlowerMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setListener();
    }
    private void setListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on first click because it needs the button's measured width,
                // which is not known at construction time.
                if (popDown == null){
                    initPopupWindow(v);
                }
                if (! popDown.isShowing()){
                    v.setSelected(true);
                    // The x offset is minus half the width, which cancels the centring in
                    // showAsPullUp. For a button at x 100 and 200 px wide, the centre is 200 and
                    // the popup's left edge lands at 100, matching the button. The top edge sits
                    // the pixel value of dip2px(71) above the button's top.
                    popDown.showAsPullUp(v,0 - getWidth() / 2,
                            0 - Math.dip2px(getContext(),71));
                }else{
                    popDown.dismiss();
                }
            }
        });
    }

    private void initPopupWindow(View v) {
        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundResource(R.drawable.item_p_blue_bg);

        // One params object is shared by both item buttons, giving each full width and a height of
        // dip2px(45).
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = Math.dip2px(getContext(), 45);

        ButtonClickListener buttonClickListener = new ButtonClickListener();

        Button button = getItemButton(0, "上架");
        button.setOnClickListener(buttonClickListener);
        button.setLayoutParams(layoutParams);
        mainLayout.addView(button);
        mainLayout.addView(getDividingLine());

        button = getItemButton(1, "下架");
        button.setLayoutParams(layoutParams);
        button.setOnClickListener(buttonClickListener);
        mainLayout.addView(button);

        // Height -2 equals WRAP_CONTENT, so the popup grows to fit both items and the divider.
        popDown = new PWindow(mainLayout, v.getWidth(), -2);
        popDown.setFocusable(true);
        popDown.setOutsideTouchable(true);
        // A non-null background is set, though it has no bitmap, so that outside touches can
        // dismiss the popup while nothing is drawn.
        popDown.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
        popDown.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the selected state set when the popup was shown, whether it closed by
                // toggle, outside touch or item choice.
                setSelected(false);
            }
        });
    }

    private Button getItemButton(int id, String title) {
        Button button;
        button = new EButton(getContext());
        // These plain ids 0 and 1 are what the item listener receives, so callers tell the two
        // choices apart by them.
        button.setId(id);
        button.setText(title);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextSize(15.0f);
        return button;
    }

    private View getDividingLine() {
        View v = new View(getContext());
        int margins = Math.dip2px(getContext(), 10);
        // A 1 px grey line, inset by dip2px(10) on both sides.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(margins, 0, margins, 0);
        v.setLayoutParams(params);
        v.setBackgroundColor(Color.GRAY);
        return v;
    }
    public void setOnItemClickListener(OnItemClickListener l) {
        this.onItemClickListener = l;
    }
    private class PWindow extends PopupWindow {
        public PWindow(View contentView, int width, int height) {
            super(contentView, width, height, true);
        }

        /**
         * Shows the popup with its top-left corner at the anchor's horizontal centre and top edge
         * on screen, each shifted by the given offsets.
         */
        public void showAsPullUp(View anchor, int xoff, int yoff) {
            int [] location = new int[2];
            int [] anchorCenter = new int[2];
            anchor.getLocationOnScreen(location);
            anchorCenter[0] = location[0] + anchor.getWidth() / 2;
            anchorCenter[1] = location[1];
            // TOP|LEFT gravity makes the x and y values place the popup's top-left corner.
            super.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, anchorCenter[0] + xoff, anchorCenter[1] + yoff);
        }
    };
    private class ButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The popup is dismissed first, so the selected state is cleared before the caller
            // reacts to the choice.
            if (popDown != null && popDown.isShowing()) {
                popDown.dismiss();
            }
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v,v.getId());
            }
        }
    }
}
