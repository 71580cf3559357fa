/*
 * Handles the button on the fragment's no-post blank page. onClick wraps itself, the view and a
 * join point in a closure for AspectViewClickManager's around advice, which decides when the
 * closure runs onClick_aroundBody0. That method opens PostMarriageActivity using the fragment's
 * context, which is set in its initView.
 */
package com.ixvivex.kl.main.fragment;

import android.view.View;

import com.ixvivex.kimui.R;
import com.ixvivex.kl.search.marriage.PostMarriageActivity;
import com.ixvivex.kl.utils.ToActivityUtil;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class NearSinglePersonFragment$5 implements View.OnClickListener {
   /**
    * Created once when the class loads and reused by makeJP for every click on this listener.
    */
   private static JoinPoint.StaticPart onClickJoinPoint = null;
   final NearSinglePersonFragment fragment;

   NearSinglePersonFragment$5(NearSinglePersonFragment fragment) {
      this.fragment = fragment;
   }

   public void onClick(View v) {
      try {
         JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
         AspectViewClickManager manager = AspectViewClickManager.aspectOf();
         Object[] args = new Object[]{this, v, point};
         manager.methodAroundClick((new NearSinglePersonFragment$5$AjcClosure1(args)).linkClosureAndJoinPoint(69648));
      } catch (Throwable throwable) {
         throw rethrow(throwable);
      }
   }

   static final void onClick_aroundBody0(NearSinglePersonFragment$5 listener, View v, JoinPoint point) {
      // Only the middle button id starts the activity; a click from any other view does nothing.
      if (v.getId() == R.id.tv_blank_middle) {
         ToActivityUtil.toActivity(listener.fragment.context, PostMarriageActivity.class);
      }

   }

   static {
      initJoinPoints();
   }

   private static void initJoinPoints() {
      Factory factory = new Factory("NearSinglePersonFragment.java", NearSinglePersonFragment$5.class);
      onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.main.fragment.NearSinglePersonFragment$5", "android.view.View", "v", "", "void"), 410);
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
