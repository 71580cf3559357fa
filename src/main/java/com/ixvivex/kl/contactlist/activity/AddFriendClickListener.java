/*
 * Handles the title bar's right button. Fast repeat clicks are ignored. Otherwise it counts stored
 * friends on an IO thread and hands the under-limit flag to AddFriendPermissionConsumer on the
 * main thread, or any error to AddFriendErrorConsumer. The stream is bound to the activity's
 * lifecycle, so it ends with the screen.
 */
package com.ixvivex.kl.contactlist.activity;

import android.view.View;

import com.ixvivex.kuliaobase.utils.Utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

class AddFriendClickListener implements View.OnClickListener {

    final AddFriendManageActivity activity;

    AddFriendClickListener(AddFriendManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!Utils.isFastClick()) {
            Flowable.create(new FriendCountOnSubscribe(this), BackpressureStrategy.BUFFER)
                    .compose(activity.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AddFriendPermissionConsumer(this), new AddFriendErrorConsumer(this));
        }
    }
}
