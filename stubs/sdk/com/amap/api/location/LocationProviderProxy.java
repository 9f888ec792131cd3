// Stand-in for AMap location SDK 1.x's LocationProviderProxy: provider names.
package com.amap.api.location;

public class LocationProviderProxy {
	/** AMap's network location; this stand-in answers it from Android's network provider. */
	public static final String AMapNetwork = "lbs";
}
