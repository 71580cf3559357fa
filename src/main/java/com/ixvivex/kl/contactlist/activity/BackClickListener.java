/*
 * Handles the cancel button of the contact search screen by sending each click through
 * AspectViewClickManager's around-advice before closing the screen. onClick packs itself, the view
 * and a join point made from the shared static part into a closure. If the aspect proceeds, the
 * closure runs onClickBody, which finishes the activity. The static part is built once in the
 * static initializer, before any click can arrive.
 */
package com.ixvivex.kl.contactlist.activity;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 返回到通讯录
 */
class BackClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart clickJoinPoint = null;
    final ContactSearchActivity activity;

    BackClickListener(ContactSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            BackClickListener$AjcClosure1 backClickListener$AjcClosure1 = new BackClickListener$AjcClosure1(new Object[]{this, v, Factory.makeJP(clickJoinPoint, this, this, v)});
            AspectViewClickManager.aspectOf().methodAroundClick(backClickListener$AjcClosure1.linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // 不包装地重新抛出切面中的异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked generic cast lets a checked Throwable from the advice leave onClick
        // unwrapped; the RuntimeException return type only lets the caller write throw.
        throw (T) thrown;
    }

    static {
        Factory factory = new Factory("ContactSearchActivity.java", BackClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.activity.ContactSearchActivity$4", "android.view.View", "v", "", "void"), 204);
    }

    static final void onClickBody(BackClickListener backClickListener, View v, JoinPoint joinPoint) {
        backClickListener.activity.finish();
    }
}
