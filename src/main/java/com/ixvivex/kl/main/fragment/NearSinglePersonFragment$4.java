/*
 * Handles the button on the fragment's no-data blank page. onClick packs itself, the view and a
 * join point into a closure and passes it to AspectViewClickManager, whose around advice decides
 * when the closure runs onClick_aroundBody0. That method sets the fragment's isBlank flag and,
 * when online, reloads page 1, so the next page-1 success shows a load-succeeded toast.
 */
package com.ixvivex.kl.main.fragment;

import android.view.View;

import com.ixvivex.kimui.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class NearSinglePersonFragment$4 implements View.OnClickListener {
   /**
    * Built once in the static initializer and shared by every click; makeJP reads it, so it must
    * be set before the first onClick.
    */
   private static JoinPoint.StaticPart onClickJoinPoint = null;
   final NearSinglePersonFragment fragment;

   NearSinglePersonFragment$4(NearSinglePersonFragment fragment) {
      this.fragment = fragment;
   }

   public void onClick(View v) {
      try {
         JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
         AspectViewClickManager manager = AspectViewClickManager.aspectOf();
         Object[] args = new Object[]{this, v, point};
         manager.methodAroundClick((new NearSinglePersonFragment$4$AjcClosure1(args)).linkClosureAndJoinPoint(69648));
      } catch (Throwable throwable) {
         throw rethrow(throwable);
      }
   }

   static final void onClick_aroundBody0(NearSinglePersonFragment$4 listener, View v, JoinPoint point) {
      if (v.getId() == R.id.tv_blank_middle) {
         // Set before the network check, so the flag stays true even offline and the next page-1
         // success still shows the toast.
         listener.fragment.isBlank = true;
         if (listener.fragment.hasNet()) {
            listener.fragment.postScreenAll(false, 1);
         }
      }

   }

   static {
      initJoinPoints();
   }

   private static void initJoinPoints() {
      Factory factory = new Factory("NearSinglePersonFragment.java", NearSinglePersonFragment$4.class);
      onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.main.fragment.NearSinglePersonFragment$4", "android.view.View", "v", "", "void"), 396);
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
