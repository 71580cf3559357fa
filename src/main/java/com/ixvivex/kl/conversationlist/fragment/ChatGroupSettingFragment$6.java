/*
 * The cancel button of the rename dialog. Clicks go through AspectViewClickManager as an AspectJ
 * closure holding this listener, the view and the join point, in that order.
 * ChatGroupSettingFragment$6$AjcClosure1 casts them back in that same order before calling
 * handleClick.
 */
package com.ixvivex.kl.conversationlist.fragment;

import android.app.Dialog;
import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ChatGroupSettingFragment$6 implements View.OnClickListener {
	final ChatGroupSettingFragment outer;
	private final Dialog descDialog;

	ChatGroupSettingFragment$6(ChatGroupSettingFragment fragment, Dialog dialog) {
		this.outer = fragment;
		this.descDialog = dialog;
	}

	@Override
	public void onClick(View v) {
		JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);

		try {
			AspectViewClickManager manager = AspectViewClickManager.aspectOf();
			Object[] args = new Object[]{this, v, point};
			manager.methodAroundClick((new ChatGroupSettingFragment$6$AjcClosure1(args)).linkClosureAndJoinPoint(69648));
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private static void ajc$preClinit() {
		Factory factory = new Factory("ChatGroupSettingFragment.java", ChatGroupSettingFragment$6.class);
		onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.conversationlist.fragment.ChatGroupSettingFragment$6", "android.view.View", "v", "", "void"), 851);
	}

	static {
		ajc$preClinit();
	}

	static final void handleClick(ChatGroupSettingFragment$6 listener, View v, JoinPoint point) {
		// Closes the Dialog captured at construction, not the fragment's dialogBuilder. Whatever
		// name was typed is discarded, and nothing is sent.
		listener.descDialog.dismiss();
	}

	private static JoinPoint.StaticPart onClickJoinPoint;

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
		throw (T) e;
	}
}
