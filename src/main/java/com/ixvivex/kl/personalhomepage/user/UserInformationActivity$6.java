/*
 * Click listener for the add-friend button that opens AddFriendManageActivity for the displayed
 * profile. onClick wraps the listener, the view and a join point built from the shared static part
 * in a closure for AspectViewClickManager's around-click advice, which runs handleClick by
 * proceeding through it.
 */
package com.ixvivex.kl.personalhomepage.user;

import android.view.View;

import com.ixvivex.kl.contactlist.activity.AddFriendManageActivity;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class UserInformationActivity$6 implements View.OnClickListener {
   /**
    * Built once in the static initializer and shared by every instance of this listener.
    */
   private static JoinPoint.StaticPart tjp = null;
   final UserInformationActivity outer;

   static {
      initJoinPoints();
   }

   UserInformationActivity$6(UserInformationActivity outer) {
      this.outer = outer;
   }

   private static void initJoinPoints() {
      Factory factory = new Factory("UserInformationActivity.java", UserInformationActivity$6.class);
      tjp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.user.UserInformationActivity$6", "android.view.View", "v", "", "void"), 236);
   }

   static final void handleClick(UserInformationActivity$6 listener, View view, JoinPoint point) {
      // Passes userInfo as it is at click time, which initData or getUserInfo last set.
      AddFriendManageActivity.start(listener.outer, listener.outer.userInfo);
   }

   public void onClick(View view) {
      try {
         // the click is routed through the click aspect
         JoinPoint point = Factory.makeJP(tjp, this, this, view);
         AspectViewClickManager manager = AspectViewClickManager.aspectOf();
         Object[] args = new Object[]{this, view, point};
         manager.methodAroundClick((new UserInformationActivity$6$AjcClosure1(args)).linkClosureAndJoinPoint(69648));
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Lets a checked Throwable leave onClick unchanged, since the cast is erased.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
