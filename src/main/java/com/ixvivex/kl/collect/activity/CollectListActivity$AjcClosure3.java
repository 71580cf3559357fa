/*
 * AspectJ around closure for download: run casts the stored state back to activity, sourceId,
 * sourceType and join point, calls download_aroundBody2, and returns null.
 */
package com.ixvivex.kl.collect.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CollectListActivity$AjcClosure3 extends AroundClosure {
    public CollectListActivity$AjcClosure3(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        CollectListActivity.download_aroundBody2((CollectListActivity) state[0], (String) state[1],
                (String) state[2], (JoinPoint) state[3]);
        return null;
    }
}
