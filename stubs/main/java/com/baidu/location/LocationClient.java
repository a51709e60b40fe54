// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which cannot be had
// here. A device stand-in: it reports the fix that Android's LocationManager holds, with the
// address Android's Geocoder gives for it; it does no positioning of its own.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * After start, and on each requestLocation while started, reports once on the main looper the
 * newest last-known fix of the LocationManager to the listeners registered by then. No fix, no
 * report; stop cancels a report not yet made.
 */
public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private boolean needAddress;
	private boolean started;
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = lastFix();
			if (location != null) {
				for (BDLocationListener listener : new ArrayList<>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		needAddress = option.needAddress;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void requestLocation() {
		if (started) {
			handler.removeCallbacks(report);
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private BDLocation lastFix() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String provider : manager.getAllProviders()) {
			Location fix = manager.getLastKnownLocation(provider);
			if (fix != null && (last == null || fix.getTime() > last.getTime())) {
				last = fix;
			}
		}
		return last == null ? null : new BDLocation(last.getLatitude(), last.getLongitude(), needAddress ? address(last) : null);
	}

	private String address(Location fix) {
		try {
			List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			return found == null || found.isEmpty() ? null : found.get(0).getAddressLine(0);
		} catch (IOException e) {
			return null;
		}
	}
}
