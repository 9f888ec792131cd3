// Stand-in for AMap search SDK's GeocodeSearch: hands the query on to android.location.Geocoder off
// the main thread and answers the listener on the main thread (code 0, or 1 when the lookup failed).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		geocoder = new Geocoder(context, Locale.CHINA);
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Each call starts its own thread and asks the device's Geocoder for at most 10 matches.
	 * Nothing reaches AMap's web service, which the real class queries.
	 */
	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		new Thread() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= 33) {
					geocoder.getFromLocationName(query.getLocationName(), 10, new Geocoder.GeocodeListener() {
						@Override
						public void onGeocode(List<Address> addresses) {
							answer(addresses);
						}

						@Override
						public void onError(String message) {
							answer(null);
						}
					});
				} else {
					List<Address> addresses = null;
					try {
						addresses = geocoder.getFromLocationName(query.getLocationName(), 10);
					} catch (Exception e) {
						// answered below as a failed lookup
					}
					answer(addresses);
				}
			}
		}.start();
	}

	private void answer(List<Address> addresses) {
		final GeocodeResult result;
		final int code;
		if (addresses == null) {
			result = null;
			code = 1;
		} else {
			List<GeocodeAddress> list = new ArrayList<>();
			for (Address a : addresses) {
				if (a.hasLatitude() && a.hasLongitude()) {
					list.add(new GeocodeAddress(new LatLonPoint(a.getLatitude(), a.getLongitude())));
				}
			}
			result = new GeocodeResult(list);
			code = 0;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGeocodeSearched(result, code);
				}
			}
		});
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
