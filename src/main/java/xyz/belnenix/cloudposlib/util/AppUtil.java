/*
 * Adds the screen width in pixels, from the current display metrics, to the fwlib AppUtil.
 */
package xyz.belnenix.cloudposlib.util;

import android.content.Context;

/**
 * 应用与设备信息
 */
public class AppUtil extends xyz.belnenix.fwlib.util.AppUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
