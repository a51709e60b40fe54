package com.baidu.navisdk.comapi.mapcontrol;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the navigation SDK's map controller: the one full-screen map, whose observers get
 * the map engine's events (what 2, arg1 514: a tap, arg2 its MotionEvent), and its screen-to-geo
 * projection (spherical Mercator) from the map's centre and zoom level. The map engine's drawing
 * is not here.
 */
public class BNMapController extends BNSubject {
	private static final double EARTH_RADIUS = 6378137;
	private static final BNMapController sInstance = new BNMapController();

	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mLevel = 18;

	public static BNMapController getInstance() {
		return sInstance;
	}

	/** The map engine's controller, which this one stand-in also is. */
	public BNMapController getMapController() {
		return this;
	}

	/**
	 * Centres the map on a point at a zoom level: at level 18 one screen pixel is one Mercator
	 * metre, and each level less doubles that.
	 */
	public void setMapStatus(GeoPoint center, int level) {
		mCenter = center;
		mLevel = level;
	}

	/** The geo point shown at a screen position; the screen's middle shows the centre. */
	public GeoPoint getGeoPosByScreenPos(int x, int y) {
		DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
		double metresPerPixel = Math.pow(2, 18 - mLevel);
		double lat = Math.toRadians(mCenter.getLatitudeE6() / 1e6);
		double mx = Math.toRadians(mCenter.getLongitudeE6() / 1e6) * EARTH_RADIUS
				+ (x - screen.widthPixels / 2.0) * metresPerPixel;
		double my = Math.log(Math.tan(Math.PI / 4 + lat / 2)) * EARTH_RADIUS
				- (y - screen.heightPixels / 2.0) * metresPerPixel;
		double lon = Math.toDegrees(mx / EARTH_RADIUS);
		lat = Math.toDegrees(2 * Math.atan(Math.exp(my / EARTH_RADIUS)) - Math.PI / 2);
		return new GeoPoint((int) Math.round(lon * 1e6), (int) Math.round(lat * 1e6));
	}
}
