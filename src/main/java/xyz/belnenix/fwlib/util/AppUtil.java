/*
 * Static helpers read package and system details of the running app; a lookup that fails with
 * NameNotFoundException returns a neutral value instead of throwing: an empty name, code 0 or
 * false.
 */
package xyz.belnenix.fwlib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * 应用与设备信息
 */
public class AppUtil {
    /** 设备类型(安卓:2) */
    public static final int APP_TYPE = 2;

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 设备标识
     */
    public static String getIMEI(Context context) {
        // Returns the ANDROID_ID setting, or an empty string when the platform gives none.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The platform API level as text, for example "28".
     */
    public static String getSDKCode() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * The exception is the answer here: getPackageInfo throws for a package that is not installed,
     * which returns false.
     */
    public static boolean isInstall(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getPkgName(Context context) {
        return context.getPackageName();
    }
}
