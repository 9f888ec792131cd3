/*
 * Applies a font from the app's assets to a TextView, caching it in a static field so the file is
 * read once for all instances of this class.
 */
package xyz.belnenix.cloudposlib.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class OrderDetailsTextView extends TextView {

    private static Typeface typeFace;

    public OrderDetailsTextView(Context context) {
        super(context);
        initView(context);
    }

    public OrderDetailsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OrderDetailsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        try {
            if (typeFace == null) {
                typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/fzxh.ttf");
            }
            setTypeface(typeFace);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
