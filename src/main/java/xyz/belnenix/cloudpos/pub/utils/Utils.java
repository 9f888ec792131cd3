/*
 * Stateless static helpers: path and hex parsing, a coordinate shift, a password rule, a
 * current-week test, and Context-based access to the device ID, keyboard and bundled province
 * data.
 */
package xyz.belnenix.cloudpos.pub.utils;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import xyz.belnenix.cloudpos.pub.beans.ProvinceBean;
import xyz.belnenix.fwlib.util.AssetsUtil;

/**
 * 通用工具
 */
public class Utils {

    /**
     * 路径中最后一个"/"之后的文件名
     */
    public static String getFileName(String path) {
        // Without any "/", lastIndexOf returns -1 and the whole path comes back; a path ending in
        // "/" gives an empty string.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 火星坐标(GCJ-02)转百度坐标(BD-09)，返回"经度,纬度"
     */
    public static String bd_encrypt(double lng, double lat) {
        double xPi = Math.PI * 3000.0 / 180.0;
        // Converts to polar form, nudges radius and angle by small terms of the other coordinate,
        // then converts back to x,y and adds fixed offsets.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
        return (z * Math.cos(theta) + 0.0065) + "," + (z * Math.sin(theta) + 0.006);
    }

    /**
     * 省市数据(assets/areainfo)
     */
    public static List<ProvinceBean> getProvinces(Context context) {
        // The anonymous TypeToken subclass keeps the List<ProvinceBean> element type, which a
        // plain List.class would lose.
        return new Gson().fromJson(AssetsUtil.getText(context, "areainfo"),
                new TypeToken<List<ProvinceBean>>() {
                }.getType());
    }

    /**
     * 6-16位，须同时含数字与字母
     */
    public static boolean isConformPwd(String pwd) {
        // Lookaheads demand a digit and an ASCII letter, and only those, 6 to 16 long: "abc123"
        // passes, "abcdef" and "abc12" fail; null gives false.
        return pwd != null && pwd.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}$");
    }

    /**
     * 是否在本周内（周一为一周的第一天）
     */
    public static boolean isThisWeek(Date date) {
        Calendar start = Calendar.getInstance();
        // First day must be Monday before DAY_OF_WEEK is set, so a Sunday resolves back six days;
        // the window is [Monday 00:00, next Monday 00:00).
        start.setFirstDayOfWeek(Calendar.MONDAY);
        start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, 7);
        return !date.before(start.getTime()) && date.before(end.getTime());
    }

    /**
     * 十六进制字符串转字节数组
     */
    public static byte[] hex2byte(String hex) {
        // Two characters per byte; an odd final character is ignored and non-hex pairs throw
        // NumberFormatException. "0aff" gives {10, -1}.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }
}
