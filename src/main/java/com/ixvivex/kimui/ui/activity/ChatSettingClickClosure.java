/*
 * Closure handed to the click aspect for the chat setting button. When the aspect proceeds, run
 * unpacks the listener, the view and the join point and calls
 * ChatSettingClickListener.onClickBody.
 */
package com.ixvivex.kimui.ui.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChatSettingClickClosure extends AroundClosure {

    public ChatSettingClickClosure(Object[] args) {
        super(args);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = getState();
        ChatSettingClickListener.onClickBody((ChatSettingClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
