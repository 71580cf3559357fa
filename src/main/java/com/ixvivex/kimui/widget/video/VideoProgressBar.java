package com.ixvivex.kimui.widget.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixvivex.kimui.util.DensityUtils;

/**
 * Ring around the record button showing the elapsed recording time in milliseconds. Reaching
 * MAX_PROGRESS calls the end listener once; setCancel(true) clears the ring.
 */
public class VideoProgressBar extends View {

    // 最长录制时间（毫秒）
    public static final float MAX_PROGRESS = 10 * 1000;

    public interface OnProgressEndListener {
        void onProgressEndListener();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private OnProgressEndListener onProgressEndListener;
    private float progress;
    private boolean cancel = true;
    private boolean ended;

    public VideoProgressBar(Context context) {
        this(context, null);
    }

    public VideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtils.dp2px(4));
        paint.setColor(Color.parseColor("#1AAD19"));
    }

    public void setOnProgressEndListener(OnProgressEndListener listener) {
        this.onProgressEndListener = listener;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
        if (cancel) {
            progress = 0;
            ended = false;
        }
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.min(progress, MAX_PROGRESS);
        cancel = false;
        invalidate();
        if (progress >= MAX_PROGRESS && !ended) {
            ended = true;
            if (onProgressEndListener != null) {
                onProgressEndListener.onProgressEndListener();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cancel || progress <= 0) {
            return;
        }
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, -90, 360 * progress / MAX_PROGRESS, false, paint);
    }
}
