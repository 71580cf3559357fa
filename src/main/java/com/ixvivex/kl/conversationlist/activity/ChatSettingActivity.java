/*
 * Hosts the settings screen for one conversation. getData reads the conversation id, type and flag
 * from the intent. initView then shows ChatSettingFragment for a single chat (type 1) or
 * ChatGroupSettingFragment for any other type. It also subscribes to DeleteConversationEvent on
 * RxBus so the screen closes itself when its own conversation is deleted elsewhere. getData must
 * run before the fragment is chosen, because both the choice and the fragment's arguments come
 * from the fields it fills.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixvivex.kimui.event.DeleteConversationEvent;
import com.ixvivex.kl.conversationlist.fragment.ChatGroupSettingFragment;
import com.ixvivex.kl.conversationlist.fragment.ChatSettingFragment;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.base.BaseFragment;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ChatSettingActivity extends BaseActivity {
    private int conversationType;
    private String conversationId;
    public static final String TAG = ChatSettingActivity.class.getSimpleName();


    public static void start(Context context, String conversationId, int conversationType) {
        Intent starter = new Intent(context, ChatSettingActivity.class);
        starter.putExtra("conversationId", conversationId);
        starter.putExtra("conversationType", conversationType);
        context.startActivity(starter);
    }
    /**
     * Passed on only to the group fragment; it stays 0 when the three-argument start is used,
     * because getData defaults a missing extra to 0.
     */
    private int flag = 0;

    public static void start(Context context, String conversationId, int conversationType, int flag) {
        Intent starter = new Intent(context, ChatSettingActivity.class);
        starter.putExtra("conversationId", conversationId);
        starter.putExtra("conversationType", conversationType);
        starter.putExtra("flag", flag);
        context.startActivity(starter);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_chat_setting;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        getData();

        BaseFragment mainFragment;
        // 1 为单聊，其余为群聊
        if (conversationType == 1) {
            // For single chats the conversation id must parse as a long, otherwise Long.parseLong
            // throws here.
            mainFragment = ChatSettingFragment.newInstance(Long.parseLong(conversationId));
        } else {
            mainFragment = ChatGroupSettingFragment.newInstance(conversationId, flag);
        }
        // The fragment goes into R.id.fragmentContainer of the activity layout, so that container
        // must exist in activity_chat_setting.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, mainFragment).commit();


        addRxBus();
    }

    /**
     * The subscription is tied to the activity lifecycle through bindToLifecycle, and events are
     * observed on the main thread so finish runs on the UI thread.
     */
    private void addRxBus() {
        RxBus.get()
                .toObservable(DeleteConversationEvent.class)//主題
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DeleteConversationEvent>() {//任務
                    @Override
                    public void accept(DeleteConversationEvent msg) {
                        // Events for other conversation ids are ignored; only a match with this
                        // screen's id closes it.
                        if (msg.getConversationId().equals(conversationId)){
                            LogUtils.i("addRxBus--" + TAG + "-- DeleteConversationEvent:" + conversationId);
                            finish();
                        }

                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) {

                        // An error only shows a toast; under RxJava rules the stream then
                        // terminates, so later delete events are no longer received.
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                    }
                });
    }

    private void getData() {
        Intent intent = getIntent();
        conversationId = intent.getStringExtra("conversationId");
        // A missing conversationType falls back to 1, which initView treats as a single chat.
        conversationType = intent.getIntExtra("conversationType", 1);
        flag = intent.getIntExtra("flag", 0);
        Log.i(TAG, "getData conversationId :" + conversationId + "  conversationType:" + conversationType);

    }
}
