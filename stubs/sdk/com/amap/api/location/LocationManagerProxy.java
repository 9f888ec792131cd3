// Stand-in for AMap location SDK 1.x's LocationManagerProxy: fixes come from Android's own
// LocationManager (last known, then updates from the network or gps provider) and the city from
// android.location.Geocoder; listeners are answered on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationManagerProxy {
	private final Context context;
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Request> requests = new HashMap<>();
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context.getApplicationContext());
	}

	/** A negative minTime asks for one fix only. */
	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		removeUpdates(listener);
		final Request request = new Request(listener,
				LocationProviderProxy.AMapNetwork.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider,
				minTime, minDistance);
		requests.put(listener, request);
		// Started from the main loop so a setGpsEnable right after this call is taken into account.
		handler.post(new Runnable() {
			@Override
			public void run() {
				request.begin();
			}
		});
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void removeUpdates(AMapLocationListener listener) {
		Request request = requests.remove(listener);
		if (request != null) {
			manager.removeUpdates(request);
		}
	}

	public void destory() {
		for (AMapLocationListener listener : new ArrayList<>(requests.keySet())) {
			removeUpdates(listener);
		}
	}

	private class Request implements LocationListener {
		private final AMapLocationListener listener;
		private final String provider;
		private final long minTime;
		private final float minDistance;
		private boolean fixed;

		Request(AMapLocationListener listener, String provider, long minTime, float minDistance) {
			this.listener = listener;
			this.provider = provider;
			this.minTime = minTime;
			this.minDistance = minDistance;
		}

		void begin() {
			if (requests.get(listener) != this) {
				return;
			}
			List<String> providers = new ArrayList<>();
			providers.add(provider);
			if (gpsEnable && !LocationManager.GPS_PROVIDER.equals(provider)) {
				providers.add(LocationManager.GPS_PROVIDER);
			}
			boolean started = false;
			Location last = null;
			for (String p : providers) {
				try {
					manager.requestLocationUpdates(p, Math.max(minTime, 0), minDistance, this, Looper.getMainLooper());
					started = true;
					Location l = manager.getLastKnownLocation(p);
					if (l != null && (last == null || l.getTime() > last.getTime())) {
						last = l;
					}
				} catch (IllegalArgumentException | SecurityException e) {
					// that provider is missing or not allowed
				}
			}
			if (last != null) {
				onLocationChanged(last);
			} else if (!started) {
				deliver(new AMapLocation(new Location(provider), null, null,
						new AMapException(AMapException.ERROR_NO_LOCATION, "定位失败")));
			}
		}

		@Override
		public void onLocationChanged(final Location location) {
			if (fixed) {
				return;
			}
			if (minTime < 0) {
				fixed = true;
				manager.removeUpdates(this);
			}
			new Thread() {
				@Override
				public void run() {
					Address address = null;
					try {
						List<Address> list = new Geocoder(context, Locale.CHINA)
								.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						if (list != null && !list.isEmpty()) {
							address = list.get(0);
						}
					} catch (Exception e) {
						// no address service: answered below as a failed fix
					}
					deliver(toAMapLocation(location, address));
				}
			}.start();
		}

		private void deliver(final AMapLocation location) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (requests.get(listener) != Request.this) {
						return;
					}
					if (minTime < 0) {
						requests.remove(listener);
					}
					listener.onLocationChanged(location);
				}
			});
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	/** AMap answers a fix with its address; without a city the fix counts as failed. */
	private static AMapLocation toAMapLocation(Location location, Address address) {
		String city = null;
		if (address != null) {
			city = !TextUtils.isEmpty(address.getLocality()) ? address.getLocality() : address.getSubAdminArea();
		}
		if (TextUtils.isEmpty(city)) {
			return new AMapLocation(location, null, null,
					new AMapException(AMapException.ERROR_NO_ADDRESS, "无法获取地址"));
		}
		// AMap's city code is the telephone area code, which Android's Address does not carry;
		// "-1" (unknown) unless the geocoder gives it as the "citycode" extra.
		Bundle extras = address.getExtras();
		String cityCode = extras != null ? extras.getString("citycode") : null;
		return new AMapLocation(location, city, TextUtils.isEmpty(cityCode) ? "-1" : cityCode,
				new AMapException(0, "success"));
	}
}
