package com.baidu.nplatform.comapi.basestruct;

import java.util.Locale;

/**
 * Stand-in for the navigation SDK's map point: a longitude and a latitude in millionths of a
 * degree.
 */
public class GeoPoint {
	private final int mLongitudeE6;
	private final int mLatitudeE6;

	public GeoPoint(int longitudeE6, int latitudeE6) {
		mLongitudeE6 = longitudeE6;
		mLatitudeE6 = latitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	/** "longitude,latitude" in degrees. */
	@Override
	public String toString() {
		return String.format(Locale.US, "%.6f,%.6f", mLongitudeE6 / 1e6, mLatitudeE6 / 1e6);
	}
}
