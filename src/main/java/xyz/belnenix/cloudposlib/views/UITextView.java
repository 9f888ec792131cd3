/*
 * Sets a bundled asset font on a TextView, keeping it in a static field so later instances skip
 * reloading the file.
 */
package xyz.belnenix.cloudposlib.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class UITextView extends TextView {

    private static Typeface typeFace;

    public UITextView(Context context) {
        super(context);
        initView(context);
    }

    public UITextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UITextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        try {
            if (typeFace == null) {
                // The static reference lives as long as the class stays loaded; a failed load
                // prints the error, keeps the default typeface and leaves the next instance to
                // retry.
                typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/fzxh.ttf");
            }
            this.setTypeface(typeFace);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
