package com.ixvivex.kimui.widget.circle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ixvivex.kimui.util.DensityUtils;

/**
 * ImageView with rounded corners (chat pictures, video thumbnails, call avatars).
 */
public class KRadiusImageView extends AppCompatImageView {

    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private final float radius = DensityUtils.dp2px(6);

    public KRadiusImageView(Context context) {
        super(context);
    }

    public KRadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KRadiusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
