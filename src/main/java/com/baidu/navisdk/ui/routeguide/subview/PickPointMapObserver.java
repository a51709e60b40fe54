/*
 * Forwards map events to a PickPointSubView. An event with what 2 and arg1 514 goes to
 * handleSingleClick, and one with what 1 and arg1 263 confirms the pick through onPickPointResult.
 * All other events are ignored.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.MotionEvent;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;

/**
 * 地图事件通知
 *
 */
class PickPointMapObserver  implements BNMapObserver {
	
	final PickPointSubView subView;
	
	
	PickPointMapObserver(PickPointSubView subView) {
		this.subView = subView;
	}
	
	
	@Override
	public void update(BNSubject o, int what, int arg1, Object arg2) {
		if (2 == what) {
			switch (arg1) {
			case 514:
				// arg2 is cast without a check, so this branch relies on the sender passing a
				// MotionEvent for this event.
				MotionEvent e = (MotionEvent) arg2;
				subView.handleSingleClick(e);
				break;

			default:
				break;
			}
		}

		// ---------------------------------地图选点----------------------------------------
		if (1 == what) {
			switch (arg1) {
			case 263:
				subView.onPickPointResult();
				break;

			default:
				break;
			}
		}

	}

}
