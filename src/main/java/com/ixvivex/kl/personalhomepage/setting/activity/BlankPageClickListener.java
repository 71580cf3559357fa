/*
 * Handles the empty-page button on the conversation-cleaning screen. onClick wraps each click in a
 * join point and closure and hands them to AspectViewClickManager's around advice, which runs
 * handleClick when it proceeds. handleClick reloads the conversation list as a manual refresh, so
 * a success toast follows a good load.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import com.ixvivex.kimui.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class BlankPageClickListener implements View.OnClickListener{
    final CleanConversation conversation;

    BlankPageClickListener(CleanConversation conversation) {
        this.conversation = conversation;
    }

    /**
     * Built once when the class loads; every click's join point reuses this static part.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    static {
        initJoinPoint();
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("CleanConversation.java", BlankPageClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.setting.activity.CleanConversation$1", "android.view.View", "v", "", "void"), 85);
    }

    /**
     * Only the view with id tv_blank_middle triggers the reload; any other view passed here does
     * nothing.
     */
    static final void handleClick(BlankPageClickListener blankPageClickListener, View v, JoinPoint joinPoint) {
            if (v.getId() == R.id.tv_blank_middle) {
                blankPageClickListener.conversation.getAllConversation(true);
            }
        }

    @Override
    public  void onClick(View v){
        try {
            // the click is routed through the click aspect, which runs handleClick
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, v,joinPoint};
            BlankPageClickClosure closure = new BlankPageClickClosure(state);
            // linkClosureAndJoinPoint ties the closure to the join point so the advice can proceed
            // into BlankPageClickClosure.run.
            manager.methodAroundClick(closure.linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }

        }

    /**
     * Rethrows any Throwable unchanged, checked or not: the cast to T is erased, so nothing is
     * wrapped and onClick needs no throws clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
    }
