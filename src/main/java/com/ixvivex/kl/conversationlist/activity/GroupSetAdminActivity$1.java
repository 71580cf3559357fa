/*
 * Handles taps on the add-admin row. onClick wraps itself, the view and a join point in
 * GroupSetAdminActivity$1$AjcClosure1 and hands that to AspectViewClickManager.methodAroundClick,
 * so onClickBody runs only when that closure runs. The body changes the activity's shared
 * edit-mode flag, adapter and title bar, and opens the member picker.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.view.View;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.toast.ToastManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class GroupSetAdminActivity$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart joinPointStaticPart = null;
    final GroupSetAdminActivity outer;

    static { preClinit(); }

    private static void preClinit() {
        Factory factory = new Factory("GroupSetAdminActivity.java", GroupSetAdminActivity$1.class);
        joinPointStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.conversationlist.activity.GroupSetAdminActivity$1", "android.view.View", "v", "", "void"), 107);
    }

    GroupSetAdminActivity$1(GroupSetAdminActivity groupSetAdminActivity) {
        this.outer = groupSetAdminActivity;
    }

    static final void onClickBody(GroupSetAdminActivity$1 listener, View view, JoinPoint proceedingJoinPoint) {
        // Edit mode is left before the limit check, so a refused add still turns it off.
        if (listener.outer.mInEditMode) {
            listener.outer.mInEditMode = !listener.outer.mInEditMode;
            listener.outer.adminAdpter.setmInEditMode(listener.outer.mInEditMode);
        }
        // Uses the same cap of five as the request method and the list filter; e.g. with five
        // admins the toast shows and no picker opens.
        if (listener.outer.chatGroupAdminList.size() >= 5) {
            ToastManager.getInstance().shortToast(R.string.group_admin_limit_hint);
            return;
        }
        // mInEditMode is false at this point in every case, so the edit label is what gets set.
        if (listener.outer.mInEditMode) {
            listener.outer.title_bar.setRightText(R.string.cancel);    //取消
        } else {
            listener.outer.title_bar.setRightText(R.string.tv_edit);  //编辑
        }
        // The last argument equals GROUP_ADD_ADMIN, the only request code onActivityResult acts
        // on.
        GroupMembersActivity.start(listener.outer, listener.outer.groupInfoModel, 1, 2);
    }

    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(joinPointStaticPart, this, this, view);            // 连接点
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = new Object[]{this, view, joinPoint};
            // The state order must match the casts in the closure's run, and any Throwable from
            // the advice is rethrown unchanged.
            manager.methodAroundClick(new GroupSetAdminActivity$1$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked Throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
