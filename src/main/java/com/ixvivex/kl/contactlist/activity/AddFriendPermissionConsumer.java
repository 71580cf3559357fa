/*
 * Receives the friend-limit flag on the main thread. Under the limit, AGREE mode calls addFriend
 * directly with the applicant's account, the current remark and group and an empty reason. APPLY
 * mode first looks up the target's verify mode through getApplyFriendVerifyType. At the limit it
 * shows the friend-limit toast.
 */
package com.ixvivex.kl.contactlist.activity;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.toast.ToastManager;

import io.reactivex.functions.Consumer;

class AddFriendPermissionConsumer implements Consumer<Boolean> {
    final AddFriendClickListener clickListener;

    AddFriendPermissionConsumer(AddFriendClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void accept(Boolean aBoolean) throws Exception {
        if (aBoolean) {
            if (clickListener.activity.handerStr.equals(AddFriendManageActivity.AGREE)) {
                //同意对方的好友申请
                clickListener.activity.addFriend(clickListener.activity.userInfo.getActNo(), clickListener.activity.getMarkName()
                        , clickListener.activity.mGroupId, "");
            } else if (clickListener.activity.handerStr.equals(AddFriendManageActivity.APPLY)){
                clickListener.activity.getApplyFriendVerifyType();
            }
        } else {
            ToastManager.getInstance().shortToast(R.string.friend_limit_hint);
        }
    }
}
