// Stand-in for the Baidu map SDK's BaiduMapOptions, a map's start options; the app names the type
// only, so it holds none.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
}
