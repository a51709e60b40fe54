package com.baidu.navisdk.comapi.mapcontrol;

import com.baidu.navisdk.comapi.base.BNObserver;

/**
 * Stand-in for the navigation SDK's observer of the map's events (BNMapController).
 */
public interface BNMapObserver extends BNObserver {
}
