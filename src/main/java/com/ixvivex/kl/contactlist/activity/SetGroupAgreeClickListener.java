/*
 * Opens the same group picker from the agree layout, ignoring fast repeat clicks; the chosen group
 * comes back through onActivityResult, which updates mGroupId and both group labels.
 */
package com.ixvivex.kl.contactlist.activity;

import android.view.View;

import com.ixvivex.kuliaobase.utils.Utils;

class SetGroupAgreeClickListener implements View.OnClickListener {

    final AddFriendManageActivity activity;

    SetGroupAgreeClickListener(AddFriendManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!Utils.isFastClick())
            SelGroupActivity.start(activity, activity.userInfo.getActNo(), activity.mGroupId, 0);
    }
}
