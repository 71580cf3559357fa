/*
 * Shows the friend-application system messages, marks them all read, and keeps the list in step
 * with later changes. initView finds the views and then starts three things: the load, the
 * RefreshNewFriend subscription and the contact listener. The load marks every new-friend message
 * read and reads them back on an io thread. It then refills mMsgList on the main thread, creates
 * the adapter the first time, and posts RefreshNewFriendRead whether the load succeeds or fails.
 * Contact callbacks for applications rerun the same load. RefreshNewFriend events copy a status
 * into the row of the message tapped last. onDestroy removes the listener and disposes the event
 * subscription.
 */
package com.ixvivex.kl.contactlist.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixvivex.kl.contactlist.adapter.NewInviteMsgAdapter;
import com.ixvivex.kl.event.RefreshNewFriend;
import com.ixvivex.kl.event.RefreshNewFriendRead;
import com.ixvivex.kl.utils.SysMsgUtil;
import com.ixvivex.kl.view.BlankPageView;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.assistant.ContactListener;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.systemMsg.SysMsgHelper;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.utils.LogUtils;

/**
 * The adapter reports accept, delete and item clicks through the OperationListener callbacks
 * below, each with a row position that indexes mMsgList.
 */
public class NewFriendsMsgActivity extends BaseActivity implements NewInviteMsgAdapter.OperationListener {
    public static final String TAG = NewFriendsMsgActivity.class.getSimpleName();
    private ListView mListView;
    private NewInviteMsgAdapter inviteMsgAdapter;
    private BlankPageView blankView;
    /**
     * The list is cleared and refilled in place and never reassigned, so the instance handed to
     * the adapter at creation stays the one this activity edits.
     */
    private List<SystemMessage> mMsgList = new ArrayList<>();

    /**
     * The message of the last row tapped through accept or item click. A RefreshNewFriend event
     * writes its status into the row holding this message.
     */
    private SystemMessage clickedMessage;
    /**
     * Kept so onDestroy can end the RefreshNewFriend subscription.
     */
    private Disposable refreshDisposable;
    /**
     * The same instance must be passed to removeContactListener in onDestroy, so it is held here.
     */
    private MyContactListener myContactListener;

    @Override
    protected int layoutId() {
        return R.layout.activity_new_friends_msg;
    }

    @Override
    protected void initView() {
        mListView = (ListView) findViewById(R.id.list);
        blankView = (BlankPageView) findViewById(R.id.blankView);
        initData();
        addRxbus();
        addListener();


    }

    private void addListener() {
        myContactListener = new MyContactListener();
        KimClient.getInstance().addContactListener(myContactListener);
    }

    private void addRxbus() {
        // The event's message supplies only the status; the row that receives it is chosen by
        // clickedMessage. Errors reach an empty consumer and are dropped.
        refreshDisposable = RxBus.get().toObservable(RefreshNewFriend.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RefreshNewFriend>() {
                    @Override
                    public void accept(RefreshNewFriend refreshNewFriend) throws Exception {
                        SystemMessage systemMessage = refreshNewFriend.getSystemMessage();
                        // Skips the update if the tapped message is no longer in the list.
                        int index = indexOfMessage(clickedMessage);
                        if (index < 0) {
                            return;
                        }
                        mMsgList.get(index).setStatus(systemMessage.getStatus());
                        inviteMsgAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * A linear scan that returns the first position whose auto id equals the message's, or -1 for
     * null or no match. Matching by auto id rather than by object lets a message captured before a
     * reload still find its row after initData has refilled the list with new objects.
     */
    private int indexOfMessage(SystemMessage message) {
        if (message == null) {
            return -1;
        }
        for (int i = 0; i < mMsgList.size(); i++) {
            if (mMsgList.get(i).getAutoId() == message.getAutoId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Left empty; loading runs from the private no-arg initData that initView calls.
     */
    @Override
    protected void initData(Bundle bundle) {

    }

    /**
     * Runs again on each call, including from the contact callbacks, and each run reloads the full
     * message list.
     */
    private void initData() {
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
                // The success flag is emitted but the map below ignores it, so a false result
                // still goes on to the query.
                boolean isOperationSuccess = SysMsgHelper.setAllNewFriendMsgRead();
                emitter.onNext(isOperationSuccess);
            }
        }, BackpressureStrategy.BUFFER)
                .map(new Function<Boolean, List<SystemMessage>>() {
                    @Override
                    public List<SystemMessage> apply(Boolean aBoolean) throws Exception {
                        return SysMsgHelper.searchAllNewFriendMsg();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SystemMessage>>() {
                    @Override
                    public void accept(List<SystemMessage> systemMessages) throws Exception {
                        LogUtils.logi(TAG, "accept ----systemMessages: " + systemMessages.size());
                        // Clear then addAll keeps the same list object instead of swapping in the
                        // returned one.
                        mMsgList.clear();
                        mMsgList.addAll(systemMessages);

                        // Visibility is decided from the refilled list before the adapter is
                        // touched.
                        showBlankView();
                        // Only the first load builds the adapter and registers this activity as
                        // its listener; later loads pass the list to notifyList.
                        if (inviteMsgAdapter == null) {
                            inviteMsgAdapter = new NewInviteMsgAdapter(NewFriendsMsgActivity.this, mMsgList);
                            mListView.setAdapter(inviteMsgAdapter);
                            inviteMsgAdapter.setOperationListener(NewFriendsMsgActivity.this);
                        } else {
                            inviteMsgAdapter.notifyList(mMsgList);
                        }
                        RxBus.get().post(new RefreshNewFriendRead());

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        LogUtils.logi(TAG, "accept -----error--- " + throwable.getMessage());
                        // The error path posts the same event, so anything waiting on the read
                        // state hears back even when the load fails.
                        RxBus.get().post(new RefreshNewFriendRead());
                    }
                });
    }

    /**
     * An empty list hides the ListView and shows the blank page; one or more rows do the reverse.
     */
    private void showBlankView() {
        if (mMsgList.size() == 0) {
            mListView.setVisibility(View.GONE);
            blankView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.GONE);
        }
    }

    @Override
    public void accepteListener(int position) {
        SystemMessage message = mMsgList.get(position);
        // Remembered so that a later RefreshNewFriend event writes its status into this row.
        clickedMessage = message;
        AddFriendManageActivity.startAgree(this, SysMsgUtil.sysMsg2UserInfo(message), message, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops contact callbacks from calling initData after the activity
        // is gone.
        KimClient.getInstance().removeContactListener(myContactListener);
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
        }

    }

    /**
     * Four of the callbacks rerun the full initData load; onFriendDeleted leaves the list as it
     * is.
     */
    class MyContactListener implements ContactListener {
        @Override
        public boolean onFriendApply(SystemMessage systemMessage) {
            initData();
            return false;
        }

        @Override
        public boolean onFriendApplyFailed(SystemMessage systemMessage) {
            initData();
            return false;
        }

        @Override
        public boolean onFriendApplyPassed(SystemMessage systemMessage) {
            initData();
            return false;
        }

        @Override
        public boolean onFriendAdded(SystemMessage systemMessage) {
            initData();
            return false;
        }

        @Override
        public boolean onFriendDeleted(long id) {
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void deleteListener(final int position) {
        // Deletes the row by auto id on the io thread, then removes the same message from the
        // list on the main thread. A false result reloads the list instead of showing the toast;
        // only a thrown exception shows the error message.
        final SystemMessage message = mMsgList.get(position);
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
                // The message was captured from its position before the io work started, so the
                // row is deleted by auto id and not by position.
                boolean result = DbManager.getInstance().getSystemMsgTbManager().deleteSystemMsgByAutoId(message.getAutoId());
                emitter.onNext(result);
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            initData();
                            return;
                        }
                        // The row is looked up again by auto id because the position may have
                        // shifted during the io work. If a reload has already dropped the row,
                        // nothing is removed, but the adapter is still notified and the toast
                        // still shows.
                        int index = indexOfMessage(message);
                        if (index >= 0) {
                            mMsgList.remove(index);
                        }
                        inviteMsgAdapter.notifyDataSetChanged();
                        ToastManager.getInstance().shortToast(R.string.delete_succeed);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                    }
                });
    }

    @Override
    public void itemClickListener(int position) {
        // 详情
        SystemMessage message = mMsgList.get(position);
        // As with accept, this row becomes the target of the next RefreshNewFriend status update.
        clickedMessage = message;
        NewFriendsApplyActivity.start(this, message);
    }
}
