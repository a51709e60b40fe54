// Stand-in for the Baidu map SDK's BitmapDescriptor: the image a marker shows, here its resource.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
