/*
 * Static factories for request parameters: buildSECParams returns a new SecurityRequestParams and
 * buildParams a new plain RequestParams. Each call makes a fresh object and overwrites the
 * matching static field with it.
 */
package xyz.belnenix.fwlib.http;

import android.content.Context;

import com.loopj.android.http.RequestParams;

public class ParamsBuilder {
	private static SecurityRequestParams requestParams_sec;
	private static RequestParams requestParams;

	private static String SECDATE_KEY = "_secdata";

	public static RequestParams buildSECParams(Context context) {
		requestParams_sec = new SecurityRequestParams();
		return requestParams_sec;
	}

	public static RequestParams buildParams() {
		requestParams = new RequestParams();
		return requestParams;
	}
}
