/*
 * Draws a progress bar as three parts along one line: the reached segment, the percentage label
 * just after it, and the unreached segment from after the label to the right edge. setMax and
 * setProgress store their values and redraw. onMeasure sizes the height to fit whichever is
 * taller, the label or the bar.
 */
package xyz.belnenix.cloudposlib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Horizontal progress bar with the percentage drawn at the end of the reached part.
 */
public class UINumberProgressBar extends View {

    private long max = 100;
    private long progress;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight, textOffset;

    public UINumberProgressBar(Context context) {
        this(context, null);
    }

    public UINumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UINumberProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        barHeight = dip(2);
        textOffset = dip(3);
        reachedPaint.setColor(Color.rgb(66, 145, 241));
        unreachedPaint.setColor(Color.rgb(204, 204, 204));
        textPaint.setColor(Color.rgb(66, 145, 241));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    public void setMax(long max) {
        // Non-positive values are ignored, so max stays above zero and the divisions in onDraw
        // never divide by zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public long getMax() {
        return max;
    }

    public void setProgress(long progress) {
        // Clamped into 0..max: with max 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the taller of the label's line height and the bar, plus vertical padding;
        // resolveSize keeps it within an AT_MOST limit or replaces it with an EXACTLY size.
        int height = (int) (Math.max(textPaint.descent() - textPaint.ascent(), barHeight)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer percentage, rounded down: progress 37 of max 150 gives 3700 / 150 = 24, so
        // "24%".
        String text = (progress * 100 / max) + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        // The track leaves room for the label and its two gaps, so at full progress the label ends
        // at the right padding; it is recomputed each draw because the label's width changes with
        // its text.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * textOffset;
        float centerY = getHeight() / 2f;
        float reachedEnd = left + width * progress / max;
        // At zero progress no reached segment is drawn, and the label starts one gap from the
        // left.
        if (reachedEnd > left) {
            canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
        }
        float textStart = reachedEnd + textOffset;
        // Subtracting half of descent + ascent centres the text's glyph box on the bar's centre
        // line.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        float right = getWidth() - getPaddingRight();
        // At full progress the label ends exactly at the right edge, so no unreached segment is
        // drawn.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, right, centerY + barHeight / 2, unreachedPaint);
        }
    }

    private float dip(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
