/*
 * Carries the fragment, clicked view and join point captured in ChatSettingFragment.onClick; when
 * the click aspect proceeds, run casts them back by position and calls
 * ChatSettingFragment.performClick.
 */
package com.ixvivex.kl.conversationlist.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChatSettingFragmentClickClosure extends AroundClosure {
    public ChatSettingFragmentClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ChatSettingFragment.performClick((ChatSettingFragment) state[0], ((View) state[1]), ((JoinPoint) state[2]));
        return null;
    }
}
