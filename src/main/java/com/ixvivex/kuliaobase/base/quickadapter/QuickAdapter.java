/*
 * Fixes BaseQuickAdapter's helper type to BaseAdapterHelper, the only helper its
 * onCreateViewHolder builds, so subclasses only implement convert.
 */
package com.ixvivex.kuliaobase.base.quickadapter;

import android.content.Context;

import java.util.List;

public abstract class QuickAdapter<T> extends BaseQuickAdapter<T, BaseAdapterHelper> {

   public QuickAdapter(Context context, int layoutResId, List<T> data) {
      super(context, layoutResId, data);
   }

   public QuickAdapter(Context context, int layoutResId) {
      super(context, layoutResId);
   }
}
