// Stand-in for the Baidu map SDK's BaiduMap, the map of a MapView. It keeps the centre and zoom
// that status updates apply, shows each marker as a clickable view holding its icon (the view's
// tag is the Marker) and the info window's own view, all inside the MapView.
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private OnMarkerClickListener markerClickListener;
    private View infoWindowView;
    private LatLng centre;
    private Float zoom;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            centre = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
    }

    /**
     * Only markers work here: any other overlay kind throws ClassCastException, and every icon
     * sits top-left rather than at its position.
     */
    public Marker addOverlay(OverlayOptions options) {
        MarkerOptions markerOptions = (MarkerOptions) options;
        final Marker marker = new Marker(markerOptions.position);
        ImageView icon = new ImageView(view.getContext());
        icon.setImageResource(markerOptions.icon.resourceId);
        icon.setTag(marker);
        icon.setOnClickListener(v -> {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(marker);
            }
        });
        view.addView(icon);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Shows the window's view in place of the one shown before. */
    public void showInfoWindow(InfoWindow window) {
        view.removeView(infoWindowView);
        infoWindowView = window.view;
        view.addView(infoWindowView);
    }
}
