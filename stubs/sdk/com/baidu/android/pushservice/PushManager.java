// Stand-in for the Baidu push SDK's PushManager: binding makes this device's ids (kept in prefs)
// and delivers the bind result to the app's PushMessageReceiver as a broadcast.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Random;

/**
 * Binding never contacts Baidu's servers here: ids come from prefs, the Android ID or random
 * numbers, and a successful bind is broadcast at once.
 */
public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences sp = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
		String userId = sp.getString("user_id", null);
		String channelId = sp.getString("channel_id", null);
		if (userId == null || channelId == null) {
			Random random = new Random();
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			userId = TextUtils.isEmpty(androidId) ? Long.toString(random.nextLong() & Long.MAX_VALUE) : androidId;
			channelId = Long.toString(random.nextLong() & Long.MAX_VALUE);
			sp.edit().putString("user_id", userId).putString("channel_id", channelId).apply();
		}
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_APP_ID, Integer.toString(apiKey.hashCode() & Integer.MAX_VALUE));
		intent.putExtra(PushConstants.EXTRA_USER_ID, userId);
		intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, Long.toString(System.currentTimeMillis()));
		context.sendBroadcast(intent);
	}
}
