/*
 * Routes clicks on SessionActivity's chat setting button through an AspectJ around advice. onClick
 * pairs a static part, built once, with this listener and the view to form a join point. It then
 * passes a ChatSettingClickClosure to AspectViewClickManager. If the aspect proceeds, onClickBody
 * opens the chat setting screen through the common proxy, passing the activity's conversationId
 * and conversationType.
 */
package com.ixvivex.kimui.ui.activity;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.Common;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ChatSettingClickListener implements View.OnClickListener {

    /**
     * Shared by all instances and set in the static initializer before any click can arrive.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    final SessionActivity activity;

    static {
        initJoinPoint();
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("SessionActivity.java", ChatSettingClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kimui.ui.activity.ChatSettingClickListener",
                        "android.view.View", "v", "", "void"), 305);
    }

    ChatSettingClickListener(SessionActivity activity) {
        this.activity = activity;
    }

    static final void onClickBody(ChatSettingClickListener listener, View v, JoinPoint joinPoint) {
        Common.getCommonProxy()
                .toChatSettionActivity(listener.activity, listener.activity.conversationId, listener.activity.conversationType);
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, v, joinPoint};
            // 点击交由切面处理，切面放行后再执行 onClickBody
            manager.methodAroundClick(new ChatSettingClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Rethrows the caught Throwable as it is, even a checked one, because the cast is erased. The
     * return type only lets onClick write throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
