/*
 * Supplies only the activity_friend_verify_question layout to BaseActivity and leaves both setup
 * hooks empty, so the layout shows with no views bound or data loaded.
 */
package com.ixvivex.kl.contactlist.activity;

import android.os.Bundle;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;

public class FriendVerifyQuestionActivity extends BaseActivity {


    @Override
    protected int layoutId() {
        return R.layout.activity_friend_verify_question;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle bundle) {

    }
}
