/*
 * Holds the activity and join point and runs the guarded download when the AspectJ permission
 * aspect lets the call proceed.
 */
package com.ixvivex.kl.collect.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CollectDetailActivity$AjcClosure1 extends AroundClosure {
    public CollectDetailActivity$AjcClosure1(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] args) {
        // Slot order must match the array built in CollectDetailActivity.download(): activity
        // first, join point second.
        Object[] state = this.state;
        CollectDetailActivity activity = (CollectDetailActivity) state[0];
        JoinPoint joinPoint = (JoinPoint) state[1];
        CollectDetailActivity.performDownload(activity, joinPoint);
        return null;
    }
}
