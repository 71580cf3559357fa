/*
 * Handles the confirm button of the delete-friend dialog from ChatSettingFragment.showDelInfo.
 * onClick wraps this, the view and a join point built from the class's static part into a
 * DeleteFriendClickClosure and passes it to the AspectViewClickManager aspect. performClick then
 * starts the delete and closes the dialog, reading the user and dialog from the fragment.
 */
package com.ixvivex.kl.conversationlist.fragment;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class DeleteFriendClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart clickJoinPoint = null;
    /**
     * The fragment supplies the user, the delete call and the dialog.
     */
    final ChatSettingFragment outer;

    static {
        initJoinPoints();
    }

    // Static join point describing onClick for the click aspect.
    private static void initJoinPoints() {
        Factory factory = new Factory("ChatSettingFragment.java", DeleteFriendClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.conversationlist.fragment.DeleteFriendClickListener",
                        "android.view.View", "v", "", "void"), 262);
    }

    DeleteFriendClickListener(ChatSettingFragment fragment) {
        this.outer = fragment;
    }

    static final void performClick(DeleteFriendClickListener listener, View v, JoinPoint joinPoint) {
        ChatSettingFragment fragment = listener.outer;
        // Only starts the server request; its result arrives later through the fragment's
        // subscriber, after the dialog has already been closed below.
        fragment.deleteFriend(fragment.user.getImUserNo());
        listener.outer.dialogBuilder.dismiss();
        // Leaving the field null lets onStop skip the closed dialog.
        listener.outer.dialogBuilder = null;
    }

    // Routes the click through the AspectViewClickManager aspect, which runs performClick.
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, v, joinPoint};
            manager.methodAroundClick(new DeleteFriendClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
