/*
 * Click listener for the send-message button. Its body builds a User from whichever profile the
 * activity holds, stores it through the stranger table manager, and opens SessionActivity with
 * that user's IM id as text. onClick routes the click through AspectViewClickManager with a
 * closure, like the sibling listeners.
 */
package com.ixvivex.kl.personalhomepage.user;

import android.view.View;

import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.storage.DbManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class UserInformationActivity$5 implements View.OnClickListener {
   private static JoinPoint.StaticPart tjp = null;
   final UserInformationActivity outer;

   static {
      initJoinPoints();
   }

   UserInformationActivity$5(UserInformationActivity outer) {
      this.outer = outer;
   }

   private static void initJoinPoints() {
      Factory factory = new Factory("UserInformationActivity.java", UserInformationActivity$5.class);
      tjp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.user.UserInformationActivity$5", "android.view.View", "v", "", "void"), 205);
   }

   public void onClick(View view) {
      try {
         // the click is routed through the click aspect
         JoinPoint point = Factory.makeJP(tjp, this, this, view);
         AspectViewClickManager manager = AspectViewClickManager.aspectOf();
         Object[] args = new Object[]{this, view, point};
         manager.methodAroundClick((new UserInformationActivity$5$AjcClosure1(args)).linkClosureAndJoinPoint(69648));
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   static final void handleClick(UserInformationActivity$5 listener, View view, JoinPoint point) {
      User user;
      // The friend record is preferred when showButtonByUser's lookup has returned one; its
      // getters carry the same names as the User setters.
      if (listener.outer.friend != null) {
         user = new User();
         user.setImUserId(listener.outer.friend.getImUserId());
         user.setImUserNo(listener.outer.friend.getImUserNo());
         user.setNickname(listener.outer.friend.getNickname());
         user.setAvatarUrl(listener.outer.friend.getAvatarUrl());
         user.setMd5Info(listener.outer.friend.getMd5Info());
         user.setSignature(listener.outer.friend.getSignature());
      } else if (listener.outer.userInfo != null) {
         user = new User();
         user.setImUserId(listener.outer.userInfo.getActId());
         user.setImUserNo(listener.outer.userInfo.getActNo());
         user.setNickname(listener.outer.userInfo.getNickName());
         user.setAvatarUrl(listener.outer.userInfo.getAvatarUrl());
         user.setMd5Info(listener.outer.userInfo.getDigest());
         user.setSignature(listener.outer.userInfo.getSignature());
      } else {
         user = null;
      }

      // addStranger runs for friends as well, and before the session opens; String.valueOf turns
      // the id into text, so an id of 42 is passed as "42".
      if (user != null) {
         DbManager.getInstance().getStrangerTbManager().addStranger(user);
         SessionActivity.start(listener.outer, 1, String.valueOf(user.getImUserId()));
      }

   }

   /**
    * Rethrows without wrapping, because the generic cast is erased.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
