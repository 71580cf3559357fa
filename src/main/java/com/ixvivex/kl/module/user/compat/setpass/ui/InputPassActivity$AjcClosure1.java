/*
 * Around-closure that runs InputPassActivity's click body later. Its state holds the activity, the
 * clicked view and the join point, in the order onClick builds its array, and run hands all three
 * to onClick_aroundBody0.
 */
package com.ixvivex.kl.module.user.compat.setpass.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

//通过AroundClosure函数返回可执行切面逻辑的代码片段
public class InputPassActivity$AjcClosure1 extends AroundClosure {
    public InputPassActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        InputPassActivity target = (InputPassActivity) state[0];
        View anArg = (View) state[1];
        JoinPoint point = (JoinPoint) state[2];
        InputPassActivity.onClick_aroundBody0(target, anArg, point);
        // The click body is void, so the closure returns null.
        return  null;
    }
}
