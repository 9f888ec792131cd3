// Stand-in for AMap search SDK's GeocodeQuery: an address and the city (name or code) it lies in;
// Android's Geocoder has no use for the city, so only the address is kept.
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	private final String locationName;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
	}

	public String getLocationName() {
		return locationName;
	}
}
