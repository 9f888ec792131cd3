/*
 * Log calls do nothing until init receives a config that turns them on; init also replaces the tag
 * used by the one-argument i, while the other methods log under the tag passed in.
 */
package xyz.belnenix.fwlib.log;

import android.util.Log;

/**
 * 运行时日志，按LogConfig开关
 */
public class LogUtil {
    private static String tag = "FWLib";
    private static boolean isShowLog = false;

    public static void init(LogConfig config) {
        tag = config.logTag;
        isShowLog = config.isShowLog;
    }

    public static void d(String tag, String msg) {
        if (isShowLog) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isShowLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isShowLog) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
