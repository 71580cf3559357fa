/*
 * Draws one fixed vertical bar in the selected color across the full height of the date scale, in
 * the horizontal middle of the screen. Its position uses the same formula as the scale's middle
 * point, so the bar sits over the tick chosen there. init must run before drawing, because it
 * gives the paint its width and color.
 */
package com.ixvivex.kl.widget.chatrecord;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.ixvivex.ixvivex.R;

/**
 * Draws the fixed marker in the middle of the date scale.
 */
public class ChatRecordCenterScaleView extends View {

    private Context mContext;
    private Paint mSelectedScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChatRecordCenterScaleView(Context context) {
        super(context);
        mContext = context;
    }

    public ChatRecordCenterScaleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ChatRecordCenterScaleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }


    /**
     * The stroke width matches the scale's tick width, so the marker covers exactly one tick.
     */
    public void init(int selectedColor) {
        mSelectedScalePaint.setStrokeWidth(ChatRecordDateScaleView.SCALE_WIDTH);
        mSelectedScalePaint.setColor(selectedColor);
        mSelectedScalePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs: the width is the full display width and the height is the
        // shared scroll-view dimension, so the marker spans the same box as the scale.
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager window = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(outMetrics);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(outMetrics.widthPixels, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) mContext.getResources().getDimension(R.dimen.chat_record_date_scrollview_height), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        // Integer division happens before the float subtraction, as in the scale's mMiddlePointX:
        // for a 1080 px width, 1075 / 2 gives 537, and 537 - 2.5 gives 534.5.
        float left = ((getMeasuredWidth() - ChatRecordDateScaleView.SCALE_WIDTH) / 2 - ChatRecordDateScaleView.SCALE_WIDTH / 2.0F);
        canvas.drawRect(left, 0, left + ChatRecordDateScaleView.SCALE_WIDTH, getMeasuredHeight(), mSelectedScalePaint);
    }
}
