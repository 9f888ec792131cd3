/*
 * Shows short toasts; showErrot logs the raw result that failed to parse, then shows a fixed retry
 * message.
 */
package xyz.belnenix.cloudposlib.views;

import android.content.Context;
import android.widget.Toast;

import xyz.belnenix.cloudposlib.util.Log;

/**
 * 提示
 */
public class EToast {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 数据解析失败
     */
    public static void showErrot(Context context, String result) {
        Log.e("EToast", "数据解析失败: " + result);
        show(context, "数据异常，请稍后重试！");
    }
}
