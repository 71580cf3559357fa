package com.ixvivex.kl.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kimui.ui.adapter.RecentMessageAdapter;
import com.ixvivex.kl.chatassistant.activity.GroupAssistantActivity;
import com.ixvivex.kl.dynamic.ui.FriendDynamicActivity;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.kuliaobase.base.BaseFragment;
import com.ixvivex.kuliaobase.base.Chat;
import com.ixvivex.kuliaobase.base.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.MsgAndRecentManager;
import ixvivex.com.kimsdk.external.assistant.DynamicListener;
import ixvivex.com.kimsdk.external.conversation.ConversationListener;
import ixvivex.com.kimsdk.external.conversation.KConversation;
import ixvivex.com.kimsdk.external.conversation.KConversationManager;
import ixvivex.com.kimsdk.external.dynamics.DynamicHelper;

/**
 * Messages tab: recent conversations (pinned first, then newest), the system-messages row, and
 * search / create group / add friend / scan from the title bar, and the friends' moments row (the
 * dynamic notice: unread replies to me, or a dot for a friend's new moment, kept by KlApplication)
 * that opens their feed.
 */
public class RecentMessageFragment extends BaseFragment implements RecentMessageAdapter.OnItemClickListener {
    private static final String SYSTEM_CONVERSATION_ID = "KuliaoSystem0007";
    private RecentMessageAdapter adapter;
    private final ConversationListener conversationListener = conversation -> refresh();
    private TextView tvFriendDynamic;
    private volatile long dynamicNotices;
    private final DynamicListener dynamicListener = new DynamicListener() {
        @Override
        public void recFriendDynamicChange(long userId) {
            refresh();
        }

        @Override
        public void recDynamicReplyChange(long userId) {
            refresh();
        }
    };

    @Override
    protected int layoutId() {
        return R.layout.fragment_recent_message;
    }

    @Override
    protected void initView(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.rv_recent);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecentMessageAdapter(getContext());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        root.findViewById(R.id.iv_recent_search).setOnClickListener(v -> Chat.getProxy().toConversationSearchActivity(getContext()));
        root.findViewById(R.id.iv_recent_add).setOnClickListener(this::showAddMenu);
        KConversationManager.getInstance().addConversationListener(conversationListener);
        tvFriendDynamic = root.findViewById(R.id.tv_friend_dynamic);
        tvFriendDynamic.setOnClickListener(v -> FriendDynamicActivity.start(getActivity(), false));
        KimClient.addDynamicListener(dynamicListener);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void lazyLoad() {
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        KConversationManager.getInstance().removeConversationListener(conversationListener);
        KimClient.removeDynamicListener(dynamicListener);
        super.onDestroyView();
    }

    private void showAddMenu(View anchor) {
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        menu.getMenu().add(0, 0, 0, R.string.recent_create_group);
        menu.getMenu().add(0, 1, 1, R.string.recent_add_friend);
        menu.getMenu().add(0, 2, 2, R.string.recent_scan);
        menu.getMenu().add(0, 3, 3, R.string.recent_mass_send);
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 0) {
                Chat.getProxy().toCreateOrModifyGroupActivity(getContext());
            } else if (item.getItemId() == 1) {
                Chat.getProxy().toAddFriendsActivity(getContext());
            } else if (item.getItemId() == 3) {
                startActivity(new Intent(getContext(), GroupAssistantActivity.class));
            } else {
                Chat.getProxy().toSweepActivity(this);
            }
            return true;
        });
        menu.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!Chat.getProxy().handleSweepResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Reloads the conversations (unread counts, last messages) off the main thread. */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        Observable.fromCallable(() -> {
            List<KConversation> list = KConversationManager.getInstance().getAllConversation(true);
            list = list == null ? new ArrayList<>() : list;
            dynamicNotices = DynamicHelper.searchDynamicReplyUnreadNum();
            Collections.sort(list, (a, b) -> a.isTop() != b.isTop() ? (a.isTop() ? -1 : 1)
                    : Long.compare(b.getLastMsgTimeStamp(), a.getLastMsgTimeStamp()));
            return list;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(list -> {
                    adapter.setDataSource(list);
                    boolean read = PreferenceUtils.getPrefBoolean(getContext(), PreferenceModel.IS_DYNAMICREAD, true);
                    tvFriendDynamic.setText(getString(R.string.friends_dynamic)
                            + (dynamicNotices > 0 ? " (" + dynamicNotices + ")" : read ? "" : " ●"));
                    long unread = 0;
                    for (KConversation conversation : list) {
                        if (!SYSTEM_CONVERSATION_ID.equals(conversation.getConversationId())) {
                            unread += conversation.getUnReadCount();
                        }
                    }
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).setUnreadCount(unread);
                    }
                }, LogUtils::errorFileLog);
    }

    @Override
    public void onItemClick(KConversation conversation) {
        if (SYSTEM_CONVERSATION_ID.equals(conversation.getConversationId())) {
            Common.getCommonProxy().toSystemMessageActivity(getActivity());
        } else {
            SessionActivity.start(getActivity(), conversation.getConversationType(), conversation.getConversationId());
        }
    }

    @Override
    public void onItemLongClick(KConversation conversation) {
        new AlertDialog.Builder(getContext())
                .setItems(new CharSequence[]{getString(R.string.session_delete_chat)}, (dialog, which) -> {
                    MsgAndRecentManager.deleteMsgAndConversation(conversation.getConversationId());
                    refresh();
                })
                .show();
    }
}
