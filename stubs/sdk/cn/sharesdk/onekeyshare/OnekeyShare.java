// Stand-in for ShareSDK's OnekeyShare panel: there is no sharing platform here.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
	public void setText(String text) {
	}

	public void show(Context context) {
	}
}
