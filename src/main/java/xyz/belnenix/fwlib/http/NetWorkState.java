/*
 * Maps the active network reported by ConnectivityManager to one of three int constants. It
 * returns TYPE_WIFI or TYPE_MOBILE, and TYPE_NULL when there is no active network or the active
 * one is of any other type.
 */
package xyz.belnenix.fwlib.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkState {
	public static final int TYPE_NULL = 0;
	public static final int TYPE_MOBILE = 1;
	public static final int TYPE_WIFI = 2;

	// 网络连接状态
	public static int getNetworkType(Context context) {
		// Starting at TYPE_NULL means every unmatched network type falls through to it.
		int netWorkType = TYPE_NULL;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = manager.getActiveNetworkInfo();
		if (ni != null) {
			int netType = ni.getType();
			if (netType == ConnectivityManager.TYPE_WIFI) {
				netWorkType = TYPE_WIFI;
			} else if (netType == ConnectivityManager.TYPE_MOBILE) {
				netWorkType = TYPE_MOBILE;
			}
		}
		return netWorkType;
	}
}
