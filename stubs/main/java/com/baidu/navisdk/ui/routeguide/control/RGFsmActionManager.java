package com.baidu.navisdk.ui.routeguide.control;

import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;

/**
 * Stand-in for the route guide's state-machine actions: leaving pick mode clears the pick type;
 * the route guide itself, which resuming would restart, is not here.
 */
public class RGFsmActionManager {
	private static final RGFsmActionManager sInstance = new RGFsmActionManager();

	public static RGFsmActionManager getInstance() {
		return sInstance;
	}

	public void exitPickPointMode() {
		RGCacheStatus.sPickPointType = 0;
	}

	public void resumeRouteGuide() {
	}
}
