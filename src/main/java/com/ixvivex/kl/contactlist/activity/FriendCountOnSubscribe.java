/*
 * Emits whether the local friend table holds fewer than 5001 friends, so a count of 5000 gives
 * true and 5001 gives false; AddFriendClickListener runs it on an IO thread.
 */
package com.ixvivex.kl.contactlist.activity;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import ixvivex.com.kimsdk.storage.DbManager;

class FriendCountOnSubscribe implements FlowableOnSubscribe<Boolean> {
    final AddFriendClickListener clickListener;

    FriendCountOnSubscribe(AddFriendClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
        long friendCount = DbManager.getInstance().getFriendTbManager().getAllFriendsNum();
        emitter.onNext(friendCount < 5001);
    }
}
