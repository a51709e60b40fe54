package com.baidu.navisdk.model;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the navigation SDK's route plan node: a point of the route and where it came from
 * (its source; 4 is a point picked on the map).
 */
public class RoutePlanNode {
	private final GeoPoint mGeoPoint;
	private int mFrom;

	public RoutePlanNode(GeoPoint geoPoint, int from) {
		mGeoPoint = geoPoint;
		mFrom = from;
	}

	public GeoPoint getGeoPoint() {
		return mGeoPoint;
	}

	public int getFrom() {
		return mFrom;
	}

	public void setFrom(int from) {
		mFrom = from;
	}
}
