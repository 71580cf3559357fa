/*
 * Error handler for the friend-count stream started by AddFriendClickListener: it shows the
 * throwable's message as a short toast, and the stored listener is not read here.
 */
package com.ixvivex.kl.contactlist.activity;

import com.ixvivex.kuliaobase.toast.ToastManager;

import io.reactivex.functions.Consumer;

class AddFriendErrorConsumer implements Consumer<Throwable> {
    final AddFriendClickListener clickListener;

    AddFriendErrorConsumer(AddFriendClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        ToastManager.getInstance().shortToast(throwable.getMessage());
    }
}
