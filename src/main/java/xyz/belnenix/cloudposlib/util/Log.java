/*
 * Forwards to android.util.Log, turning a null message into the text "null" because the platform
 * logger rejects null messages.
 */
package xyz.belnenix.cloudposlib.util;

/**
 * 日志，允许空消息
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
