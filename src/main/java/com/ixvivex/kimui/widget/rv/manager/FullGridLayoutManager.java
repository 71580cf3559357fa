package com.ixvivex.kimui.widget.rv.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid that, in a wrap_content RecyclerView (inside a scrolling parent), measures every row, so
 * the whole grid is shown and the parent does the scrolling.
 */
public class FullGridLayoutManager extends GridLayoutManager {

    public FullGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
