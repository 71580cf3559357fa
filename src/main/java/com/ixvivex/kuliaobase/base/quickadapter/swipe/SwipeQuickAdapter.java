/*
 * Fixes SwipeBaseQuickAdapter's helper type to SwipeAdapterHelper, the type its onCreateViewHolder
 * builds, so convert receives the swipe layout accessor.
 */
package com.ixvivex.kuliaobase.base.quickadapter.swipe;

import android.content.Context;

import java.util.List;

public abstract class SwipeQuickAdapter<T> extends SwipeBaseQuickAdapter<T, SwipeAdapterHelper> {

    public SwipeQuickAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }

    public SwipeQuickAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

}
