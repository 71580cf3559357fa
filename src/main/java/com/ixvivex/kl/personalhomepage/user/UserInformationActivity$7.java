/*
 * Click listener for the avatar image that opens ImagePagerActivity on the avatar list. Clicks go
 * through AspectViewClickManager's around advice via a closure carrying this listener, the view
 * and a join point; the actual body is handleClick.
 */
package com.ixvivex.kl.personalhomepage.user;

import android.view.View;

import com.ixvivex.kl.dynamic.ui.ImagePagerActivity;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class UserInformationActivity$7 implements View.OnClickListener {
   private static JoinPoint.StaticPart tjp = null;
   final UserInformationActivity outer;

   static {
      initJoinPoints();
   }

   UserInformationActivity$7(UserInformationActivity outer) {
      this.outer = outer;
   }

   private static void initJoinPoints() {
      Factory factory = new Factory("UserInformationActivity.java", UserInformationActivity$7.class);
      tjp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.user.UserInformationActivity$7", "android.view.View", "view", "", "void"), 243);
   }

   static final void handleClick(UserInformationActivity$7 listener, View view, JoinPoint point) {
      // imgUrls is null until initUserInfo runs and then holds one entry, the avatar URL, so a tap
      // before the profile loads does nothing.
      if (listener.outer.imgUrls != null && listener.outer.imgUrls.size() != 0) {
         // Index 0 is that single avatar; the cast relies on the ArrayList that initUserInfo
         // creates.
         ImagePagerActivity.start(listener.outer.context, 0, (ArrayList)listener.outer.imgUrls, "MODULE_IM_AVATAR");
      }

   }

   public void onClick(View view) {
      try {
         // the click is routed through the click aspect
         JoinPoint point = Factory.makeJP(tjp, this, this, view);
         AspectViewClickManager manager = AspectViewClickManager.aspectOf();
         Object[] args = new Object[]{this, view, point};
         manager.methodAroundClick((new UserInformationActivity$7$AjcClosure1(args)).linkClosureAndJoinPoint(69648));
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
