package com.baidu.navisdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the navigation SDK's route plan: its end node, its via nodes, and the node being
 * picked (whose source is set while a point is picked).
 */
public class RoutePlanModel {
	private final RoutePlanNode mPointSelectNode = new RoutePlanNode(null, 0);
	private final List<RoutePlanNode> mViaNodes = new ArrayList<RoutePlanNode>();
	private RoutePlanNode mEndNode;

	public RoutePlanNode getPointSelectNode() {
		return mPointSelectNode;
	}

	public RoutePlanNode getEndNode() {
		return mEndNode;
	}

	public void setEndNode(RoutePlanNode node) {
		mEndNode = node;
	}

	public List<RoutePlanNode> getViaNodes() {
		return mViaNodes;
	}
}
