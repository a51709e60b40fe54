package com.baidu.navisdk.ui.routeguide.subview;

/**
 * Stand-in for the navigation SDK's route-guide sub-view: each sub-view shows and hides itself;
 * the route guide (its host) switches it with setVisible.
 */
public class BaseSubView {
	protected void show() {
	}

	protected void hide() {
	}

	public void setVisible(boolean visible) {
		if (visible) {
			show();
		} else {
			hide();
		}
	}
}
