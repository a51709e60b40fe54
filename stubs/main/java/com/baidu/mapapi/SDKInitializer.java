// Stand-in for the Baidu map SDK's initialiser. The real one readies the SDK's map engine; the
// map stand-in here has no engine to ready, so there is nothing to do.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
