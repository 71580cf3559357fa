/*
 * Holds the {activity, view, joinPoint} array built in AboutCoolChatActivity.onClick. When run, it
 * casts each slot back, calls the static handleClick, and returns null because onClick is void.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AboutCoolChatActivityClickClosure extends AroundClosure{

    public AboutCoolChatActivityClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] state = this.state;
        AboutCoolChatActivity.handleClick((AboutCoolChatActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
