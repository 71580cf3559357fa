/*
 * Blank-page button listener. It does not run its body directly; it passes a closure holding
 * itself, the view and a join point to AspectViewClickManager's around advice. The actual body,
 * onClick_aroundBody0, runs only if that advice proceeds.
 */
package com.ixvivex.kl.contactlist.activity;

import android.view.View;

import com.ixvivex.kimui.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

// Retry click on the blank page, routed through the click aspect
class SearchResultActivity$1 implements View.OnClickListener {
   private static JoinPoint.StaticPart ajc$tjp_0 = null;
   final SearchResultActivity outer;

   SearchResultActivity$1(SearchResultActivity outer) {
      this.outer = outer;
   }

   /**
    * Only the view with id tv_blank_middle acts, rerunning searchGroup with the activity's current
    * searchCode; clicks on other ids do nothing.
    */
   static final void onClick_aroundBody0(SearchResultActivity$1 listener, View view, JoinPoint point) {
      if (view.getId() == R.id.tv_blank_middle) {
         listener.outer.searchGroup(listener.outer.searchCode);
      }

   }

   @Override
   public void onClick(View view) {
      try {
         JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, view);
         AspectViewClickManager.aspectOf().methodAroundClick((new SearchResultActivity$1$AjcClosure1(new Object[]{this, view, point})).linkClosureAndJoinPoint(69648));
      } catch (Throwable thrown) {
         // The unchecked cast in rethrow lets any Throwable from the advice, checked ones
         // included, leave onClick without being wrapped.
         throw rethrow(thrown);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      ajc$preClinit();
   }

   /**
    * Runs from the static initializer, so the static part describing onClick(View) exists before
    * the first click builds a join point from it.
    */
   private static void ajc$preClinit() {
      Factory factory = new Factory("SearchResultActivity.java", SearchResultActivity$1.class);
      ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.activity.SearchResultActivity$1", "android.view.View", "v", "", "void"), 79);
   }
}
