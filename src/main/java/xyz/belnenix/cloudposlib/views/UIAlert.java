/*
 * Builds a rounded white dialog entirely in code. Builder stores the texts, the listeners and the
 * cancel flag. create() then lays out an optional title, the message and a row with the negative
 * button before the positive one, each taking an equal share of the width. The window background
 * is made transparent, so the rounded background drawn by the layout shows at the corners.
 */
package xyz.belnenix.cloudposlib.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirmation dialog with a title, a message and up to two buttons, built through Builder.
 * A button given no listener just dismisses the dialog.
 */
public class UIAlert extends Dialog {

    private UIAlert(Context context) {
        super(context);
        // Must come before setContentView in create(), since window features can't be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        /**
         * The back key cancels the dialog unless this is set to false.
         */
        private boolean cancelable = true;
        private String positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * A null text leaves this button out; an empty text still adds a blank button.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog and new views, so one Builder can create several dialogs.
         */
        public UIAlert create() {
            final UIAlert dialog = new UIAlert(context);
            int pad = dip(16);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(dip(6));
            root.setBackgroundDrawable(bg);
            // A null or empty title adds no title view; the message view is always added, even
            // with a null message.
            if (!TextUtils.isEmpty(title)) {
                TextView titleTV = new TextView(context);
                titleTV.setText(title);
                titleTV.setTextSize(18);
                titleTV.setTextColor(Color.BLACK);
                titleTV.setGravity(Gravity.CENTER);
                titleTV.setPadding(pad, pad, pad, 0);
                root.addView(titleTV);
            }
            TextView messageTV = new TextView(context);
            messageTV.setText(message);
            messageTV.setTextSize(16);
            messageTV.setTextColor(Color.DKGRAY);
            messageTV.setGravity(Gravity.CENTER);
            messageTV.setPadding(pad, pad, pad, pad);
            root.addView(messageTV);
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // The negative button is added first, so it sits on the left.
            if (negativeText != null) {
                buttons.addView(button(dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE));
            }
            if (positiveText != null) {
                buttons.addView(button(dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE));
            }
            root.addView(buttons);
            // The content is 280 dp wide; its height wraps to the views.
            dialog.setContentView(root, new ViewGroup.LayoutParams(dip(280), ViewGroup.LayoutParams.WRAP_CONTENT));
            // Transparent so that the window's own background doesn't show behind the rounded
            // corners.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(cancelable);
            return dialog;
        }

        private Button button(final UIAlert dialog, String text, final DialogInterface.OnClickListener listener, final int which) {
            Button button = new Button(context);
            button.setText(text);
            // Width 0 with weight 1 splits the row evenly between the buttons.
            button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A given listener replaces dismissal: the dialog stays open unless the
                    // listener dismisses it, and which is BUTTON_NEGATIVE or BUTTON_POSITIVE.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return button;
        }

        private int dip(float dp) {
            // Truncates to whole pixels.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }
    }
}
