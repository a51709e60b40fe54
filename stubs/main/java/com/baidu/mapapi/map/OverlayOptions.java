// Stand-in for the Baidu map SDK's OverlayOptions, the options of anything added onto the map;
// markers (MarkerOptions) are the only kind the app adds.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
