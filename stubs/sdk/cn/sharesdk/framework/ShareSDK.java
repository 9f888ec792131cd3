// Stand-in for ShareSDK's ShareSDK entry class: there is no sharing platform here.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Does nothing here, unlike ShareSDK's initSDK, which sets up the SDK.
	 */
	public static void initSDK(Context context) {
	}
}
