/*
 * Reads and writes the saved login username and password and the push channel and user IDs. They
 * are kept in the app's key/value settings store through the DataSetting singleton. Each getter
 * and setter pair shares one key constant, and every getter passes an empty string as the fallback
 * for a value never stored.
 */
package xyz.belnenix.cloudposlib.util;

import android.content.Context;

import xyz.belnenix.cloudposlib.db.DataSetting;

/**
 * 登录账号与推送绑定信息
 */
public class SPUtil {
    /**
     * These strings are the stored keys, so renaming one loses any value already saved under the
     * old key.
     */
    private static final String KEY_USERNAME = "sp_username";
    private static final String KEY_PASSWORD = "sp_password";
    private static final String KEY_CHANNEL_ID = "sp_channel_id";
    private static final String KEY_USER_ID = "sp_user_id";

    public static String getUsername(Context context) {
        return DataSetting.getInstance(context).getValue(KEY_USERNAME, "");
    }

    public static void setUsername(Context context, String username) {
        DataSetting.getInstance(context).setValue(KEY_USERNAME, username);
    }

    public static String getPassword(Context context) {
        return DataSetting.getInstance(context).getValue(KEY_PASSWORD, "");
    }

    public static void setPassword(Context context, String password) {
        DataSetting.getInstance(context).setValue(KEY_PASSWORD, password);
    }

    public static String getChannelId(Context context) {
        return DataSetting.getInstance(context).getValue(KEY_CHANNEL_ID, "");
    }

    public static void setChannelId(Context context, String channelId) {
        DataSetting.getInstance(context).setValue(KEY_CHANNEL_ID, channelId);
    }

    public static String getUserId(Context context) {
        return DataSetting.getInstance(context).getValue(KEY_USER_ID, "");
    }

    public static void setUserId(Context context, String userId) {
        DataSetting.getInstance(context).setValue(KEY_USER_ID, userId);
    }
}
