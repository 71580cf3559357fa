package com.ixvivex.kimui.widget.rv.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * List that, in a wrap_content RecyclerView (inside a scrolling parent), measures every row, so
 * the whole list is shown and the parent does the scrolling.
 */
public class FullLinearLayoutManager extends LinearLayoutManager {

    public FullLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
