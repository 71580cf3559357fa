/*
 * The done button of the rename dialog, dispatched through AspectViewClickManager as an AspectJ
 * closure like the other dialog buttons. handleClick validates the typed name. On bad input it
 * marks the field with a red hint; otherwise it closes the dialog and asks the fragment to rename
 * the group.
 */
package com.ixvivex.kl.conversationlist.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ChatGroupSettingFragment$7 implements View.OnClickListener {
	final ChatGroupSettingFragment outer;
	private final EditText edtName;
	private final Dialog descDialog;

	ChatGroupSettingFragment$7(ChatGroupSettingFragment fragment, EditText edtName, Dialog dialog) {
		this.outer = fragment;
		this.edtName = edtName;
		this.descDialog = dialog;
	}

	@Override
	public void onClick(View v) {
		JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);

		try {
			AspectViewClickManager manager = AspectViewClickManager.aspectOf();
			Object[] args = new Object[]{this, v, point};
			manager.methodAroundClick((new ChatGroupSettingFragment$7$AjcClosure1(args)).linkClosureAndJoinPoint(69648));
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private static void ajc$preClinit() {
		Factory factory = new Factory("ChatGroupSettingFragment.java", ChatGroupSettingFragment$7.class);
		onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.conversationlist.fragment.ChatGroupSettingFragment$7", "android.view.View", "v", "", "void"), 857);
	}

	static {
		ajc$preClinit();
	}

	static final void handleClick(ChatGroupSettingFragment$7 listener, View v, JoinPoint point) {
		// The trimmed text goes into the fragment's mTmpName before any check. Example: "  Team  "
		// becomes "Team". Blank input shows the empty-name hint, 16 or more characters show the
		// too-long hint, and 1 to 15 characters pass. The dialog's LengthFilter already caps
		// typing at 15.
		listener.outer.mTmpName = listener.edtName.getText().toString().trim();
		if (TextUtils.isEmpty(listener.outer.mTmpName)) {
			listener.edtName.setText("");
			listener.edtName.setHint(R.string.group_name_not_null);
			listener.edtName.setHintTextColor(Color.RED);
		} else if (listener.outer.mTmpName.length() > 15) {
			listener.edtName.setText("");
			listener.edtName.setHint(R.string.group_name_max);
			listener.edtName.setHintTextColor(Color.RED);
		} else {
			// Passing an empty avatar URL makes updateGroupHttp change only the name.
			listener.descDialog.dismiss();
			listener.outer.updateGroupHttp(listener.outer.mTmpName, "");
		}

	}

	private static JoinPoint.StaticPart onClickJoinPoint;

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
		throw (T) e;
	}
}
