package com.baidu.navisdk.ui.routeguide.control;

/**
 * Stand-in for the route guide's UI state manager: it holds the state the sub-views switch to.
 */
public class RGUiStateManager {
	private static final RGUiStateManager sInstance = new RGUiStateManager();
	private int mUiState;

	public static RGUiStateManager getInstance() {
		return sInstance;
	}

	public void updateUiState(int state) {
		mUiState = state;
	}

	public int getUiState() {
		return mUiState;
	}
}
