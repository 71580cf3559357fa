/*
 * Handles the delete dialog's cancel button by dismissing the activity's dialogBuilder and
 * clearing that field, without deleting anything. Like the other delete listeners, onClick wraps
 * the listener, view and a new join point in a closure and passes it to AspectViewClickManager's
 * around-click handler. The body runs only when that handler proceeds through the closure.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

class DeleteCancelClickListener implements View.OnClickListener {
   /**
    * Static join point description, built once in the static initializer and shared by every
    * click.
    */
   private static JoinPoint.StaticPart ajc$tjp_0 = null;
   final ChatRecordActivity activity;

   static {
      ajc$preClinit();
   }

   DeleteCancelClickListener(ChatRecordActivity activity) {
      this.activity = activity;
   }

   private static void ajc$preClinit() {
      Factory factory = new Factory("ChatRecordActivity.java", DeleteCancelClickListener.class);
      ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.conversationlist.activity.ChatRecordActivity$15", "android.view.View", "v", "", "void"), 424);
   }

   static final void onClick_aroundBody0(DeleteCancelClickListener listener, View view, JoinPoint joinPoint) {
      listener.activity.dialogBuilder.dismiss();
      // Clearing the field leaves no stale dialog behind; showDeleteDialog builds a fresh one each
      // time.
      listener.activity.dialogBuilder = null;
   }

   @Override
   public void onClick(View view) {
      try {
         JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
         AspectViewClickManager manager = AspectViewClickManager.aspectOf();
         // The closure's state holds listener, view and join point in the order that run unpacks
         // them.
         org.aspectj.lang.ProceedingJoinPoint closure = (new DeleteCancelClickListener$AjcClosure1(new Object[]{this, view, joinPoint})).linkClosureAndJoinPoint(69648);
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
