/*
 * The confirm button of the quit-or-dissolve dialog. Each click becomes an AspectJ JoinPoint and a
 * closure holding this listener, the view and the join point, in that order, and is handed to
 * AspectViewClickManager's around advice. When the advice runs the closure, handleClick acts on
 * the owning fragment through its package-private members.
 */
package com.ixvivex.kl.conversationlist.fragment;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ChatGroupSettingFragment$12 implements View.OnClickListener {
	final ChatGroupSettingFragment outer;

	ChatGroupSettingFragment$12(ChatGroupSettingFragment fragment) {
		this.outer = fragment;
	}

	@Override
	public void onClick(View v) {
		JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);

		try {
			AspectViewClickManager manager = AspectViewClickManager.aspectOf();
			Object[] args = new Object[]{this, v, point};
			manager.methodAroundClick((new ChatGroupSettingFragment$12$AjcClosure1(args)).linkClosureAndJoinPoint(69648));
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private static void ajc$preClinit() {
		Factory factory = new Factory("ChatGroupSettingFragment.java", ChatGroupSettingFragment$12.class);
		onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.conversationlist.fragment.ChatGroupSettingFragment$12", "android.view.View", "v", "", "void"), 1112);
	}

	static {
		ajc$preClinit();
	}

	/**
	 * Reads the fragment's mIsOwner at click time: true dissolves the group, false quits it. It
	 * then closes the fragment's dialogBuilder and forgets it. The null check covers onStop having
	 * already cleared the builder.
	 */
	static final void handleClick(ChatGroupSettingFragment$12 listener, View v, JoinPoint point) {
		if (listener.outer.mIsOwner) {
			listener.outer.dismissGroup();
		} else {
			listener.outer.quitGroup();
		}

		if (listener.outer.dialogBuilder != null) {
			listener.outer.dialogBuilder.dismiss();
		}

		listener.outer.dialogBuilder = null;
	}

	private static JoinPoint.StaticPart onClickJoinPoint;

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
		throw (T) e;
	}
}
