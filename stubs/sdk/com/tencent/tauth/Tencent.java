// Stand-in for the Tencent QQ SDK's Tencent client: no QQ here, shares go nowhere.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Does nothing and never calls the listener, unlike the QQ SDK, which hands the share to QQ.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
	}
}
