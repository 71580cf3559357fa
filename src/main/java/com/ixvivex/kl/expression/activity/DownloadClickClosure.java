/*
 * AspectJ around-closure whose state array holds the listener, the clicked package, the boxed
 * index and the join point; when the click aspect proceeds, it unboxes them and calls
 * downloadClickAroundBody.
 */
package com.ixvivex.kl.expression.activity;

import com.ixvivex.kuliaobase.data.bean.ExpressionPackageBean;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DownloadClickClosure extends AroundClosure {
    public DownloadClickClosure(Object[] args) {
        super(args);
    }
    @Override public Object run(Object[] args) {
        Object[] state = this.state;
        // The casts depend on the state order built in onDownloadClick, so both sides must change
        // together.
        ExpressionItemListener.downloadClickAroundBody((ExpressionItemListener) state[0], (ExpressionPackageBean) state[1], Conversions.intValue(state[2]),  (JoinPoint)state[3]);
        return null;
    }
}
