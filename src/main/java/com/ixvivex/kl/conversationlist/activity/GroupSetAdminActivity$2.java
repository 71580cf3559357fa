/*
 * Toggles the activity's edit mode from the title bar's right button. onClick routes through
 * AspectViewClickManager.methodAroundClick with a GroupSetAdminActivity$2$AjcClosure1, so
 * onClickBody runs only when that closure runs. While edit mode is on, the activity's item click
 * listener turns list taps into removal confirmations.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.view.View;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class GroupSetAdminActivity$2 implements View.OnClickListener {
    /**
     * Built once by the static initializer from the onClick signature and shared by every click's
     * join point.
     */
    private static JoinPoint.StaticPart joinPointStaticPart = null;
    final GroupSetAdminActivity outer;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("GroupSetAdminActivity.java", GroupSetAdminActivity$2.class);
        joinPointStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.conversationlist.activity.GroupSetAdminActivity$2", "android.view.View", "v", "", "void"), 126);
    }

    GroupSetAdminActivity$2(GroupSetAdminActivity groupSetAdminActivity) {
        this.outer = groupSetAdminActivity;
    }

    static final void onClickBody(GroupSetAdminActivity$2 listener, View view, JoinPoint proceedingJoinPoint) {
        listener.outer.mInEditMode = !listener.outer.mInEditMode;
        // The flipped mode is pushed to the adapter so that it matches the flag the item click
        // listener reads.
        listener.outer.adminAdpter.setmInEditMode(listener.outer.mInEditMode);
        // Editing shows the cancel label and normal mode the edit label; e.g. a tap from normal
        // mode sets true and shows cancel.
        if (listener.outer.mInEditMode) {
            listener.outer.title_bar.setRightText(R.string.cancel);
        } else {
            listener.outer.title_bar.setRightText(R.string.tv_edit);
        }
    }

    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(joinPointStaticPart, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = new Object[]{this, view, joinPoint};
            // The state order (listener, view, join point) must match the casts in the closure's
            // run, and a Throwable from the advice leaves through sneakyThrow unchanged.
            manager.methodAroundClick(new GroupSetAdminActivity$2$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked Throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
