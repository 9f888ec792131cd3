// Stand-in for AMap location SDK 1.x's AMapLocation: an Android Location plus the city found for it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final String city;
	private final String cityCode;
	private final AMapException exception;

	public AMapLocation(Location location, String city, String cityCode, AMapException exception) {
		super(location);
		this.city = city;
		this.cityCode = cityCode;
		this.exception = exception;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public AMapException getAMapException() {
		return exception;
	}
}
