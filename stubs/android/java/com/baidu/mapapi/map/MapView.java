// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapView): no map tiles; a plain view that
// draws a grid moving with the map, the markers (their icons), the user's position (blue dot)
// and the info window view above its point. One finger drags the map; a tap on a marker reports
// it to the marker listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View infoView;
    private float lastX;
    private float lastY;
    private boolean dragged;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFF2EFE9);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    void showInfo(InfoWindow window) {
        if (infoView != null) {
            removeView(infoView);
        }
        infoView = window == null ? null : window.view;
        if (infoView != null) {
            if (infoView.getParent() != null) {
                ((FrameLayout) infoView.getParent()).removeView(infoView);
            }
            addView(infoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoView != null && map.info != null) {
            Point p = map.toScreen(map.info.position);
            int x = p.x - infoView.getMeasuredWidth() / 2;
            int y = p.y - infoView.getMeasuredHeight() + map.info.yOffset;
            infoView.layout(x, y, x + infoView.getMeasuredWidth(), y + infoView.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(0xFFD8D4CC);
        double step = map.scale() * 0.001;
        while (step < 40) {
            step *= 10;
        }
        double ox = -map.target.longitude * map.scale() % step;
        double oy = map.target.latitude * map.scale() % step;
        for (double x = ox; x < getWidth(); x += step) {
            canvas.drawLine((float) x, 0, (float) x, getHeight(), paint);
        }
        for (double y = oy; y < getHeight(); y += step) {
            canvas.drawLine(0, (float) y, getWidth(), (float) y, paint);
        }
        for (Marker m : map.markers) {
            Point p = map.toScreen(m.options.position);
            Bitmap icon = m.options.icon == null ? null
                    : BitmapFactory.decodeResource(getResources(), m.options.icon.resId);
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() * m.options.anchorX,
                        p.y - icon.getHeight() * m.options.anchorY, null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y, 12, paint);
            }
        }
        if (map.myLocationEnabled && map.myLocation != null) {
            Point p = map.toScreen(new LatLng(map.myLocation.latitude, map.myLocation.longitude));
            paint.setColor(0x553385FF);
            canvas.drawCircle(p.x, p.y, Math.max(16, (float) (map.myLocation.accuracy / 111000 * map.scale())), paint);
            paint.setColor(0xFF3385FF);
            canvas.drawCircle(p.x, p.y, 10, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (map.touchListener != null) {
            map.touchListener.onTouch(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX();
                lastY = e.getY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - lastX;
                float dy = e.getY() - lastY;
                if (map.ui.gestures && (dragged || Math.hypot(dx, dy) > 10)) {
                    if (!dragged) {
                        map.startMove();
                        dragged = true;
                    }
                    map.target = new LatLng(map.target.latitude + dy / map.scale(),
                            map.target.longitude - dx / map.scale());
                    lastX = e.getX();
                    lastY = e.getY();
                    map.moved(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    map.moved(true);
                } else if (map.markerListener != null) {
                    for (Marker m : map.markers) {
                        Point p = map.toScreen(m.options.position);
                        if (Math.hypot(p.x - e.getX(), p.y - e.getY()) < 48) {
                            map.markerListener.onMarkerClick(m);
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
