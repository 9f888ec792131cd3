package xyz.belnenix.cloudpos.pub.utils;

import android.app.Activity;

/**
 * App通用方法的工具类
 */
public class AppUtils {

    // 分享app
    public static void shareApp(final Activity activity) {


    }


}
