/*
 * Adds spacing to RecyclerView grid items so that every column ends up the same width. Each item's
 * left and right insets come from its column index, and only the first row gets top spacing.
 */
package com.ixvivex.kl.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int childViewPosition = parent.getChildAdapterPosition(view);
        int column = childViewPosition % spanCount;
        if (includeEdge) {
            // With edges: for spanCount 3 and spacing 30, columns 0, 1 and 2 get left 30, 20, 10
            // and right 10, 20, 30. Every gap and outer margin is then 30, and each item gives up
            // 40.
            outRect.left = spacing - (column * spacing) / spanCount;
            outRect.right = ((column + 1) * spacing) / spanCount;
            if (childViewPosition < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Without edges, the same example gives left 0, 10, 20 and right 20, 10, 0. The outer
            // columns are flush with the sides, the inner gaps stay 30, and each item gives up 20.
            outRect.left = (column * spacing) / spanCount;
            outRect.right = spacing - ((column + 1) * spacing) / spanCount;
            if (childViewPosition < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        }
    }
}
