/*
 * Gives items in a two-column StaggeredGridLayoutManager mirrored horizontal margins: the outer
 * edge of each column gets one spacing and the inner edge gets the other. Both values are given in
 * dp and converted to pixels once, in the constructor.
 */
package com.ixvivex.kl.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.rd.utils.DensityUtils;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int diffSpace;//2个space不同静大小

    public SpacesItemDecoration(int leftSpace, int rightSpace) {
        // A later change in screen density is not picked up, since conversion happens only here.
        this.space = DensityUtils.dpToPx(leftSpace);
        this.diffSpace = DensityUtils.dpToPx(rightSpace);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast throws ClassCastException if the RecyclerView uses any other layout manager.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        // Span indexes are split by parity, so with more than two spans index 2 is treated like
        // index 0; with 10dp and 5dp, outer edges get 10dp and the gap between columns is
        // 5+5=10dp. Top and bottom offsets are never set.
        if (layoutParams.getSpanIndex() % 2 == 0) {
            //左列
            outRect.left = space;
            outRect.right = diffSpace;
        } else {
            //右列
            outRect.left = diffSpace;
            outRect.right = space;
        }
    }
}
