/*
 * Click listener for the add-new-group button, with each click routed through the AspectJ around
 * advice in AspectViewClickManager. onClick builds a join point from the static part made at class
 * load, packs it into a closure and hands that to methodAroundClick; if the advice proceeds, the
 * closure calls onClick_aroundBody0, which opens the dialog.
 */
package com.ixvivex.kl.contactlist.activity;

import android.view.View;

import com.ixvivex.kl.view.AddNewGroupDialog;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SelGroupActivity$1 implements View.OnClickListener {
   private static JoinPoint.StaticPart ajc$tjp_0 = null;
   final SelGroupActivity activity;

   static {
      // The static part has to exist before any onClick call, because makeJP builds every join
      // point from it.
      ajc$preClinit();
   }

   private static void ajc$preClinit() {
      Factory factory = new Factory("SelGroupActivity.java", SelGroupActivity$1.class);
      ajc$tjp_0 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.activity.SelGroupActivity$1",
                  "android.view.View", "v", "", "void"), 79);
   }

   SelGroupActivity$1(SelGroupActivity activity) {
      this.activity = activity;
   }

   // original click body, invoked through the click aspect
   static final void onClick_aroundBody0(SelGroupActivity$1 listener, View view, JoinPoint joinPoint) {
      SelGroupActivity activity = listener.activity;
      // The activity serves as both the dialog's context and its listener, so the entered name
      // comes back through SelGroupActivity.addNewGroup.
      new AddNewGroupDialog(activity, activity.groupList, listener.activity).show();
   }

   @Override
   public void onClick(View view) {
      try {
         JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
         AspectViewClickManager manager = AspectViewClickManager.aspectOf();
         // The order this, view, join point has to match the casts in
         // SelGroupActivity$1$AjcClosure1.run.
         Object[] state = new Object[]{this, view, joinPoint};
         manager.methodAroundClick((new SelGroupActivity$1$AjcClosure1(state)).linkClosureAndJoinPoint(69648));
      } catch (Throwable throwable) {
         throw rethrow(throwable);
      }
   }

   // rethrows a checked throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
