package xyz.belnenix.cloudpos.pub.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same indicator, under the name the pub screens use.
 */
public class CirclePageIndicator extends xyz.belnenix.cloudpos.views.CirclePageIndicator {

    /**
     * This adds no behaviour; both constructors pass straight to the parent indicator.
     */
    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
