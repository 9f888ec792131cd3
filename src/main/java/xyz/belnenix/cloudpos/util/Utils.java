/*
 * Extends the pub helpers so their static methods are callable through this name, and adds text
 * colouring.
 */
package xyz.belnenix.cloudpos.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * 通用工具；isThisWeek 等沿用 pub.utils.Utils
 */
public class Utils extends xyz.belnenix.cloudpos.pub.utils.Utils {

    /**
     * 将 text 中 [start, end) 的文字设为 color 显示
     */
    public static void textSpan(TextView tv, String text, int start, int end, int color) {
        SpannableString ss = new SpannableString(text);
        // start and end must lie within text, or setSpan throws; EXCLUSIVE_EXCLUSIVE keeps the
        // span from growing on inserts at its edges.
        ss.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
    }
}
