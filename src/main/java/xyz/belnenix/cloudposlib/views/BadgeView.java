/*
 * Builds a small rounded label and inserts it over another view at run time. The constructor
 * styles the label, then applyTo puts a FrameLayout holding the target and the badge in the
 * target's place in its parent. applyPosition pins the badge to a corner, the centre or the right
 * edge of that frame with gravity and margins. Position and margins live in fields, and each
 * setter rebuilds the layout params from them.
 */
package xyz.belnenix.cloudposlib.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count badge drawn over a target view. The target is wrapped in a FrameLayout that takes its
 * place in the parent, and the badge sits in a corner of that frame. Hidden until show().
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;
    /** Right edge, centred vertically. */
    public static final int POSITION_CENTER_RIGHT = 6;

    /**
     * Any value other than the five handled cases, including POSITION_TOP_RIGHT itself, falls to
     * the top-right default.
     */
    private int badgePosition = POSITION_TOP_RIGHT;
    private int badgeMarginH;
    private int badgeMarginV;

    public BadgeView(Context context, View target) {
        super(context);
        // Both margins start at 5 dp, converted to whole pixels by dip.
        badgeMarginH = badgeMarginV = dip(5);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setPadding(dip(5), 0, dip(5), 0);
        float r = dip(8);
        // Eight equal radii round all four corners; the null inner rectangle and radii make the
        // shape a solid fill.
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(new float[]{r, r, r, r, r, r, r, r}, null, null));
        background.getPaint().setColor(Color.parseColor("#CCFF0000"));
        setBackgroundDrawable(background);
        // With a null target the badge is only styled and stays visible; the caller must add it to
        // a layout.
        if (target != null) {
            applyTo(target);
        }
    }

    private void applyTo(View target) {
        ViewParent parent = target.getParent();
        // A target that is not in a ViewGroup leaves the badge unattached and not hidden.
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        // The slot is read before removal, so the container takes the target's index and its
        // layout params.
        int index = group.indexOfChild(target);
        FrameLayout container = new FrameLayout(getContext());
        // Removed first, because a view that still has a parent cannot be added to the container.
        group.removeView(target);
        group.addView(container, index, lp);
        container.addView(target);
        // Added after the target, so the badge is drawn on top of it.
        container.addView(this);
        setVisibility(View.GONE);
        applyPosition();
        group.invalidate();
    }

    private void applyPosition() {
        // Fresh params each time, so margins from an earlier position don't carry over.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
                break;
            case POSITION_CENTER:
                // The centre position ignores both margins.
                lp.gravity = Gravity.CENTER;
                break;
            case POSITION_CENTER_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                // The top margin still applies under CENTER_VERTICAL: FrameLayout adds it to the
                // centred offset, so the badge sits that many pixels below centre.
                lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
                break;
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
                break;
        }
        setLayoutParams(lp);
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
        applyPosition();
    }

    /** Margins in pixels from the chosen corner. */
    public void setBadgeMargin(int horizontal, int vertical) {
        badgeMarginH = horizontal;
        badgeMarginV = vertical;
        applyPosition();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private int dip(float dp) {
        // The cast truncates: 5 dp at density 1.5 is 7.5, giving 7 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
