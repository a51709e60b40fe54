package com.baidu.navisdk.ui.routeguide.control;

import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.RoutePlanNode;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the route guide's pick-point manager: a picked point becomes a via point or the end
 * point of the route plan, with the source its pick node was given.
 */
public class RGPickPointManager {
	private static final RGPickPointManager sInstance = new RGPickPointManager();

	public static RGPickPointManager getInstance() {
		return sInstance;
	}

	public void onPickViaPoint(GeoPoint point) {
		RoutePlanModel plan = plan();
		plan.getViaNodes().add(new RoutePlanNode(point, plan.getPointSelectNode().getFrom()));
	}

	public void onPickEndPoint(GeoPoint point) {
		RoutePlanModel plan = plan();
		plan.setEndNode(new RoutePlanNode(point, plan.getPointSelectNode().getFrom()));
	}

	private static RoutePlanModel plan() {
		return (RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel");
	}
}
