/*
 * Sets a bundled asset font on an EditText, cached statically after the first successful load and
 * reused by every later instance.
 */
package xyz.belnenix.cloudposlib.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class UIEditText extends EditText {

    private static Typeface typeFace;

    public UIEditText(Context context) {
        super(context);
        initView(context);
    }

    public UIEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UIEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        try {
            if (typeFace == null) {
                // Assets are read through getContext(), which returns the constructor's context;
                // if loading throws, the cache stays null and this field keeps its default
                // typeface.
                typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/fzxh.ttf");
            }
            setTypeface(typeFace);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
