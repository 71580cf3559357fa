// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap): the state of one MapView (centre,
// zoom, markers, info window, the user's dot) and its listeners. Moves take effect at once and
// report start / change / finish to the status listener.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    LatLng target = new LatLng(39.915119, 116.403963);
    float zoom = 12;
    final List<Marker> markers = new ArrayList<>();
    InfoWindow info;
    MyLocationData myLocation;
    boolean myLocationEnabled;
    OnMapTouchListener touchListener;
    OnMapStatusChangeListener statusListener;
    OnMarkerClickListener markerListener;
    final UiSettings ui = new UiSettings();

    BaiduMap(MapView view) {
        this.view = view;
    }

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom, new Point(view.getWidth() / 2, view.getHeight() / 2));
    }

    public void setMapStatus(MapStatusUpdate update) {
        startMove();
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom >= 0) {
            zoom = update.zoom;
        }
        moved(true);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    void startMove() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(getMapStatus());
        }
    }

    void moved(boolean finished) {
        view.requestLayout();
        view.invalidate();
        if (statusListener != null) {
            statusListener.onMapStatusChange(getMapStatus());
            if (finished) {
                statusListener.onMapStatusChangeFinish(getMapStatus());
            }
        }
    }

    /** Pixels per degree at the current zoom. */
    double scale() {
        return 256 * Math.pow(2, zoom) / 360;
    }

    Point toScreen(LatLng p) {
        return new Point((int) (view.getWidth() / 2 + (p.longitude - target.longitude) * scale()),
                (int) (view.getHeight() / 2 - (p.latitude - target.latitude) * scale()));
    }

    public void setMapType(int type) {
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public UiSettings getUiSettings() {
        return ui;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocation = data;
        view.invalidate();
    }

    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void showInfoWindow(InfoWindow window) {
        info = window;
        view.showInfo(window);
    }

    /** Removes markers and the info window. */
    public void clear() {
        markers.clear();
        showInfoWindow(null);
    }
}
