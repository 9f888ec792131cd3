package xyz.belnenix.cloudpos.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Wheel picker view; only its type is referenced (by the wheel listener interfaces), so it has no
 * behaviour of its own.
 */
public class WheelView extends View {

    /**
     * Only the layout-inflation constructor exists, so creating it from code needs an
     * AttributeSet.
     */
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
