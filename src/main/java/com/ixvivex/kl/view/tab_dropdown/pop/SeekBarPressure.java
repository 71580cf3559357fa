package com.ixvivex.kl.view.tab_dropdown.pop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-thumb range bar. Thumbs are placed in percent (0-100); the listener gets the range in
 * values 0-{@link #MAX_VALUE} (ages).
 */
public class SeekBarPressure extends View {
    public static final double MAX_VALUE = 80;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double progressLow = 0;
    private double progressHigh = 100;
    private boolean movingLow;
    private OnSeekBarChangeListener listener;

    public SeekBarPressure(Context context) {
        super(context);
    }

    public SeekBarPressure(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgressLow(double progressLow) {
        this.progressLow = Math.max(0, Math.min(progressLow, progressHigh));
        invalidate();
    }

    public void setProgressHigh(double progressHigh) {
        this.progressHigh = Math.min(100, Math.max(progressHigh, progressLow));
        invalidate();
    }

    private float radius() {
        return getHeight() / 4f;
    }

    private float toX(double progress) {
        return (float) (radius() + (getWidth() - 2 * radius()) * progress / 100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(radius() / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius(), cy, getWidth() - radius(), cy, paint);
        paint.setColor(Color.rgb(0x33, 0x99, 0xFF));
        canvas.drawLine(toX(progressLow), cy, toX(progressHigh), cy, paint);
        canvas.drawCircle(toX(progressLow), cy, radius(), paint);
        canvas.drawCircle(toX(progressHigh), cy, radius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double progress = Math.max(0, Math.min(100, (event.getX() - radius()) * 100 / (getWidth() - 2 * radius())));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            movingLow = Math.abs(progress - progressLow) < Math.abs(progress - progressHigh);
            if (listener != null) {
                listener.onProgressBefore();
            }
        }
        if (movingLow) {
            setProgressLow(progress);
        } else {
            setProgressHigh(progress);
        }
        if (listener != null) {
            listener.onProgressChanged(this, progressLow * MAX_VALUE / 100, progressHigh * MAX_VALUE / 100);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                listener.onProgressAfter();
            }
        }
        return true;
    }

    public interface OnSeekBarChangeListener {
        void onProgressBefore();

        void onProgressChanged(SeekBarPressure seekBar, double minValue, double maxValue);

        void onProgressAfter();
    }
}
