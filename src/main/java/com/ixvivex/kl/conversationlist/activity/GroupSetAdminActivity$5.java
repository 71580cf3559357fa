/*
 * Handles the cancel button of the remove-admin dialog. A click passes through
 * AspectViewClickManager.methodAroundClick with a GroupSetAdminActivity$5$AjcClosure1, and
 * onClickBody then closes the dialog without sending any request.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class GroupSetAdminActivity$5 implements View.OnClickListener {
    /**
     * Created once in the static initializer; every click builds its join point from it.
     */
    private static JoinPoint.StaticPart joinPointStaticPart = null;
    final GroupSetAdminActivity outer;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("GroupSetAdminActivity.java", GroupSetAdminActivity$5.class);
        joinPointStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.conversationlist.activity.GroupSetAdminActivity$5", "android.view.View", "v", "", "void"), 171);
    }

    GroupSetAdminActivity$5(GroupSetAdminActivity groupSetAdminActivity) {
        this.outer = groupSetAdminActivity;
    }

    static final void onClickBody(GroupSetAdminActivity$5 listener, View view, JoinPoint proceedingJoinPoint) {
        // dialogBuilder must still be set here; showRemoveAdminConfirmDialog assigns it before the
        // buttons can be tapped.
        listener.outer.dialogBuilder.dismiss();
        // Resetting to null keeps onStop from dismissing the dialog a second time.
        listener.outer.dialogBuilder = null;
    }

    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(joinPointStaticPart, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = new Object[]{this, view, joinPoint};
            // The state order must match the casts in the closure's run.
            manager.methodAroundClick(new GroupSetAdminActivity$5$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked Throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
