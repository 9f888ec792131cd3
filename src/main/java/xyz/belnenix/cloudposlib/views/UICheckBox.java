/*
 * Gives a CheckBox the same asset font as the other custom widgets, loading it once into this
 * class's own static field.
 */
package xyz.belnenix.cloudposlib.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class UICheckBox extends CheckBox {

    private static Typeface typeFace;

    public UICheckBox(Context context) {
        super(context);
        initView(context);
    }

    public UICheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UICheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        try {
            // Each widget class holds its own cache, so the font file is read once per class; a
            // failure is printed and retried by the next instance.
            if (typeFace == null) {
                typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/fzxh.ttf");
            }
            setTypeface(typeFace);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
