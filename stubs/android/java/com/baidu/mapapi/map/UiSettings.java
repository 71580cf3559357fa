// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): whether the map follows the user's finger.
package com.baidu.mapapi.map;

public class UiSettings {
    boolean gestures = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gestures = enabled;
    }
}
