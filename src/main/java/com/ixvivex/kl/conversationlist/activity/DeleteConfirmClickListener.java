/*
 * Handles the delete dialog's confirm button. It runs the delete chosen when the dialog was built,
 * then dismisses and clears the activity's dialogBuilder. onClick wraps the listener, view and a
 * new join point in a closure and passes it to AspectViewClickManager's around-click handler, so
 * the body runs only when that handler proceeds. The delete flag, message and row are fixed at
 * construction and read back in the body.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

class DeleteConfirmClickListener implements View.OnClickListener {
   /**
    * Static join point description, built once in the static initializer and shared by every
    * click.
    */
   private static JoinPoint.StaticPart ajc$tjp_0 = null;
   final ChatRecordActivity activity;
   /**
    * Captured in showDeleteDialog. kMessage and position matter only when isDeleteAll is false.
    */
   final boolean isDeleteAll;
   final KMessage kMessage;
   final int position;

   static {
      ajc$preClinit();
   }

   DeleteConfirmClickListener(ChatRecordActivity activity, boolean isDeleteAll, KMessage kMessage, int position) {
      this.activity = activity;
      this.isDeleteAll = isDeleteAll;
      this.kMessage = kMessage;
      this.position = position;
   }

   private static void ajc$preClinit() {
      Factory factory = new Factory("ChatRecordActivity.java", DeleteConfirmClickListener.class);
      ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.conversationlist.activity.ChatRecordActivity$14", "android.view.View", "v", "", "void"), 431);
   }

   static final void onClick_aroundBody0(DeleteConfirmClickListener listener, View view, JoinPoint joinPoint) {
      // The flag chooses between wiping the whole conversation and removing one message at its
      // adapter row.
      if (listener.isDeleteAll) {
         listener.activity.deleteAll();
      } else {
         listener.activity.deleteMessage(listener.kMessage, listener.position);
      }

      // Both delete methods only start an asynchronous task, so the dialog closes before the store
      // call finishes.
      listener.activity.dialogBuilder.dismiss();
      listener.activity.dialogBuilder = null;
   }

   @Override
   public void onClick(View view) {
      try {
         JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
         AspectViewClickManager manager = AspectViewClickManager.aspectOf();
         // The closure's state holds listener, view and join point in the order that run unpacks
         // them.
         org.aspectj.lang.ProceedingJoinPoint closure = (new DeleteConfirmClickListener$AjcClosure1(new Object[]{this, view, joinPoint})).linkClosureAndJoinPoint(69648);
         manager.methodAroundClick(closure);
      } catch (Throwable throwable) {
         // Anything the handler throws, checked throwables included, propagates unchanged.
         throw rethrow(throwable);
      }
   }

   // Rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
