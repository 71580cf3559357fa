/*
 * An AspectJ around-closure for the cancel listener's click. Its run ignores its argument and
 * calls ChatGroupSettingFragment$13.handleClick with the listener, view and join point from state
 * indices 0, 1 and 2.
 */
package com.ixvivex.kl.conversationlist.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChatGroupSettingFragment$13$AjcClosure1 extends AroundClosure {

	public ChatGroupSettingFragment$13$AjcClosure1(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		ChatGroupSettingFragment$13.handleClick((ChatGroupSettingFragment$13)state[0], (View)state[1], (JoinPoint)state[2]);
		return null;
	}
}
