/*
 * Opens the group picker from the apply layout with the target's account and current group id; the
 * choice is handled in the activity's onActivityResult.
 */
package com.ixvivex.kl.contactlist.activity;

import android.view.View;

class SelectGroupClickListener implements View.OnClickListener {

    final AddFriendManageActivity activity;

    SelectGroupClickListener(AddFriendManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SelGroupActivity.start(activity, activity.userInfo.getActNo(), activity.mGroupId, 0);
    }
}
