/*
 * Builds a bottom-anchored dialog in code: builder creates the layout and the Dialog, each
 * addSheetItem appends a coloured row, and show displays it. builder must run first, since
 * addSheetItem and show use the sheetLayout and dialog it creates; calls chain by returning this.
 */
package xyz.belnenix.cloudpos.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of choices sliding up from the bottom of the screen, with a cancel button below them.
 * Items are numbered from 1 in the order they were added.
 */
public class ActionSheetDialog {

    /**
     * Each constant carries a colour string that addSheetItem parses with Color.parseColor.
     */
    public enum SheetItemColor {
        Blue("#037BFF");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout sheetLayout;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dip(8);
        root.setPadding(pad, pad, pad, pad);
        sheetLayout = new LinearLayout(context);
        sheetLayout.setOrientation(LinearLayout.VERTICAL);
        // Choices sit on one rounded white panel; cancel gets its own, separated by the top
        // margin.
        sheetLayout.setBackgroundDrawable(rounded());
        root.addView(sheetLayout);
        TextView cancel = item("取消", Color.BLACK);
        cancel.setBackgroundDrawable(rounded());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad;
        cancel.setLayoutParams(lp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without calling any item listener.
                dialog.dismiss();
            }
        });
        root.addView(cancel);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // A transparent window background lets the rounded panels and padding show instead of the
        // dialog's default frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        // Full-width, content-high window pinned to the bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The index is fixed at add time: with two rows already present, the new row reports 3.
        final int which = sheetLayout.getChildCount() + 1;
        // A null colour falls back to the Blue constant.
        TextView tv = item(text, Color.parseColor((color == null ? SheetItemColor.Blue : color).color));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(which);
                }
                // The listener runs before the dialog closes; a null listener only closes it.
                dialog.dismiss();
            }
        });
        sheetLayout.addView(tv);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView item(String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(18);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        // At least 45 dip tall, so short labels still give a touchable row.
        tv.setMinHeight(dip(45));
        return tv;
    }

    private GradientDrawable rounded() {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dip(8));
        return bg;
    }

    private int dip(float dp) {
        // Converts using display density and truncates toward zero: at density 2.0, dip(8) is 16
        // and dip(45) is 90; at 1.5, dip(45) is 67.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
