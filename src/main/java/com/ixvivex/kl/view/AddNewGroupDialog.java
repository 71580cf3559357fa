/*
 * Dialog for naming a new friend group. onCreate inflates the layout, connects both buttons to one
 * shared AddNewGroupClickListener and sizes the window. The package-private fields let that
 * listener read the edit text, the existing groups and the callback. The group list and the
 * callback come from the constructor, and either may be null because the listener null-checks
 * both.
 */
package com.ixvivex.kl.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.ixvivex.kl.utils.HintTextWatcher;
import com.ixvivex.ixvivex.R;

import java.util.List;

import ixvivex.com.kimsdk.external.personnel.FriendGroup;

/**
 * 添加新建分组
 */

public class AddNewGroupDialog extends Dialog {
    EditText mEdtGroupName;
    OnAddNewGroupListener mAddNewGroupListener;
    List<FriendGroup> groupList;
    private View.OnClickListener mBtnListener = new AddNewGroupClickListener(this);

    public AddNewGroupDialog(@NonNull Context context, List<FriendGroup> fgList, OnAddNewGroupListener addNewGroupListener) {
        super(context, R.style.BaseDialog);
        this.groupList = fgList;
        this.mAddNewGroupListener = addNewGroupListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_groupname);
        mEdtGroupName = (EditText) findViewById(R.id.editPwdEt);
        mEdtGroupName.setSingleLine();
        TextView edtTitle = (TextView) findViewById(R.id.messageTv1);
        LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout);

        edtTitle.setText(R.string.add_new_group_title);
        // Caps names at 15 characters while the user types.
        mEdtGroupName.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
        mEdtGroupName.addTextChangedListener(new HintTextWatcher(mEdtGroupName, getContext().getString(R.string.add_new_group_hint)));

        findViewById(R.id.cancelTv).setOnClickListener(mBtnListener);
        findViewById(R.id.ensureTv).setOnClickListener(mBtnListener);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window takes 80% of the display width.
        lp.width = (int) (display.getWidth() * 0.8);
        getWindow().setAttributes(lp);

        // Row height is the dialog width minus 70dp, divided by six. For example, a
        // 1080-pixel-wide display at density 3 gives (864 - 210) / 6 = 109 pixels.
        int height = ((int) (display.getWidth() * 0.8) - ConvertUtils.dp2px(70)) / 6;

        LinearLayout.LayoutParams ln = new LinearLayout.LayoutParams((int) (display.getWidth() * 0.8), height);
        ln.setMargins(0, ConvertUtils.dp2px(17), 0, 0);

        ll.setPadding(ConvertUtils.dp2px(25), 0, ConvertUtils.dp2px(25), 0);

        ll.setLayoutParams(ln);
    }

    /**
     * Receives the entered name only after validation has passed and the dialog has dismissed
     * itself.
     */
    public interface OnAddNewGroupListener {
        void addNewGroup(String groupName);
    }
}
