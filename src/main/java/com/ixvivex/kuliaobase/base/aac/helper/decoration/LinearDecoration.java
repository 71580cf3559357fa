/*
 * Gives every item the same fixed spacing on each side and paints that spacing in one colour
 * beneath the items. getItemOffsets reserves the space and onDraw fills it for each attached
 * child, spanning the RecyclerView's width inside its padding rather than the child's own left and
 * right edges.
 */
package com.ixvivex.kuliaobase.base.aac.helper.decoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 线性布局分割线
 */
public class LinearDecoration extends RecyclerView.ItemDecoration {

    private int left = 0;
    private int top = 0;
    private int right = 0;
    private int bottom = 0;
    /**
     * Used by the constructors that take no colour; the all-sides constructor always overrides it.
     */
    private int color = Color.parseColor("#F5F5F5");

    /**
     * RecyclerView 分割线构造函数
     *
     * @param left   分割线距离左边的距离
     * @param top    分割线距离顶部的距离
     * @param right  分割线距离右边的距离
     * @param bottom 分割线距离底部的距离
     */
    public LinearDecoration(@IntRange(from = 0) int left, @IntRange(from = 0) int top, @IntRange(from = 0) int right, @IntRange(from = 0) int bottom, @ColorInt int color) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.color = color;
    }

    /**
     * RecyclerView.
     * 仅支持底部
     *
     * @param bottom 分割线距离底部的距离
     */
    public LinearDecoration(@IntRange(from = 0) int bottom) {
        // Only a bottom gap; left, top and right stay 0 and the default colour applies.
        this.bottom = bottom;
    }

    /**
     * RecyclerView.
     * 仅支持底部
     *
     * @param bottom 分割线距离底部的距离
     * @param color  分割线颜色
     */
    public LinearDecoration(@IntRange(from = 0) int bottom, @ColorInt int color) {
        this.bottom = bottom;
        this.color = color;
    }

    /**
     * 线性布局item间隔
     *
     * @param outRect 边界
     * @param view    recyclerView的ItemView
     * @param parent  recyclerView
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Offsets do not depend on position, so the last item also gets the bottom gap.
        outRect.left = left;
        outRect.top = top;
        outRect.right = right;
        outRect.bottom = bottom;
    }

    /**
     * 绘制横向 item 分割线
     */
    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // These locals are the parent's content edges; the offset widths are read through this.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // A new Paint is built on every draw pass from the current colour.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);

        // With bottom = 2 and a child ending at y = 100, the bottom band fills y 100 to 102,
        // exactly the gap reserved below it.
        for (int i = 0; i < childCount; i++) {

            final View child = parent.getChildAt(i);
            final int top = child.getTop();
            final int bottom = child.getBottom();

            //画左边
            c.drawRect(left, top, left + this.left, bottom, paint);
            //画上面
            c.drawRect(left, top, right, top - this.top, paint);
            //画右边
            c.drawRect(right - this.right, top, right, bottom, paint);
            //画下面
            c.drawRect(left, bottom, right, bottom + this.bottom, paint);
        }

    }

}
