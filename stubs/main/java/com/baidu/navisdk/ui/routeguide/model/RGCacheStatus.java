package com.baidu.navisdk.ui.routeguide.model;

/**
 * Stand-in for the route guide's status cache: what a map pick is for (1 a via point, 2 the end
 * point, 0 no pick).
 */
public class RGCacheStatus {
	public static int sPickPointType = 0;
}
