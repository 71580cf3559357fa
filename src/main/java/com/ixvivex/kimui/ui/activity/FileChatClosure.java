/*
 * Lets an AspectJ around advice proceed into SessionActivity.fileChat_aroundBody10, using the
 * activity and join point stored in the closure state.
 */
package com.ixvivex.kimui.ui.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileChatClosure extends AroundClosure {

    public FileChatClosure(Object[] args) {
        super(args);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = getState();
        SessionActivity.fileChat_aroundBody10((SessionActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
