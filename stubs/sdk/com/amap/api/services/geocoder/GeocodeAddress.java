// Stand-in for AMap search SDK's GeocodeAddress: one match of a geocode query.
package com.amap.api.services.geocoder;

public class GeocodeAddress {
	private final LatLonPoint latLonPoint;

	public GeocodeAddress(LatLonPoint latLonPoint) {
		this.latLonPoint = latLonPoint;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}
}
