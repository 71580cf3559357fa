/*
 * Lets the click aspect proceed into the activity's click handling: state holds the activity, the
 * clicked view and the join point, in that order.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChatAndMsgSettingActivityClickClosure extends AroundClosure {
    public ChatAndMsgSettingActivityClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The args parameter is ignored; the values come from the array given to the constructor.
        Object[] state = this.state;
        ChatAndMsgSettingActivity.handleClick((ChatAndMsgSettingActivity) state[0], (View) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
