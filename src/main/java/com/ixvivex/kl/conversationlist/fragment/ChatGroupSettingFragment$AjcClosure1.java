/*
 * An AspectJ around-closure for the fragment's own onClick. Its run ignores its argument and calls
 * ChatGroupSettingFragment.handleClick with the fragment, view and join point stored at state
 * indices 0, 1 and 2.
 */
package com.ixvivex.kl.conversationlist.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChatGroupSettingFragment$AjcClosure1 extends AroundClosure {

	public ChatGroupSettingFragment$AjcClosure1(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		ChatGroupSettingFragment.handleClick((ChatGroupSettingFragment)state[0], (View)state[1], (JoinPoint)state[2]);
		return null;
	}
}
