/*
 * Reserves a gap of space pixels to the left of and below each RecyclerView item, then paints a
 * bar of the paint colour into the gap under every item but the last. The bar runs from the
 * parent's left padding to its full width. The colour is a fixed light grey unless one is passed
 * to the constructor.
 */
package com.ixvivex.kl.view.rv.decoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView分隔
 *
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private Paint paint;
    public SpaceItemDecoration(int space){
        this.space = space;
        paint = new Paint();
        paint.setColor(Color.parseColor("#EEEEEE"));
    }

    public SpaceItemDecoration(int space,int color){
        this.space = space;
        paint = new Paint();
        paint.setColor(color);
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only left and bottom are set; top and right are left as they come, so items get no extra
        // gap above or to their right.
        outRect.left = space;
        outRect.bottom = space;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        // The final item gets no bar, so the gap below it is left unpainted.
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) continue;
            // The bar spans the whole row from the parent's left padding, not just the child's
            // width, so it also runs under the left gap.
            float left = parent.getPaddingLeft();
            float top =  view.getBottom();
            float right = parent.getWidth();
            // The bar fills exactly the bottom offset reserved in getItemOffsets: a child ending
            // at y=200 with space 10 gets a bar from 200 to 210.
            float buttom = view.getBottom()+space;

            c.drawRect(left,top,right,buttom,paint);
        }
    }
}
