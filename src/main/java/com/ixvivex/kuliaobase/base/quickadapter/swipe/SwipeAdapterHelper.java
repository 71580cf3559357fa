/*
 * Adds the row's SwipeRevealLayout to the caching row holder. The layout is found once, by the id
 * srlOption, when the holder is built.
 */
package com.ixvivex.kuliaobase.base.quickadapter.swipe;

import android.view.View;

import com.ixvivex.kuliaobase.R;
import com.ixvivex.kuliaobase.base.quickadapter.BaseAdapterHelper;
import com.ixvivex.kuliaobase.view.swipe.SwipeRevealLayout;

public class SwipeAdapterHelper extends BaseAdapterHelper {

    private SwipeRevealLayout swipeRevealLayout;

    public SwipeAdapterHelper(View itemView) {
        super(itemView);
        // This is null if the layout lacks srlOption, and a view of another type under that id
        // makes the cast throw.
        swipeRevealLayout = (SwipeRevealLayout) itemView.findViewById(R.id.srlOption);
    }

    public SwipeRevealLayout getSwipeRevealLayout() {
        return swipeRevealLayout;
    }
}
