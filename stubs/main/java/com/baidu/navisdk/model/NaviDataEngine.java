package com.baidu.navisdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the navigation SDK's data engine: its models by name ("RoutePlanModel").
 */
public class NaviDataEngine {
	private static final NaviDataEngine sInstance = new NaviDataEngine();
	private final Map<String, Object> mModels = new HashMap<String, Object>();

	private NaviDataEngine() {
		mModels.put("RoutePlanModel", new RoutePlanModel());
	}

	public static NaviDataEngine getInstance() {
		return sInstance;
	}

	/** The model of that name, or null. */
	public Object getModel(String name) {
		return mModels.get(name);
	}
}
