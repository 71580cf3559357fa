/*
 * Handles clicks on the header of the group-message screen by sending each click through
 * AspectViewClickManager's around-click advice. The static initializer prepares one static
 * join-point part. onClick builds a join point from that part and packs this listener, the view
 * and the join point into ManageGroupMsgActivity$1$AjcClosure1, then hands the closure to the
 * advice. When the advice proceeds, the closure calls onClick_aroundBody0, which opens the user
 * detail page if the activity yields a user number.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.text.TextUtils;
import android.view.View;

import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ManageGroupMsgActivity$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final ManageGroupMsgActivity activity;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ManageGroupMsgActivity.java", ManageGroupMsgActivity$1.class);
        // Describes onClick as a method execution with one View parameter; every join point made
        // in onClick shares this static part.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ixvivex.kl.conversationlist.activity.ManageGroupMsgActivity$1", "android.view.View", "v", "",
                        "void"), 116);
    }

    ManageGroupMsgActivity$1(ManageGroupMsgActivity activity) {
        this.activity = activity;
    }

    /**
     * Reads the user number fresh on every click. A null or empty number makes the click do
     * nothing.
     */
    static final void onClick_aroundBody0(ManageGroupMsgActivity$1 viewOnClickListener, View v, JoinPoint ajc$thisJoinPoint) {
        String userNo = viewOnClickListener.activity.getUserNo();
        if (!TextUtils.isEmpty(userNo)) {
            //进入用户详情页面
            UserInformationActivity.start(viewOnClickListener.activity, viewOnClickListener.activity.getUserNo());
        }
    }

    // 点击经由 AspectViewClickManager 处理后再执行
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = new Object[]{this, v, joinPoint};
            manager.methodAroundClick(new ManageGroupMsgActivity$1$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Throwables from the advice, checked ones included, leave onClick unchanged, so
            // onClick needs no throws clause.
            throw rethrow$(throwable);
        }
    }

    /**
     * The unchecked cast to T lets any Throwable be thrown without wrapping. The RuntimeException
     * return type exists only so callers can write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
