package com.baidu.navisdk.ui.routeguide.subview.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the navigation SDK's pick-point popup: a view holding the popup's title (and an
 * optional second line) for a point of the map. Placing it over that point is the map engine's
 * drawing, which is not here.
 */
public class PickPointPopupWidget {
	private final TextView mView;
	private BNMapController mMapController;
	private GeoPoint mGeoPoint;

	public PickPointPopupWidget(Context context) {
		mView = new TextView(context);
	}

	public void setVisible(boolean visible) {
		mView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** The map whose engine would place the popup. */
	public void setMapController(BNMapController mapController) {
		mMapController = mapController;
	}

	public View getView() {
		return mView;
	}

	/**
	 * Shows the popup for a point: its title, a second line unless null, an icon on the left
	 * unless 0, and whether a click on it goes to onClick.
	 */
	public void showPopup(GeoPoint point, String title, String detail, int iconId,
			boolean clickable, View.OnClickListener onClick) {
		mGeoPoint = point;
		mView.setText(detail == null ? title : title + "\n" + detail);
		mView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		mView.setOnClickListener(onClick);
		mView.setClickable(clickable);
		setVisible(true);
	}

	public boolean isShowing() {
		return mView.getVisibility() == View.VISIBLE;
	}

	/** Hides the popup; its point stays for getGeoPoint(). */
	public void hide() {
		setVisible(false);
	}

	public GeoPoint getGeoPoint() {
		return mGeoPoint;
	}
}
