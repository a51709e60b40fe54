package com.baidu.navisdk.ui.routeguide.subview;

/**
 * Stand-in for the navigation SDK's listener of a pick-point sub-view; the sub-view is given one
 * and calls none of its members.
 */
public interface PickPointListener {
}
