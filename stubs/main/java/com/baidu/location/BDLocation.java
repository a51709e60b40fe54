// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), which cannot be had here.
package com.baidu.location;

/** One fix as LocationClient reports it; the address is null when none was asked for or found. */
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
