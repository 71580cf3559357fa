// Stand-in for the Baidu map SDK (com.baidu.mapapi): nothing to start in the stand-in.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
    }
}
