/*
 * AspectJ around closure for openFile: run casts the stored state back to activity, path and join
 * point, calls openFile_aroundBody0 to open the file, and returns null.
 */
package com.ixvivex.kl.collect.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CollectListActivity$AjcClosure1 extends AroundClosure {
    public CollectListActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        CollectListActivity.openFile_aroundBody0((CollectListActivity) state[0], (String) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
