package xyz.belnenix.cloudposlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button; used both from layouts and from code.
 */
public class EButton extends Button {

    /**
     * All three standard constructors are kept so layouts and code can both create it.
     */
    public EButton(Context context) {
        super(context);
    }

    public EButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
