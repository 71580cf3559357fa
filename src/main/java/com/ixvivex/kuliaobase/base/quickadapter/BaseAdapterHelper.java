/*
 * Wraps one RecyclerView item view and finds its child views by id, caching each lookup in a
 * SparseArray so that later calls for the same id skip findViewById. The typed getters cast
 * whatever view the cache returns.
 */
package com.ixvivex.kuliaobase.base.quickadapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseAdapterHelper extends RecyclerView.ViewHolder {

   private SparseArray<View> views = new SparseArray<>();

   public BaseAdapterHelper(View itemView) {
      super(itemView);
   }

   public TextView getTextView(int viewId) {
      return (TextView) retrieveView(viewId);
   }

   public Button getButton(int viewId) {
      return (Button) retrieveView(viewId);
   }

   public ImageView getImageView(int viewId) {
      return (ImageView) retrieveView(viewId);
   }

   public View getView(int viewId) {
      return retrieveView(viewId);
   }

   @SuppressWarnings("unchecked")
   protected <T extends View> T retrieveView(int viewId) {
      View view = views.get(viewId);
      // A null result from findViewById is stored as well, so an id that is missing from the item
      // view is searched again on every call.
      if (view == null) {
         view = itemView.findViewById(viewId);
         views.put(viewId, view);
      }
      return (T) view;
   }
}
