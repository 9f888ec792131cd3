/*
 * Formats dates with a new SimpleDateFormat per call, using the default locale and time zone.
 */
package xyz.belnenix.cloudpos.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 格式化为 yyyy-MM-dd
     */
    public static String formatDataNew(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 毫秒时间戳转 yyyy-MM-dd HH:mm:ss
     */
    public static String getDateTimeByMillisecond(String millisecond) {
        // The text must be a decimal long; anything else throws NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(millisecond)));
    }
}
