package com.baidu.navisdk.ui.routeguide.fsm;

/**
 * Stand-in for the route guide's state machine, whose states are not here: it keeps the last
 * event it was run with.
 */
public class RouteGuideFSM {
	private static final RouteGuideFSM sInstance = new RouteGuideFSM();
	private String mLastEvent;

	public static RouteGuideFSM getInstance() {
		return sInstance;
	}

	public void run(String event) {
		mLastEvent = event;
	}

	public String getLastEvent() {
		return mLastEvent;
	}
}
