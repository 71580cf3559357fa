/*
 * RecyclerView holder that looks up child views by id once and keeps them in a SparseArray. Its
 * setters return the holder, so calls can be chained.
 */
package com.ixvivex.kimui.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class KCommonViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views;

    public KCommonViewHolder(View itemView) {
        super(itemView);
        this.views = new SparseArray<>();
    }

    /**
     * The first request runs findViewById and caches the result. An id that is not found caches
     * null, so the search runs again next time. The cast to T is unchecked, so a wrong type fails
     * in the caller.
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public KCommonViewHolder setViewVisibility(int viewId, final int visibility) {
        View view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }

    /**
     * Requires the id to name a TextView; any other view fails the cast.
     */
    public KCommonViewHolder setText(int viewId, String value) {
        TextView tv = getView(viewId);
        tv.setText(value);
        return this;
    }

}
