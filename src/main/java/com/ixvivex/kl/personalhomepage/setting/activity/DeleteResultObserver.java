/*
 * Receives the deletion result on the main thread and brings the conversation-cleaning screen up
 * to date. On success it removes the deleted ids from the screen's conversations list, toggles the
 * empty page and select-all box, clears the adapter's selection and redraws it, then posts a
 * DeleteConversationEvent on RxBus. A false result or an error shows a failure toast and changes
 * nothing.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import com.ixvivex.kimui.event.DeleteConversationEvent;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

import ixvivex.com.kimsdk.external.conversation.KConversation;

class DeleteResultObserver extends DisposableObserver<Boolean> {
    final ClearClickListener clearListener;

    DeleteResultObserver(ClearClickListener clearListener, List<String> conversationIds) {
        this.clearListener = clearListener;
        this.conversationIds = conversationIds;
    }

    final List<String> conversationIds;

    @Override
    public void onNext(Boolean deleteSucceed) {
        if (deleteSucceed) {
            // Each deleted id is compared with every conversation still in the shared list, and
            // matching entries are removed by index.
            for (String conversationId : conversationIds) {
                for (int i = 0; i < clearListener.conversation.conversations.size(); i++) {
                    KConversation kConversation = clearListener.conversation.conversations.get(i);
                    if (kConversation.getConversationId().equals(conversationId)) {
                        clearListener.conversation.conversations.remove(i);
                    }
                }
            }
            // The adapter is only touched if it exists; the list itself was trimmed above
            // regardless.
            if (clearListener.conversation.cleanStorageAdapter != null) {
                if (clearListener.conversation.conversations.size() == 0) {
                    clearListener.conversation.mBlankviewNodata.showEmpty();
                    clearListener.conversation.mBlankviewNodata.setVisibility(View.VISIBLE);
                    // An emptied list shows the empty page and unchecks select-all, since nothing
                    // is left to select.
                    clearListener.conversation.mCheckAllBox.setChecked(false);
                } else {
                    clearListener.conversation.mBlankviewNodata.setVisibility(View.GONE);
                }
                // Selection is cleared before redrawing so the removed rows leave no selected
                // entries behind.
                clearListener.conversation.cleanStorageAdapter.clearSelectedItem();
                clearListener.conversation.cleanStorageAdapter.notifyDataSetChanged();
            }
            // Broadcasts the deletion on RxBus for other subscribers.
            RxBus.get().post(new DeleteConversationEvent(""));
        } else {
            // A false result shows the failure toast and leaves the list untouched.
            ToastManager.getInstance().shortToast("删除失败");
        }
    }

    @Override
    public void onError(Throwable e) {
        // Errors from the deletion call, such as an exception thrown in the emitter, show the same
        // failure toast.
        ToastManager.getInstance().shortToast("删除失败");

    }

    @Override
    public void onComplete() {

    }
}
