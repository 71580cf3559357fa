/*
 * Shows one chat conversation, single or group, chosen by the conversationType and conversationId
 * extras that start puts on the intent. It loads stored history page by page from the local
 * database, inserts live messages from the SDK listeners, and sends text, voice, image, video,
 * file, location, expression and re-sent collection items through KimClient. onCreate wires the
 * views, the input layout, the adapter, the RxBus subscriptions and the SDK callbacks, then calls
 * clearUnReadMsg, which marks the conversation read and starts the first history load; for groups
 * that load waits for checkGroupMemberReady. The adapter's message list is the shared state that
 * history loads, received messages, send-status callbacks, recalls and deletes all edit, with
 * database work done off the main thread and redraws posted back to it. Registrations made in
 * onCreate are released in onDestroy, and the draft with its @ mention spans is saved in onStop
 * and restored while the input layout is set up.
 */
package com.ixvivex.kimui.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.allefen.kimsdk.kimchat.KimParameter;
import com.ixvivex.kimui.R;
import com.ixvivex.kimui.app.KimUI;
import com.ixvivex.kimui.app.KimUIConfig;
import com.ixvivex.kimui.app.KimUIFileHelper;
import com.ixvivex.kimui.app.KimUILongClickConstant;
import com.ixvivex.kimui.at.Draft;
import com.ixvivex.kimui.at.Mention;
import com.ixvivex.kimui.at.MentionSpan;
import com.ixvivex.kimui.audio.AudioPlayManager;
import com.ixvivex.kimui.audio.IAudioPlayListener;
import com.ixvivex.kimui.bean.ExpressionInfoBean;
import com.ixvivex.kimui.event.DeleteConversationEvent;
import com.ixvivex.kimui.event.DissolveGroupEvent;
import com.ixvivex.kimui.event.KickedOutEvent;
import com.ixvivex.kimui.event.LogutEvent;
import com.ixvivex.kimui.event.QuitGroupEvent;
import com.ixvivex.kimui.event.RecallMessageEvent;
import com.ixvivex.kimui.event.RefreshGroupInfoEvent;
import com.ixvivex.kimui.event.RefreshMsgEvent;
import com.ixvivex.kimui.kim.MessageListener;
import com.ixvivex.kimui.ui.adapter.SessionAdapter;
import com.ixvivex.kimui.ui.viewholder.KCommonViewHolder;
import com.ixvivex.kimui.util.ContactUtils;
import com.ixvivex.kimui.util.KCommonUtils;
import com.ixvivex.kimui.util.KMHelper;
import com.ixvivex.kimui.util.KeyboardUtils;
import com.ixvivex.kimui.util.MessageUtils;
import com.ixvivex.kimui.util.NotificationUtils;
import com.ixvivex.kimui.util.OpenFileUtil;
import com.ixvivex.kimui.util.StickerManager;
import com.ixvivex.kimui.util.TimeUtils;
import com.ixvivex.kimui.util.Utils;
import com.ixvivex.kimui.widget.dialog.KSimpleListDialog;
import com.ixvivex.kimui.widget.input.KChatInputMainLayout;
import com.ixvivex.kuliaobase.aspect.annotation.RequestPermission;
import com.ixvivex.kuliaobase.base.Account;
import com.ixvivex.kuliaobase.base.Common;
import com.ixvivex.kuliaobase.base.Location;
import com.ixvivex.kuliaobase.data.bean.ExpressionPackageBean;
import com.ixvivex.kuliaobase.data.bean.UserExpressionResultBean;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.network.KIMNetWorkManager;
import com.ixvivex.kuliaobase.picture.KIMPictureSelector;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.GestureManager;
import com.ixvivex.kuliaobase.utils.ThreadUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.pandaq.emoticonlib.PandaEmoManager;
import com.pandaq.emoticonlib.listeners.IEmoticonMenuClickListener;
import com.pandaq.emoticonlib.listeners.IStickerSelectedListener;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ixvivex.com.kimsdk.external.KMessageManager;
import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.MsgAndRecentManager;
import ixvivex.com.kimsdk.external.UserHelper;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBack;
import ixvivex.com.kimsdk.external.assistant.MsgCmdType;
import ixvivex.com.kimsdk.external.conversation.KConversation;
import ixvivex.com.kimsdk.external.conversation.KConversationManager;
import ixvivex.com.kimsdk.external.message.body.MediaMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KFileMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KHintMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KImageMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KLocMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KMediaMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KMessageBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KRecallMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KTextMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KVideoMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KVoiceMsgBody;
import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.external.personnel.ChatGroupMember;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.utils.fileUtils.DownloadGlobalCallback;
import ixvivex.com.kimsdk.utils.fileUtils.FileLoad;

import org.aspectj.lang.JoinPoint;

/**
 * Instance state is tied to one conversation: conversationType 1 is handled as a single chat whose
 * conversationId is parsed as a long user id, and 2 as a group whose id is looked up in the group
 * table. Most branches in the class switch on this value.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class SessionActivity extends AppCompatActivity {

    // Plain string posted on RxBus; when initRxBus receives exactly this value it reloads the
    // title from local contact or group data.
    public static final String UPDATE_INFO = "UPDATE_INFO";

    private RelativeLayout rl_top_right_edit;
    private TextView title;
    private TextView time;
    private FrameLayout flNotice;
    private ImageView imgClose;

    private ImageView imgSessionBg;
    private RecyclerView rvMessage;
    private SwipeRefreshLayout refreshLayout;
    private CompositeDisposable disposable;
    private EditText editText;
    private SessionAdapter sessionAdapter;
    private KChatInputMainLayout kChatInputMainLayout;
    // Read only by the REQ_CODE_CAMERA result branch, which sends it as an image message only when
    // it is non-empty and the file exists on disk.
    private String captureImagePath = "";
    // Created lazily by whichever of receiveNewMessage or recallMessage runs first and then shared
    // by both, so received batches and recalls are processed one at a time in submission order. It
    // is shut down and set to null in onDestroy.
    private ExecutorService receiveMessageThread;
    private KSimpleListDialog dialog;
    private TextView tvTitle;
    // Overwritten in onCreate from the intent extra, falling back to 1 when the extra is absent.
    int conversationType = 1;
    String conversationId;
    // userNo and digest come from the account proxy and are passed with every send, resend and
    // recall call to KimClient; userNo is also the caller number for audio and video calls.
    private String userNo;
    private String receiveUserNo;
    private String digest;
    // Own account id: used as the sender argument of obtainSendMsg. getGroupMemberIdString
    // compares member ids against the account proxy's id to leave this account out of the
    // recipient list.
    private long senderId;

    // Own nickname and avatar URL, attached to outgoing, resent and recalled messages as
    // attr_personal_info attributes only while isWithMyInfo is true.
    private String nickname;
    private String avatarUrl;
    // Touch-down coordinates kept by the message list's touch listener so that the up event can
    // tell a tap from a scroll.
    private float scrollX;
    private float scrollY;

    //分页查询每次查询的条数
    private int limit = 10;

    // Auto id of the oldest loaded message, passed as the paging anchor to
    // searchMsgByConversationId. It is 0 for the first load and set back to 0 whenever a bus event
    // forces a full reload.
    private long lastMsgId = 0L;

    private LinearLayout llSeekToUnreadMsg;
    private TextView tvUnreadMsgCount;

    // Unread count read when the screen opens. It widens the first history page, sets
    // mScrollToPosition and drives the jump-to-unread banner; it is cleared when row 0 becomes
    // fully visible, when showUnreadMsgCount finds the unread rows already reachable, or when the
    // banner jump lands on them.
    private int unreadMsgCount = 0;
    // Adapter position of the first unread message, recomputed after each history load as item
    // count minus unreadMsgCount; for example 40 rows with 25 unread gives 15.
    private int mScrollToPosition = 0;

    // Set in onCreate to the negation of the first value of the local user lookup pair, and only
    // for single chats. While true, sends, resends, recalls and expression messages carry the own
    // nickname and avatar attributes; for groups it stays false.
    private boolean isWithMyInfo = false;

    // Receives SDK message events through KMHelper. onMessageReceived and onMessageRecalled return
    // true only when the event belongs to the open conversation; onCmdMessageReceived and
    // onMessageRead return false in every case.
    private MessageListener messageListener = new MessageListener() {
        @Override
        public boolean onMessageReceived(int chatType, String from, List<KMessage> messages) {
            // Both the chat type and the sender id must match, so a single chat and a group that
            // share the same id string are kept apart.
            if (chatType == conversationType && from.equals(conversationId)) {
                receiveNewMessage(messages);
                for (KMessage message : messages) {
                    // Type 0 messages are cast to KHintMsgBody; for hint type 9 the
                    // attr_group_name attribute holds the new group name and becomes the title at
                    // once, without a database lookup.
                    if (message.msgType() == 0) {
                        //收到群信息更新通知
                        KHintMsgBody kHintMsgBody = (KHintMsgBody) message.msgBody();
                        if (kHintMsgBody.hintType() == 9) {
                            Object changeTypeTxt = message.getAttr("attr_group_name");
                            tvTitle.setText(changeTypeTxt.toString());
                        }
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onCmdMessageReceived(List<KMessage> messages) {
            // Each command in the batch is checked separately; only group notice commands whose
            // conversation id equals this screen's id fetch the notice text and show the banner.
            for (KMessage message : messages) {
                if (message.conversationId().equals(conversationId)) {
                    if (message.msgBody() instanceof KCmdMsgBody) {
                        KCmdMsgBody kCmdMsgBody = (KCmdMsgBody) message.msgBody();
                        if (kCmdMsgBody.cmdType() == MsgCmdType.CMD_CHATGROUP_NOTICE) {
                            showGroupNotice(message);
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onMessageRecalled(int chatType, String from, KMessage message) {
            // Same chat type and sender test as onMessageReceived; matching recalls are processed
            // on the receive executor.
            if (chatType == conversationType && from.equals(conversationId)) {
                recallMessage(message);
                return true;
            }
            return false;
        }

        @Override
        public boolean onMessageRead(int chatType, String from, List<KMessage> messages) {
            return false;
        }
    };

    // Registered globally with KimClient in onCreate, so it sees messages sent from any screen.
    // onAttach adds the outgoing message as a row as soon as the SDK reports it, and onSuccess and
    // onFailed both replace that row so its new send status is drawn; attachMessage and
    // updateMessage discard messages of other conversations.
    private final MessageStatusCallBack messageStatusCallBack = new MessageStatusCallBack() {
        @Override
        public void onAttach(KMessage message) {
            attachMessage(message);
        }

        @Override
        public void onSuccess(KMessage message) {
            updateMessage(message);
        }

        @Override
        public void onFailed(KMessage message, int code, String error) {
            updateMessage(message);
        }
    };

    // Refreshes the message row when any download finishes, success or failure, so the downloading
    // state set in downloadMediaMessage is replaced by the message object the SDK reports. Failure
    // code 1001 shows the file-expired toast; other failures show the SDK's own error text.
    private DownloadGlobalCallback downloadGlobalCallback = new DownloadGlobalCallback() {
        @Override
        public void onSuccess(KMessage message, String s) {
            updateMessageList(message);
        }

        @Override
        public void onFailed(KMessage message, int code, String s) {
            updateMessageList(message);
            if (code == 1001) {
                ToastManager.getInstance().shortToast("该文件已过期");
            } else {
                ToastManager.getInstance().shortToast(s);
            }
        }

        @Override
        public void onStart(KMessage message, long l) {
        }
    };

    public static void start(Activity activity, int conversationType, String conversationId) {
        // Puts the two extras onCreate reads. FLAG_ACTIVITY_CLEAR_TOP makes Android finish any
        // activities above an existing instance of this screen in the task instead of stacking
        // them.
        activity.startActivity(new Intent(activity, SessionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("conversationType", conversationType)
                .putExtra("conversationId", conversationId));
    }

    /**
     * 在后台查询会话的未读消息数，并将会话中的消息标记为已读，
     * 然后加载会话的历史消息。
     */
    @SuppressLint("CheckResult")
    private void clearUnReadMsg() {
        // Runs on the io scheduler. It reads the unread count from the conversation object, marks
        // stored messages read using the conversation's last read auto id, and emits the count, or
        // 0 when no conversation is found, to the main thread.
        Flowable.create((FlowableOnSubscribe<Integer>) emitter -> {
            int unReadMsgCount = 0;
            KConversation conversation =
                    KConversationManager.getInstance().getKConversation(conversationId, true);
            if (conversation != null) {
                unReadMsgCount = (int) conversation.getUnReadCount();
                //更新消息的阅读状态
                DbManager.getInstance()
                        .getMsgTbManager()
                        .updateAllMsgAsRead(conversation.getConversationId(), conversation.getLastReadMsgAutoId());
            }
            emitter.onNext(unReadMsgCount);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    // The count has to be stored before firstGetSessionHis, because getSessionHis
                    // sizes its first page from unreadMsgCount and computes mScrollToPosition from
                    // it.
                    unreadMsgCount = integer;
                    firstGetSessionHis();
                    if (integer > 0) {
                        // The conversation list is notified only when something was unread, so
                        // reopening an already-read chat causes no list refresh.
                        MsgAndRecentManager.notifyConversationChanged(conversationId);
                    }
                }, throwable -> {
                    // On a database error the history still loads, skipping the group member
                    // check, and with unreadMsgCount still 0 the default page size is used.
                    getSessionHis();
                });
    }

    private Common.OperationLisener operationLisener;

    private void firstGetSessionHis() {
        // Single chats show the input bar and load history at once. Groups first ask the common
        // proxy whether the member list is ready: getDataFormSrv reports whether a server fetch is
        // needed and hides the input bar during it, and result then decides whether history loads.
        if (conversationType == 1) {
            kChatInputMainLayout.setVisibility(View.VISIBLE);
            getSessionHis();
        } else {
            operationLisener = new Common.OperationLisener() {
                @Override
                public void result(final boolean success) {
                    // Callbacks that arrive after the user has left are ignored, so no view is
                    // touched on a finishing or destroyed activity.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    // Reads the flag stored by the last getDataFormSrv call. After a server fetch,
                    // failure leaves the input bar hidden with a toast and success restores it,
                    // toasts and loads history; when no fetch was needed, history loads without
                    // toasts.
                    if (isNeedGetDataFormSrv) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!success) {
                                    ToastManager.getInstance().shortToast(R.string.get_group_member_fail);
                                } else {
                                    kChatInputMainLayout.setVisibility(View.VISIBLE);
                                    ToastManager.getInstance().shortToast(R.string.get_group_member_success);
                                    getSessionHis();
                                }
                            }
                        });
                    } else {
                        getSessionHis();
                    }
                }

                @Override
                public void getDataFormSrv(final boolean isNeed) {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    // The flag is stored for result before the UI change, which is posted with
                    // runOnUiThread so the views are changed on the main thread whatever thread
                    // the proxy calls from.
                    isNeedGetDataFormSrv = isNeed;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isNeed) {
                                kChatInputMainLayout.setVisibility(View.GONE);
                                ToastManager.getInstance().shortToast(R.string.get_group_member_ing);
                            } else {
                                kChatInputMainLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            };
            // The same listener object is kept in operationLisener, which onStop sets to null.
            Common.getCommonProxy().checkGroupMemberReady(conversationId, operationLisener);
        }
    }

    public void showUnreadMsgCount() {
        // Clears the count when the first fully visible row is 0 or -1, or when all unread rows
        // fit between that row and the end. Example: 30 rows with first fully visible 25 leaves 5
        // rows; 3 unread gives 3 <= 5 and hides the banner, while 8 unread gives 8 > 5 and shows
        // it with the count.
        if (unreadMsgCount > 0) {
            LinearLayoutManager layoutManager =
                    (LinearLayoutManager) rvMessage.getLayoutManager();
            if (layoutManager != null) {
                int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstPosition <= 0 || unreadMsgCount <= sessionAdapter.getItemCount()
                        - firstPosition) {
                    unreadMsgCount = 0;
                    llSeekToUnreadMsg.setVisibility(View.GONE);
                    return;
                }
            }
            llSeekToUnreadMsg.setVisibility(View.VISIBLE);
            tvUnreadMsgCount.setText(
                    StringUtils.getString(R.string.session_unread_message_count, unreadMsgCount));
        } else {
            llSeekToUnreadMsg.setVisibility(View.GONE);
        }
    }

    public void seekToUnreadMsg() {
        // When every unread message is loaded, smooth-scrolls to mScrollToPosition and clears the
        // count. Otherwise it scrolls to row 0 and keeps the count; the scroll listener then
        // clears it once row 0 is fully visible.
        if (unreadMsgCount <= sessionAdapter.getMessageList().size()) {
            rvMessage.smoothScrollToPosition(mScrollToPosition);
            unreadMsgCount = 0;
        } else {
            rvMessage.smoothScrollToPosition(0);
        }
    }

    @SuppressLint("CheckResult")
    private void setImageAdd() {
        // Groups only: the settings button is shown when the stored group has valide 1 and hidden
        // otherwise. A group that is not found also ends up hidden, because RxJava 2 rejects a
        // null onNext item and the error handler hides the button.
        if (conversationType == 1) {
            return;
        }
        Flowable.create((FlowableOnSubscribe<ChatGroup>) emitter -> {
            ChatGroup group = DbManager.getInstance()
                    .getChatGroupTbManager()
                    .searchChatGroup(conversationId);
            emitter.onNext(group);
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chatGroup -> {
                    if (chatGroup != null && chatGroup.getValide() == 1) {
                        rl_top_right_edit.setVisibility(View.VISIBLE);
                    } else {
                        rl_top_right_edit.setVisibility(View.INVISIBLE);
                    }
                }, throwable -> {
                    rl_top_right_edit.setVisibility(View.INVISIBLE);
                });
    }

    // Latest group notice shown in the banner: the command message plus the id, author number,
    // time and text returned by queryNoticeById. Both banner click handlers dereference
    // noticeMessage, and the banner becomes visible only in the same success callback that sets
    // it.
    private KMessage noticeMessage;
    private long noticeId;
    private String actNo;
    private String noticeTime;
    private String noticeContent;

    private void initNotice() {
        // Groups only: restores the banner from the newest stored notice command, so a notice
        // appears when the chat opens and not only when a new notice command arrives.
        if (conversationType == 2) {
            KMessage message = MsgAndRecentManager.searchNewestNoticeMsg(conversationId);
            if (message != null && message.msgBody() instanceof KCmdMsgBody) {
                KCmdMsgBody kCmdMsgBody = (KCmdMsgBody) message.msgBody();
                if (kCmdMsgBody.cmdType() == MsgCmdType.CMD_CHATGROUP_NOTICE) {
                    showGroupNotice(message);
                }
            }
        }
    }

    /**
     * 查询群公告后，获得 相关信息 {long noticeId, String actId, String noticeTime, String noticeContent}
     * 并且做各组件的信息展示
     */
    private void showGroupNotice(final KMessage cmdMessage) {
        // The notice is looked up by the command's request sequence number as text. On success the
        // fields are kept for the banner click and the text and parsed time are shown; a failure
        // leaves the banner as it was.
        Common.getCommonProxy()
                .queryNoticeById(conversationId,
                        String.valueOf(cmdMessage.getRequestSeq()),
                        new Common.OnQueryNewNoticeListener() {
                            @Override
                            public void onSuccess(long noticeId, String actId, String noticeTime, String noticeContent) {
                                SessionActivity.this.noticeId = noticeId;
                                SessionActivity.this.actNo = actId;
                                SessionActivity.this.noticeTime = noticeTime;
                                SessionActivity.this.noticeContent = noticeContent;

                                noticeMessage = cmdMessage;
                                title.setText(noticeContent);
                                time.setText(Utils.parseNoticeTime(SessionActivity.this, noticeTime));
                                flNotice.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onFailure(ApiException e) {

                            }

                        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Account identity and the intent extras are read first, since every later setup step
        // branches on conversationType and conversationId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session);
        disposable = new CompositeDisposable();
        senderId = Account.getAccountProxy().getActId();
        userNo = Account.getAccountProxy().getActNo();
        digest = Account.getAccountProxy().getDigest();
        nickname = Account.getAccountProxy().getNickName();
        avatarUrl = Account.getAccountProxy().getAvatar();
        conversationType = getIntent().getIntExtra("conversationType", 1);
        conversationId = getIntent().getStringExtra("conversationId");
        if (conversationType == 1) {
            // For single chats the id is parsed as a long user id, so a non-numeric id throws
            // here. The local user record supplies receiveUserNo for calls and sets isWithMyInfo;
            // a null pair leaves both at their defaults.
            Pair<Boolean, User> pair = UserHelper.getUserInfoLocal(Long.parseLong(conversationId));
            if (pair != null) {
                receiveUserNo = pair.second.getImUserNo();
                isWithMyInfo = !pair.first;
            }
        }
        KimUI.ins()
                .regActivityGetKeyboardHeight(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        initTitleName();

        rl_top_right_edit = findViewById(R.id.rl_top_right_edit);
        // This listener opens group settings. For single chats it is replaced a few lines further
        // on, because only the last setOnClickListener call stays in effect.
        rl_top_right_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.getCommonProxy()
                        .toGroupInfoActivity(SessionActivity.this,
                                conversationId,
                                new Common.OperationLisener() {
                                    @Override
                                    public void result(boolean success) {
                                    }

                                    @Override
                                    public void getDataFormSrv(boolean isNeed) {
                                    }
                                });
            }
        });
        // A single chat opens its own settings (ChatSettingClickListener passes the chat's type;
        // toGroupInfoActivity above opens group settings only).
        if (conversationType == 1) {
            rl_top_right_edit.setVisibility(View.VISIBLE);
            rl_top_right_edit.setOnClickListener(new ChatSettingClickListener(this));
        }
        findViewById(R.id.rl_top_left_back).setOnClickListener(v -> onBackPressed());
        flNotice = findViewById(R.id.flNotice);
        title = findViewById(R.id.title);
        time = findViewById(R.id.time);
        imgClose = findViewById(R.id.imgClose);
        // Closing marks the notice command read in the database by msgId, hides the banner and
        // clears noticeMessage; a later notice command sets it again.
        imgClose.setOnClickListener(v -> {
            noticeMessage.setIsRead(1);
            DbManager.getInstance()
                    .getMsgTbManager()
                    .updateMsgByMsgId(noticeMessage.msgId(), noticeMessage);
            flNotice.setVisibility(View.GONE);
            noticeMessage = null;
        });
        // Opening the notice also marks it read and hides the banner, then passes the fields
        // stored by showGroupNotice to the notice screen; noticeMessage is kept here.
        flNotice.setOnClickListener(v -> {
            noticeMessage.setIsRead(1);
            DbManager.getInstance()
                    .getMsgTbManager()
                    .updateMsgByMsgId(noticeMessage.msgId(), noticeMessage);
            flNotice.setVisibility(View.GONE);
            Common.getCommonProxy()
                    .toNoticeActivity(SessionActivity.this,
                            noticeId,
                            actNo,
                            noticeTime,
                            noticeContent,
                            conversationId,
                            true);
        });
        imgSessionBg = findViewById(R.id.imgSessionBg);
        rvMessage = findViewById(R.id.rvMessage);
        closeRvDefaultAnimator(rvMessage);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh loads the next older page; after the first load getSessionHis anchors on
        // the oldest loaded row.
        refreshLayout.setOnRefreshListener(this::getSessionHis);
        llSeekToUnreadMsg = (LinearLayout) findViewById(R.id.llSeekToUnreadMsg);
        tvUnreadMsgCount = (TextView) findViewById(R.id.tvUnreadMsgCount);
        llSeekToUnreadMsg.setOnClickListener(v -> {
            // The jump runs first and the banner is hidden regardless of whether the jump cleared
            // the count.
            seekToUnreadMsg();
            llSeekToUnreadMsg.setVisibility(View.GONE);
        });

        // Keeps three pieces of state for other code: reaching row 0 clears the unread banner,
        // isRvScroll blocks the long-press menu while the list moves, and isLastItem records
        // whether the list came to rest on its last row after a downward scroll, which
        // receiveNewMessage uses to decide whether to follow new messages.
        rvMessage.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                        unreadMsgCount = 0;
                        llSeekToUnreadMsg.setVisibility(View.GONE);
                    }
                }
                // isLastItem is recomputed only when scrolling stops. Example: 50 rows with last
                // fully visible 49 after a downward fling gives true; resting at 45, or reaching
                // 49 with an upward last step, gives false.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isRvScroll = false;
                    int position = 0, total = 0;
                    if (layoutManager != null) {
                        position = layoutManager.findLastCompletelyVisibleItemPosition();
                        total = layoutManager.getItemCount();
                    }
                    //滑动到最后
                    isLastItem = position == total - 1 && isSlidingToLast;
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Starting a drag also resets the input layout, collapsing the keyboard or
                    // open panel.
                    isRvScroll = true;
                    kChatInputMainLayout.reset();
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    isRvScroll = true;
                }
            }

            // Direction of the latest scroll step: true for downward or zero movement, that is dy
            // >= 0.
            boolean isSlidingToLast = true;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                isSlidingToLast = dy >= 0;
            }
        });

        // 点击消息列表（非滑动）时隐藏键盘
        rvMessage.setOnTouchListener((v, event) -> {
            // Records the down position; on up, a movement of at most 5 pixels on both axes counts
            // as a tap and resets the input layout. Returning false lets the RecyclerView still
            // scroll and dispatch row clicks.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scrollX = event.getX();
                scrollY = event.getY();
            }

            if (event.getAction() == MotionEvent.ACTION_UP
                    && v.getId() != 0) {
                //在rv非滑动的情况下，如果键盘弹出，就隐藏键盘
                if (Math.abs(scrollX - event.getX()) <= 5
                        && Math.abs(scrollY - event.getY()) <= 5) {
                    kChatInputMainLayout.reset();
                }
            }
            return false;
        });

        // Order matters here: the input layout must exist before clearUnReadMsg, whose callback
        // shows or hides it, and initData must create the adapter before the SDK listeners and the
        // first history load touch it.
        initNotice();
        initInputLayout();
        initData();
        initRxBus();
        setImageAdd();
        registerMessageStatusCallback();
        registerEventListener();
        clearSelfNotification();
        clearUnReadMsg();
    }

    private void clearSelfNotification() {
        // Cancels the notification for this conversation; the tag is IM_NOTIFICATION_TAG formatted
        // with the conversation id and type, so only a notification posted under the same
        // formatted tag is cancelled.
        NotificationUtils.ins()
                .cancelIM(String.format(Locale.getDefault(), KimUIConfig.IM_NOTIFICATION_TAG, conversationId, conversationType));
    }

    /**
     * 注册消息发送的状态监听器
     */
    private void registerMessageStatusCallback() {
        // Both registrations are global and use the field instances, which
        // removeMessageStatusCallback passes back in onDestroy.
        KimClient.adMessageStatusCallBack(messageStatusCallBack);
        KMessageManager.addDownloadFileListener(downloadGlobalCallback);
    }

    private void removeMessageStatusCallback() {
        KimClient.removeMessageStatusCallBack(messageStatusCallBack);
        KMessageManager.removeDownloadFileListener(downloadGlobalCallback);
    }

    private void initTitleName() {
        // Single chats take the display name from ContactUtils; groups read the stored group name
        // on the calling thread and keep the current title when no group row exists.
        if (conversationType == 1) {
            tvTitle.setText(ContactUtils.displayName(conversationId, conversationType));
        } else {
            ChatGroup group = DbManager.getInstance()
                    .getChatGroupTbManager()
                    .searchChatGroup(conversationId);
            if (group != null) {
                tvTitle.setText(group.getGroupName());
            }
        }
    }

    // Flag from the group member check: true while the member list has to be fetched from the
    // server; read in the result callback.
    private boolean isNeedGetDataFormSrv = false;

    private void initInputLayout() {
        // Connects the input bar to this screen: text changes maintain @ mention spans, send and
        // record callbacks build messages, the more-menu dispatches by string resource id, and
        // sticker picks become expression messages. It ends by restoring the saved draft.
        kChatInputMainLayout = findViewById(R.id.kChatInputMainLayout);
        editText = kChatInputMainLayout.getChatInputBar()
                .getEditText();
        // The sticker panel is configured only when PandaEmoManager is not already set up to show
        // stickers.
        if (!PandaEmoManager.getInstance()
                .isShowStickers()) {
            StickerManager.ins()
                    .configPandaEmoView(this);
        }
        kChatInputMainLayout.bindToContent(findViewById(R.id.flContent));
        kChatInputMainLayout.setKChatInputMainListener(new KChatInputMainLayout.KChatInputMainListener() {

            @Override
            public void onTyping(CharSequence s, int start, int before, int count) {
                // Arguments follow TextWatcher.onTextChanged: count characters starting at start
                // replaced before old ones. An emptied field has no spans left to maintain.
                if (TextUtils.isEmpty(s.toString())) {
                    return;
                }
                // Only groups react. Typing a single '@' opens the member picker, whose result
                // comes back under REQ_CODE_SELECT_AT_PEOPLE and replaces that '@' with a mention.
                if (conversationType == 2) {
                    if (before == 0 && count == 1 && s.charAt(start) == '@') {
                        //开启选择@联系人界面
                        Common.getCommonProxy()
                                .toSelectAtPeopleActivity(SessionActivity.this, conversationId, REQ_CODE_SELECT_AT_PEOPLE);
                    }
                    if (getCurrentFocus() == editText) {
                        // One character deleted. Mention spans end with a space and use
                        // SPAN_INCLUSIVE_EXCLUSIVE, so deleting that space leaves a span ending
                        // exactly at start and the rest of the mention is deleted as a unit.
                        // Example: '@Ann ' spans 0 to 5; deleting index 4 leaves '@Ann' spanning 0
                        // to 4 with start 4, so '@Ann' is removed. A deletion inside a span only
                        // drops the span and keeps the text.
                        if (before == 1 && count == 0) {
                            Editable editable = editText.getText();
                            MentionSpan[] spans =
                                    editable.getSpans(0, editable.length(), MentionSpan.class);
                            if (spans != null) {
                                for (MentionSpan span : spans) {
                                    if (editable.getSpanEnd(span) == start
                                            && editable.getSpanFlags(span) == Spanned.SPAN_INCLUSIVE_EXCLUSIVE) {
                                        editable.delete(editable.getSpanStart(span), editable.getSpanEnd(span));
                                        editable.removeSpan(span);
                                        break;
                                    }
                                    if (start >= editable.getSpanStart(span) && start < editable.getSpanEnd(span)) {
                                        editable.removeSpan(span);
                                        break;
                                    }
                                }
                            }
                        }
                        // Typing inside a mention removes its span, so an edited name turns into
                        // plain text and is not sent as a mention.
                        if (before == 0 && count > 0) {
                            Editable editable = editText.getText();
                            MentionSpan[] spans =
                                    editable.getSpans(0, editable.length(), MentionSpan.class);
                            if (spans != null) {
                                for (MentionSpan span : spans) {
                                    if (start >= editable.getSpanStart(span) && start < editable.getSpanEnd(span)) {
                                        editable.removeSpan(span);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onSendBtnClicked(String msg) {
                sendSimpleMessage(msg);
            }

            @Override
            public void onAudioStart() {
                // Any playing voice message stops before recording starts.
                stopPlayVoice();
            }

            @Override
            public void onAudioFinish(String path, long duration) {
                sendVoiceMessage(path, duration);
            }

            @Override
            public void onMoreItemClick(int itemId) {
                // Menu entries are identified by their string resource ids rather than by
                // position.
                if (itemId == R.string.session_menu_image) {
                    toSelPic();
                } else if (itemId == R.string.session_menu_location) {
                    locationChat();
                } else if (itemId == R.string.session_menu_capture) {
                    cameraChat();
                } else if (itemId == R.string.session_menu_voice_call) {
                    audioChat();
                } else if (itemId == R.string.session_menu_video_call) {
                    videoChat();
                } else if (itemId == R.string.session_menu_video) {
                    smallVideoChat();
                } else if (itemId == R.string.session_menu_collection) {
                    collectChat();
                } else if (itemId == R.string.session_menu_file) {
                    fileChat();
                }
            }

            @Override
            public void onTouchEditText() {
                // Touching the input field scrolls to the newest message after toRvBottom's delay.
                toRvBottom();
            }
        });
        kChatInputMainLayout.setEmotionExtClickListener(new IEmoticonMenuClickListener() {
            @Override
            public void onTabAddClick(View v) {
                Common.getCommonProxy()
                        .toExpStoreActivity(SessionActivity.this, REQ_CODE_EXP_STORE);
            }

            @Override
            public void onTabSettingClick(View v) {
                Common.getCommonProxy()
                        .toExpSettingActivity(SessionActivity.this, REQ_CODE_EXP_SETTING);
            }
        });
        kChatInputMainLayout.setEmotionSelectedListener(new IStickerSelectedListener() {
            @Override
            public void onStickerSelected(String pkgTag, String stickerName) {
                // Groups are checked first: an invalid or left group, or a member list with nobody
                // but this account, blocks the send with a toast. The sticker is then matched by
                // file name without extension against the cached expression data, 'selfSticker'
                // against the user's own expressions and any other tag against every package's
                // images.
                if (pkgTag == null || stickerName == null) {
                    return;
                }
                String groups = "";
                if (conversationType == 2) {
                    if (checkGroupStatus()) {
                        return;
                    }
                    groups = getGroupMemberIdString();
                    //如果是群聊，并且没有获取群成员信息，不允许发表情
                    if (TextUtils.isEmpty(groups)) {
                        ToastManager.getInstance()
                                .shortToast(R.string.group_member_empty);
                        return;
                    }
                }
                UserExpressionResultBean bean = Common.getCommonProxy()
                        .getExpResultData();
                if ("selfSticker".equals(pkgTag)) {
                    //自定义
                    for (UserExpressionResultBean.ExpressionBean expression : bean.getExpression()) {
                        if (FileUtils.getFileNameNoExtension(stickerName)
                                .equals(expression.getId())) {
                            ExpressionInfoBean expressionInfoBean = new ExpressionInfoBean(
                                    expression.getId(),
                                    "",
                                    expression.getImgUrl(),
                                    expression.getSourceType(),
                                    "");
                            sendExpMessage(expressionInfoBean, groups);
                            break;
                        }
                    }
                } else {
                    //系统
                    for (ExpressionPackageBean expressionPackageBean : bean.getExpressionPkg()) {
                        for (ExpressionPackageBean.ExpressionBean imgs : expressionPackageBean.imgs) {
                            if (FileUtils.getFileNameNoExtension(stickerName)
                                    .equals(imgs.id)) {
                                ExpressionInfoBean expressionInfoBean =
                                        new ExpressionInfoBean(imgs.id, expressionPackageBean.id, imgs.imgUrl, imgs.sourceType, imgs.description);
                                sendExpMessage(expressionInfoBean, groups);
                                // This break only leaves the current package's image loop; later
                                // packages are still searched.
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onCustomAdd() {
                Common.getCommonProxy()
                        .toMyCollectExpActivity(SessionActivity.this);
            }
        });
        // The chat type goes to the input layout, then the draft is restored; setDraft needs the
        // editText taken from the input bar.
        kChatInputMainLayout.setSessionType(conversationType);
        setDraft();
    }

    /**
     * 发送自定义表情
     * description：如果description非空，则直接发送description，否则发送默认值。
     *
     * @param bean 自定义表情内容
     */
    private void sendExpMessage(ExpressionInfoBean bean, String groups) {
        // The expression travels as a text message whose text is the description or the generic
        // expression label. attr_expression marks it, and attr_expression_content holds the bean
        // as JSON, which the item click handler and uploadExp parse back.
        String description = StringUtils.getString(R.string.headline_expression);
        if (!TextUtils.isEmpty(bean.description)) {
            description = bean.description;
        }
        KMessage message;
        // Single chats address the peer id with an empty fourth argument; groups put the member id
        // list third and the group id fourth, the same layout sendMessage uses.
        if (conversationType == 1) {
            message = KMessage.obtainSendMsg(conversationType,
                    senderId,
                    conversationId,
                    "",
                    new KTextMsgBody(description));
            message.setAttrs("attr_expression", true);
        } else {
            message = KMessage.obtainSendMsg(conversationType,
                    senderId,
                    groups,
                    conversationId,
                    new KTextMsgBody(description));
            message.setAttrs("attr_expression", true);
        }
        message.setAttrs("attr_expression_content", new Gson().toJson(bean));
        // 设置自定义属性：好友 IM聊天类型
        message.setAttrs("attr_friend_not_im_chat_type", bean.sourceType);

        // 如果是非好友，设置自定义属性：个人信息的昵称和头像
        if (isWithMyInfo) {
            message.setAttrs("attr_personal_info_nickname", nickname);
            message.setAttrs("attr_personal_info_avatarUrl", avatarUrl);
        }

        // A null per-message callback is passed, so this screen's row updates depend on the
        // messageStatusCallBack registered in onCreate.
        KimClient.getInstance()
                .sendMessage(message, userNo, digest, null);
    }

    private void toRvBottom() {
        // Runs after 200 ms on the UI thread and scrolls to the last row only when the list has
        // rows.
        ThreadUtils.runOnUIDelayed(() -> {
            if (null != rvMessage) {
                if (sessionAdapter.getMessageList()
                        .size() > 0) {
                    rvMessage.scrollToPosition(sessionAdapter.getMessageList()
                            .size() - 1);
                }
            }
        }, 200);
    }

    /**
     * 获取群成员列表（不含自己），并用 , 分割
     */
    private String getGroupMemberIdString() {
        // Example: stored members 11, 12 and 13 with own id 12 give '11,13'. An empty result, when
        // no members are stored or only this account is, makes callers refuse to send.
        StringBuilder sb = new StringBuilder();
        List<ChatGroupMember> list = DbManager.getInstance()
                .getChatGroupMemberTbManager()
                .searchChatGroupAllMember(conversationId);
        for (int i = 0; i < list.size(); i++) {
            ChatGroupMember groupMember = list.get(i);
            if (groupMember.getMemberImId() == Account.getAccountProxy()
                    .getActId()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(groupMember.getMemberImId());
        }
        return sb.toString();
    }

    private void collectChat() {
        // The chosen collection item comes back under REQ_CODE_COLLECT and is sent again as a new
        // message.
        Common.getCommonProxy()
                .toCollectActivity(SessionActivity.this, true, REQ_CODE_COLLECT);
    }

    @RequestPermission(permissions = {Manifest.permission_group.LOCATION})
    public void locationChat() {
        // The map screen reports the chosen place through the lambda, which sends it as a location
        // message; a REQ_CODE_LOCAL result itself does nothing in onActivityResult.
        Location.getLocationProxy()
                .toMapActivity(this,
                        REQ_CODE_LOCAL,
                        (address, province, city, area, latitude, longitude) -> sendLocalMessage(latitude,
                                longitude,
                                address));
    }

    @RequestPermission(permissions = {Manifest.permission_group.STORAGE,
            Manifest.permission_group.CAMERA,
            Manifest.permission_group.LOCATION})
    public void cameraChat() {
        // Continues only when the call SDK's isCall() returns true; false shows the in-call toast
        // instead of opening the camera.
        if (!com.allefen.kimsdk.kimchat.KimClient.getInstance()
                .isCall()) {
            ToastManager.getInstance()
                    .shortToast(R.string.in_call_please_wait);
            return;
        }
        toCaptureActivity();
    }

    @RequestPermission(permissions = {Manifest.permission_group.STORAGE,
            Manifest.permission_group.CAMERA,
            Manifest.permission_group.MICROPHONE,
            Manifest.permission_group.LOCATION})
    public void smallVideoChat() {
        // Same isCall() test as cameraChat before starting the video recorder.
        if (!com.allefen.kimsdk.kimchat.KimClient.getInstance()
                .isCall()) {
            ToastManager.getInstance()
                    .shortToast(R.string.in_call_please_wait);
            return;
        }
        startRecordVideo();
    }

    @RequestPermission(permissions = {Manifest.permission_group.STORAGE,
            Manifest.permission_group.MICROPHONE})
    public void audioChat() {
        // Three checks in order: an active network, the peer passing the local isUserLegalLocal
        // check (its toast says the peer is blocked and sending failed), and isCall() returning
        // true. The conversation id is parsed as a user id, so this path expects a single chat;
        // the call then connects own and peer user numbers with an empty result callback.
        if (!KIMNetWorkManager.getInstance()
                .isActive()) {
            ToastManager.getInstance()
                    .shortToast(R.string.http_error_network_error);
            return;
        }
        if (!UserHelper.isUserLegalLocal(Long.parseLong(conversationId))) {
            ToastManager.getInstance()
                    .shortToast("已拉黑,发送失败");
            return;
        }
        if (!com.allefen.kimsdk.kimchat.KimClient.getInstance()
                .isCall()) {
            ToastManager.getInstance()
                    .shortToast(R.string.in_call_please_wait);
            return;
        }
        com.allefen.kimsdk.kimchat.KimClient.getInstance()
                .getConnectAudio(SessionActivity.this,
                        userNo,
                        receiveUserNo,
                        success -> {
                        });
    }

    @RequestPermission(permissions = {Manifest.permission_group.CAMERA,
            Manifest.permission_group.MICROPHONE,
            Manifest.permission_group.LOCATION})
    public void videoChat() {
        // Same three checks as audioChat, in the same order, before connecting a video call.
        if (!KIMNetWorkManager.getInstance()
                .isActive()) {
            ToastManager.getInstance()
                    .shortToast(R.string.http_error_network_error);
            return;
        }
        if (!UserHelper.isUserLegalLocal(Long.parseLong(conversationId))) {
            ToastManager.getInstance()
                    .shortToast("已拉黑,发送失败");
            return;
        }
        if (!com.allefen.kimsdk.kimchat.KimClient.getInstance()
                .isCall()) {
            ToastManager.getInstance()
                    .shortToast(R.string.in_call_please_wait);
            return;
        }
        com.allefen.kimsdk.kimchat.KimClient.getInstance()
                .getConnectVideo(SessionActivity.this,
                        userNo,
                        receiveUserNo,
                        success -> {
                        });
    }

    @RequestPermission(permissions = {Manifest.permission_group.STORAGE})
    public void fileChat() {
        // Gesture handling is set to ignore gestures before opening the system picker for any
        // openable file type; the picked Uri returns under REQ_CODE_FILE_MANAGER.
        GestureManager.getInstance().setIsIgnoreGesture(true);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQ_CODE_FILE_MANAGER);
    }

    private void initData() {
        // Creates the adapter and wires its row callbacks: a tap opens or plays content, a long
        // press shows the action menu, the resend mark resends or downloads again, an avatar tap
        // opens a profile, and an avatar long press inserts a mention. The layout manager and
        // adapter are attached last.
        sessionAdapter = new SessionAdapter(this);
        sessionAdapter.isSessionRecord(false);
        sessionAdapter.setOnItemClickListener((v, viewHolder, message, position) -> {
            // Notify rows ignore taps. Stream messages are call records and start a new call of
            // the same kind instead of opening content.
            if (MessageUtils.isNotifyMessage(message)) {
                return;
            }
            if (!MessageUtils.isStream(message)) {
                if (MessageUtils.isExpressionMessage(message)) {
                    ExpressionInfoBean expressionInfoBean = new Gson()
                            .fromJson(message.getAttr("attr_expression_content", "")
                                    .toString(), ExpressionInfoBean.class);
                    // Expressions without a package id are the user's own images and open in the
                    // image viewer; store expressions open their package page instead.
                    if (TextUtils.isEmpty(expressionInfoBean.packageId)) {
                        //表情展示大图
                        Common.getCommonProxy()
                                .toImageDetail(this,
                                        expressionInfoBean.sourceType,
                                        expressionInfoBean.url,
                                        expressionInfoBean.id);
                    } else {
                        //跳转表情商店详情
                        Common.getCommonProxy()
                                .toExpressionInfo(this, expressionInfoBean.packageId);
                    }
                    return;
                }
                KMessageBody body = message.msgBody();
                // The source type attribute, or KimUIConfig.MODULE_IM_CHAT when absent, travels
                // with the picture to the gallery.
                String chatType = getSourceType(message);
                if (body instanceof KImageMsgBody) {
                    KImageMsgBody imageMsgBody = (KImageMsgBody) body;
                    ImageGalleryActivity.ChatPicture uriTarget =
                            new ImageGalleryActivity.ChatPicture(message.getAutoId(),
                                    message.msgId(),
                                    message.senderId(),
                                    imageMsgBody.localPath(),
                                    imageMsgBody.remoteUrl(),
                                    message.timeStamp(),
                                    chatType);
                    ImageGalleryActivity.start(this,
                            message.conversationId(),
                            uriTarget);
                } else if (body instanceof KVoiceMsgBody) {
                    KVoiceMsgBody voiceMsgBody = (KVoiceMsgBody) body;
                    // Voice rows are refused with the in-call toast while KimParameter's type
                    // number is non-zero. A voice with no local file starts a download, and the
                    // row refreshes through downloadGlobalCallback when that ends.
                    if (KimParameter.getInstance()
                            .getTypeNumber() != 0) {
                        ToastManager.getInstance()
                                .shortToast(R.string.in_call_please_wait);
                    } else {
                        if (FileUtils.isFileExists(voiceMsgBody.localPath())) {
                            String speakerPlay;
                            if (Common.getCommonProxy()
                                    .getSpeakerOnOrOff()) {
                                speakerPlay = StringUtils.getString(R.string.play_voice_mode,
                                        StringUtils.getString(R.string.speaker));
                            } else {
                                speakerPlay = StringUtils.getString(R.string.play_voice_mode,
                                        StringUtils.getString(R.string.earpiece));
                            }
                            // The speaker or earpiece toast appears only when nothing is playing,
                            // because a tap during playback stops it inside playVoice.
                            if (!AudioPlayManager.getInstance()
                                    .isPlaying()) {
                                ToastManager.getInstance()
                                        .shortToast(speakerPlay);
                            }
                            playVoice(message, position);
                        } else {
                            downloadMediaMessage(message, position);
                        }
                    }
                } else if (body instanceof KVideoMsgBody) {
                    // Video rows follow the same rule: refused while the type number is non-zero,
                    // downloaded when no local file exists, otherwise opened in the small video
                    // player.
                    if (KimParameter.getInstance()
                            .getTypeNumber() != 0) {
                        ToastManager.getInstance()
                                .shortToast(R.string.in_call_please_wait);
                    } else {
                        KVideoMsgBody videoMsgBody = (KVideoMsgBody) body;
                        if (!FileUtils.isFileExists(videoMsgBody.localPath())) {
                            downloadMediaMessage(message, position);
                        } else {
                            SmallVideoActivity.start(SessionActivity.this,
                                    message.msgId(),
                                    videoMsgBody.localPath(),
                                    videoMsgBody.remoteUrl(),
                                    videoMsgBody.thumbUrl());
                        }
                    }
                } else if (body instanceof KFileMsgBody) {
                    KFileMsgBody fileMsgBody = (KFileMsgBody) body;
                    // Only media files are refused during a call; other file types still open
                    // while the type number is non-zero.
                    if (OpenFileUtil.isMedia(fileMsgBody.localPath()) && KimParameter.getInstance()
                            .getTypeNumber() != 0) {
                        ToastManager.getInstance()
                                .shortToast(R.string.in_call_please_wait);
                    } else {
                        if (FileUtils.isFileExists(fileMsgBody.localPath())) {
                            try {
                                // Files saved without an extension get the mime type appended
                                // before opening. Example: '/cache/report' with mime type 'pdf'
                                // opens '/cache/report.pdf'. Any exception while starting the
                                // viewer shows the open-failed toast.
                                if (fileMsgBody.localPath()
                                        .lastIndexOf(".") == -1) {
                                    startActivity(OpenFileUtil.openFile(fileMsgBody.localPath() + "." + fileMsgBody.mimeType()));
                                } else {
                                    startActivity(OpenFileUtil.openFile(fileMsgBody.localPath()));
                                }
                            } catch (Exception e) {
                                ToastManager.getInstance()
                                        .shortToast(R.string.open_file_failed_alert);
                            }
                        } else {
                            downloadMediaMessage(message, position);
                        }
                    }
                } else if (body instanceof KLocMsgBody) {
                    KLocMsgBody locMsgBody = (KLocMsgBody) body;
                    // Location rows open the map only when both coordinates are non-zero and the
                    // address is non-empty; the map call takes longitude before latitude.
                    if (locMsgBody.latitude() != 0 && locMsgBody.longitude() != 0) {
                        if (!TextUtils.isEmpty(locMsgBody.address())) {
                            Common.getCommonProxy()
                                    .toMapActivity(SessionActivity.this,
                                            locMsgBody.longitude(),
                                            locMsgBody.latitude(),
                                            locMsgBody.address());
                        }
                    }
                }
            } else {
                //音视频通话记录，点击重新发起通话
                if (message.hasAttr("attr_audio_stream")) {
                    audioChat();
                } else if (message.hasAttr("attr_video_stream")) {
                    videoChat();
                }
            }
        });

        sessionAdapter.setOnItemLongClickListener((v, viewHolder, message, position) -> {
            // Ignored while the list is moving. An open menu is dismissed first so only one
            // exists, and the item list is chosen per message by KimUILongClickConstant.
            if (isRvScroll) {
                return;
            }
            if (dialog != null) {
                dialog.dismiss();
            }

            dialog = new KSimpleListDialog.Builder(SessionActivity.this)
                    .setList(KimUILongClickConstant.getChatMenuItems(message))
                    .setCallBack(itemId -> {
                        if (itemId == R.string.msg_item_copy) {
                            copyMessage(message);
                        } else if (itemId == R.string.msg_item_delete) {
                            deleteMessage(message, position, false);
                        } else if (itemId == R.string.msg_item_forward) {
                            // sendStatus 1 means the message is still being sent, so forward,
                            // collect, revoke and add-expression are refused until it settles;
                            // copy and delete are allowed.
                            if (message.sendStatus() == 1) {
                                ToastManager.getInstance()
                                        .shortToast("消息发送中，无法转发");
                                return;
                            }
                            relayMessage(message);
                        } else if (itemId == R.string.msg_item_collect) {
                            if (message.sendStatus() == 1) {
                                ToastManager.getInstance()
                                        .shortToast("消息发送中，无法收藏");
                                return;
                            }
                            collectMsg(message);
                        } else if (itemId == R.string.msg_item_revoke) {
                            if (message.sendStatus() == 1) {
                                ToastManager.getInstance()
                                        .shortToast("消息发送中，无法撤回");
                                return;
                            }
                            revokeMessage(message, position);
                        } else if (itemId == R.string.msg_item_collect_expression) {
                            if (message.sendStatus() == 1) {
                                ToastManager.getInstance()
                                        .shortToast("消息发送中，无法添加表情");
                                return;
                            }
                            uploadExp(message);
                        } else if (itemId == R.string.msg_item_play) {
                            // The play item flips the stored speaker or earpiece preference that
                            // playVoice uses for the next playback.
                            Common.getCommonProxy()
                                    .setSpeakerOnOrOff(!Common.getCommonProxy()
                                            .getSpeakerOnOrOff());
                        }
                    })
                    .create();
            dialog.show();
        });

        sessionAdapter.setOnItemResendClickListener((v, viewHolder, message, position) -> {
            // direction 1 marks own outgoing messages; media bodies resend through
            // resendFileMessage, which carries the storage permission annotation. For received
            // messages the same mark retries the attachment download.
            if (message.direction() == 1) {
                //如果是主动发送，执行重发操作
                if (message.msgBody() instanceof KMediaMsgBody) {
                    resendFileMessage(message, position);
                } else {
                    resendMessage(message, position);
                }
            } else {
                downloadMediaMessage(message, position);
            }
        });

        sessionAdapter.setOnAvatarClickListener(new SessionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, KCommonViewHolder viewHolder, KMessage message, int position) {
                // The sender is looked up in local data; taps on unknown senders do nothing.
                User user = UserHelper.getUserLocal(message.senderId());
                if (null != user) {
                    Common.getCommonProxy()
                            .toUserInfoActivity(SessionActivity.this, user.getImUserNo());
                }
            }
        });

        sessionAdapter.setOnAvatarLongClickListener(new SessionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, KCommonViewHolder viewHolder, KMessage message, int position) {
                User user = UserHelper.getUserLocal(message.senderId());
                if (null == user) {
                    return;
                }
                // Inserts a mention of the sender. With an empty field cursorPos is 0; otherwise
                // the mention goes at the selection end, clamped to 0 when getSelectionEnd returns
                // -1 because there is no selection.
                final SpannableString mention = mentionSpannable(user.getImUserId(), user.getNickname());
                //防止下标越界
                int cursorPos = Math.max(0, editText.getSelectionEnd() - 1);
                if (editText.getText()
                        .toString()
                        .isEmpty()) {
                    editText.getEditableText()
                            .insert(cursorPos, mention);
                } else {
                    editText.getEditableText()
                            .insert(Math.max(0, editText.getSelectionEnd()), mention);
                }
            }
        });


        sessionAdapter.setOnItemHideKeyboardClickListener(new SessionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, KCommonViewHolder viewHolder, KMessage message, int position) {
                //点击item隐藏键盘操作
                kChatInputMainLayout.reset();
            }
        });
        rvMessage.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached only after every listener is set, so the first bound rows
        // already have them.
        rvMessage.setAdapter(sessionAdapter);
    }

    /**
     * 执行转发消息操作，通过：
     * 1、获取到指定消息的类型名称
     * 2、判断指定消息是否为文本，或者是否包含远程地址
     */
    private void relayMessage(KMessage message) {
        // Example: an image message (type 2) whose remote URL is empty is refused with a toast
        // naming the image type. Text, and types without a name, go straight to the forward screen
        // with REQ_CODE_RELAY.
        String msgTypeName = getMsgTypeName(message);
        if (message.msgBody() instanceof KMediaMsgBody && message.msgType() != 1 && !TextUtils.isEmpty(
                msgTypeName)) {
            if (TextUtils.isEmpty(((KMediaMsgBody) message.msgBody()).remoteUrl())) {
                ToastManager.getInstance()
                        .shortToast(String.format("未找到%s远程地址", msgTypeName));
                return;
            }
        }
        Common.getCommonProxy()
                .toRelayMessage(this, message, message.msgId(), REQ_CODE_RELAY);
    }

    /**
     * 获取指定消息的类型：文件，图片，语音，视频，或者空。
     */
    private String getMsgTypeName(KMessage message) {
        String typeName = "";
        // Types 2, 3, 4 and 6 map to the Chinese labels for image, voice, video and file used in
        // toasts; any other type, text (1) included, returns an empty string, which callers treat
        // as needing no remote URL.
        switch (message.msgType()) {
            case 2:
                typeName = "图片";
                break;
            case 3:
                typeName = "语音";
                break;
            case 4:
                typeName = "视频";
                break;
            case 6:
                typeName = "文件";
                break;
            default:
                break;
        }
        return typeName;
    }

    /**
     * 根据消息下载远端数据
     */
    @RequestPermission(permissions = {Manifest.permission_group.STORAGE})
    public void downloadMediaMessage(KMessage message, int position) {
        // A second request is refused while downloadStatus is 1; otherwise the status is set to 1
        // and the row redrawn as downloading. Voice, video and file types choose their cache
        // directory, and images and other types pass an empty directory. Completion arrives
        // through downloadGlobalCallback, since the per-call callback is null.
        KMessageBody body = message.msgBody();
        if (body instanceof MediaMsgBody) {
            if (((MediaMsgBody) body).downloadStatus() == 1) {
                ToastManager.getInstance()
                        .shortToast("正在下载中...");
                return;
            }
        }
        if (body instanceof KMediaMsgBody) {
            ((KMediaMsgBody) body).setDownloadStatus(1);
            sessionAdapter.notifyItemChanged(position);
        }
        String saveDir = "";
        switch (body.msgType()) {
            case 2:
                break;
            case 3:
                saveDir = KimUIFileHelper.ins()
                        .getVoiceCacheDir();
                break;
            case 4:
                saveDir = KimUIFileHelper.ins()
                        .getVideoCacheDir();
                break;
            case 6:
                saveDir = KimUIFileHelper.ins()
                        .getFileCacheDir();
                break;
            default:
                break;
        }
        KMessageManager.downloadAttachment(message, saveDir, null);
    }

    /**
     * 注册事件监听器
     */
    private void registerEventListener() {
        // Registered under key 1; removeEventListener uses the same key and the same listener
        // instance.
        KMHelper.instance()
                .addMessageListener(1, messageListener);
    }

    /**
     * 移除事件监听器，不要忘记了，造成内存泄漏
     */
    private void removeEventListener() {
        KMHelper.instance()
                .removeMessageListener(1, messageListener);
    }

    private void attachMessage(KMessage message) {
        // Type 7 messages are skipped. Single-chat messages match on conversationId; group
        // messages match on getGroupId, since sendMessage passes the group id as the fourth
        // obtainSendMsg argument. Each match adds a row and scrolls to the bottom.
        if (message.msgType() == 7) {
            return;
        }
        if (1 == message.conversationType()) {
            if (conversationId.equals(message.conversationId())) {
                sessionAdapter.addNewMessage(message);
                moveToBottom();
            }
        } else {
            if (conversationId.equals(message.getGroupId())) {

                sessionAdapter.addNewMessage(message);
                moveToBottom();
            }
        }
    }

    private void updateMessage(final KMessage message) {
        // Same type 7 and conversation filters as attachMessage, then the existing row is
        // replaced.
        if (message.msgType() == 7) {
            return;
        }
        if (1 == message.conversationType()) {
            if (conversationId.equals(message.conversationId())) {
                updateMessageList(message);
            }
        } else {
            if (conversationId.equals(message.getGroupId())) {
                updateMessageList(message);
            }
        }
    }

    private synchronized void recallMessage(final KMessage srcMsg) {
        // On the receive executor, finds the row whose msgId equals the id inside the
        // KRecallMsgBody and puts the recall message in its place. The list edit runs on the
        // executor thread, and only the redraw, sound and follow-up actions are posted to the UI
        // thread.
        if (receiveMessageThread == null) {
            receiveMessageThread = Executors.newSingleThreadExecutor();
        }

        receiveMessageThread.execute(() -> {
            if (srcMsg.conversationId()
                    .equals(conversationId)) {
                KMessage recallMsg = null;
                int position = 0;
                int s = sessionAdapter.getMessageList()
                        .size();
                for (int i = 0; i < s; i++) {
                    recallMsg = sessionAdapter.getMessageList()
                            .get(i);
                    if (recallMsg.msgId() == ((KRecallMsgBody) srcMsg.msgBody()).msgId()) {
                        position = i;
                        break;
                    }
                    // position becomes -1 only when the last index is reached without a match; 3
                    // rows with no match end at -1, while a match at index 1 breaks out first. An
                    // empty list leaves recallMsg null, so nothing changes.
                    if (i == (s - 1)) {
                        position = -1;
                    }
                }
                if (null != recallMsg && position != -1) {
                    sessionAdapter.getMessageList()
                            .remove(position);
                    sessionAdapter.getMessageList()
                            .add(position, srcMsg);
                    KMessage finalRecallMsg = recallMsg;
                    runOnUiThread(() -> {
                        sessionAdapter.notifyDataSetChanged();
                        NotificationUtils.ins()
                                .showIMOnlySoundAndVibrate(conversationId, conversationType);
                        // A recalled voice stops any playback; recalled images and videos post a
                        // RecallMessageEvent with the recalled id on RxBus.
                        if (finalRecallMsg.msgBody() instanceof KVoiceMsgBody) {
                            stopPlayVoice();
                        } else if (finalRecallMsg.msgBody() instanceof KImageMsgBody) {
                            //图片消息的隐藏
                            RxBus.get()
                                    .post(new RecallMessageEvent(((KRecallMsgBody) srcMsg.msgBody()).msgId()));
                        } else if (finalRecallMsg.msgBody() instanceof KVideoMsgBody) {
                            RxBus.get()
                                    .post(new RecallMessageEvent(((KRecallMsgBody) srcMsg.msgBody()).msgId()));
                        }
                    });
                }
            }
        });
    }

    /**
     * @description 接收的消息 List<KMessage>
     */
    private synchronized void receiveNewMessage(final List<KMessage> messageList) {
        // Messages that arrive before initData has created the adapter are dropped.
        if (sessionAdapter == null) {
            return;
        }
        if (receiveMessageThread == null) {
            receiveMessageThread = Executors.newSingleThreadExecutor();
        }

        receiveMessageThread.execute(() -> {
            // The batch is sorted by timestamp so that its first element is the oldest; an
            // exception during sorting leaves the received order.
            if (messageList.size() > 1) {
                try {
                    Collections.sort(messageList, (o1, o2) -> Long.compare(o1.timeStamp(), o2.timeStamp()));
                } catch (Exception ignored) {
                }
            }

            int index = -1;
            final int s = sessionAdapter.getMessageList()
                    .size();
            // Scans from the newest row backwards for the last row not newer than the batch's
            // oldest message and inserts after it. Example: rows timestamped 100, 200 and 300 with
            // a batch starting at 250 give index 2, between 200 and 300. A batch older than every
            // row, or an empty list, gives -1 and inserts at position 0 with a full redraw.
            for (int i = s - 1; i >= 0; i--) {
                if (sessionAdapter.getMessageList()
                        .get(i)
                        .timeStamp() <= messageList.get(0)
                        .timeStamp()) {
                    index = i + 1;
                    break;
                }
            }
            if (index == -1) {
                runOnUiThread(() -> {
                    sessionAdapter.addNewMessageList(s > 0 ? 0 : sessionAdapter.getMessageList().size(), messageList);
                    sessionAdapter.notifyDataSetChanged();
                });
            } else {
                int finalIndex = index;
                runOnUiThread(() -> {
                    sessionAdapter.addNewMessageList(finalIndex, messageList);
                    // The list follows new messages only when the user was resting on the last
                    // row.
                    if (isLastItem) {
                        moveToBottom();
                    }
                });
            }
            // Sound, vibration, read marks and the conversation notification run on the executor
            // right after the insert is posted, without waiting for the UI thread to perform it.
            NotificationUtils.ins()
                    .showIMOnlySoundAndVibrate(conversationId, conversationType);
            markMessageAsRead(messageList);

            MsgAndRecentManager.notifyConversationChanged(conversationId);
        });
    }

    //处理RecyclerView的闪动，就需要去除RecyclerView默认的局部动画。
    private void closeRvDefaultAnimator(RecyclerView rv) {
        // Without an animator nothing changes; otherwise every duration is set to 0 and change
        // animations are turned off through a cast to SimpleItemAnimator.
        if (rv == null || rv.getItemAnimator() == null) {
            return;
        }
        rv.getItemAnimator()
                .setAddDuration(0);
        rv.getItemAnimator()
                .setChangeDuration(0);
        rv.getItemAnimator()
                .setMoveDuration(0);
        rv.getItemAnimator()
                .setRemoveDuration(0);
        ((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void markMessageAsRead(List<KMessage> messageList) {
        // Each message is set read in memory, then updateAllMsgAsRead is called once per message
        // with its conversation id and auto id.
        for (KMessage message : messageList) {
            message.setIsRead(1);
            //更新到数据库
            markMessageAsRead(message);
        }
    }

    private void markMessageAsRead(KMessage kMessage) {
        DbManager.getInstance()
                .getMsgTbManager()
                .updateAllMsgAsRead(kMessage.conversationId(), kMessage.getAutoId());
    }

    private boolean isFirstGetHisMsg = true;

    /**
     * 从数据库中分页获取会话的历史消息：首次加载时替换消息列表并滚动到底部，
     * 之后的加载添加至列表顶部。
     */
    @SuppressLint("CheckResult")
    private void getSessionHis() {
        // Page size is unreadMsgCount when that exceeds limit, else limit: 25 unread gives 25, 3
        // gives 10. unreadMsgCount is read on every call, so later pages also use it while it is
        // non-zero. After the first load the anchor is row 0's auto id; if the list is empty then,
        // get(0) throws and the error handler only stops the spinner.
        Flowable.create((FlowableOnSubscribe<List<KMessage>>) emitter -> {
            int msgCount = limit;
            if (unreadMsgCount > 0) {
                msgCount = unreadMsgCount;
            }
            if (!isFirstGetHisMsg) {
                lastMsgId = sessionAdapter.getMessageList()
                        .get(0)
                        .getAutoId();
            }
            if (msgCount <= limit) {
                msgCount = limit;
            }

            List<KMessage> messageList = DbManager.getInstance()
                    .getMsgTbManager()
                    .searchMsgByConversationId(conversationId, lastMsgId, msgCount, isFirstGetHisMsg);
            emitter.onNext(messageList);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    refreshLayout.setRefreshing(false);
                    // The first load clears the list, adds the page and scrolls to the bottom;
                    // later pages go through addHisMessageList. Every load recomputes
                    // mScrollToPosition and checks the unread banner again after 500 ms, once the
                    // rows are laid out.
                    if (isFirstGetHisMsg) {
                        sessionAdapter.getMessageList()
                                .clear();
                        sessionAdapter.addLoadHisMessageList(list);
                    } else {
                        sessionAdapter.addHisMessageList(list);
                    }

                    if (isFirstGetHisMsg) {
                        moveToBottom();
                    }
                    isFirstGetHisMsg = false;
                    mScrollToPosition = sessionAdapter.getItemCount() - unreadMsgCount;
                    ThreadUtils.runOnUIDelayed(() -> showUnreadMsgCount(), 500);
                }, throwable -> {
                    refreshLayout.setRefreshing(false);
                });
    }

    // Both are written by the scroll listener. isLastItem starts true, so messages that arrive
    // before any scroll are followed to the bottom.
    private boolean isRvScroll = false;
    private boolean isLastItem = true;

    private void sendSimpleMessage(String msg) {
        sendMessage(new KTextMsgBody(msg));
    }

    private void sendImageMessage(String path) {
        sendMessage(new KImageMsgBody(path, 0));
    }

    private void sendVoiceMessage(String localPath, long duration) {
        sendMessage(new KVoiceMsgBody(localPath, duration));
    }

    private void sendFileMessage(String filePath) {
        sendFileMessage(filePath, ixvivex.com.kimsdk.utils.FileUtils.getFileNameFully(filePath));
    }

    private void sendFileMessage(String filePath, String showFileName) {
        sendMessage(new KFileMsgBody(showFileName,
                ixvivex.com.kimsdk.utils.FileUtils.getFileLength(filePath),
                ixvivex.com.kimsdk.utils.FileUtils.getFileType(filePath),
                filePath,
                "",
                1));
    }

    private void sendLocalMessage(double latitude, double longitude, String des) {
        sendMessage(new KLocMsgBody(latitude, longitude, des));
    }

    private void resendMessage(KMessage message, int position) {
        // Removes the row and notifies both the removal and the shift of later rows before handing
        // the message to reSendMessage; position must still index this message, as the resend
        // click supplies it.
        sessionAdapter.getMessageList()
                .remove(position);
        sessionAdapter.notifyItemRemoved(position);
        sessionAdapter.notifyItemRangeChanged(position, sessionAdapter.getMessageList()
                .size());
        // 如果是非好友，设置自定义属性：个人信息的昵称和头像
        if (isWithMyInfo) {
            message.setAttrs("attr_personal_info_nickname", nickname);
            message.setAttrs("attr_personal_info_avatarUrl", avatarUrl);
        }
        KimClient.getInstance()
                .reSendMessage(message, userNo, digest, null);
    }

    @RequestPermission(permissions = {Manifest.permission_group.STORAGE})
    public void resendFileMessage(KMessage message, int position) {
        resendMessage(message, position);
    }

    private void sendVideoMessage(String videoCoverPath, String videoPath, long videoDuration) {
        sendMessage(new KVideoMsgBody(videoCoverPath, videoPath, videoDuration));
    }

    private void sendMessage(KMessageBody messageBody) {
        sendMessage(messageBody, "");
    }

    private void sendMessage(KMessageBody messageBody, String chatType) {
        // chatType is kept only for image bodies, so attr_friend_not_im_chat_type is set only on
        // images re-sent from the collection, and only in single chats. Group sends are refused
        // when checkGroupStatus fails or the member list is empty.
        if (!(messageBody instanceof KImageMsgBody)) {
            chatType = "";
        }
        KMessage message;
        switch (conversationType) {
            case 1:
                message = KMessage.obtainSendMsg(conversationType,
                        senderId,
                        conversationId,
                        "",
                        messageBody);
                // 设置自定义属性：好友 IM聊天类型
                if (!TextUtils.isEmpty(chatType)) {
                    message.setAttrs("attr_friend_not_im_chat_type", chatType);
                }

                // 如果是非好友，设置自定义属性：个人信息的昵称和头像
                if (isWithMyInfo) {
                    message.setAttrs("attr_personal_info_nickname", nickname);
                    message.setAttrs("attr_personal_info_avatarUrl", avatarUrl);
                }

                KimClient.getInstance()
                        .sendMessage(message, userNo, digest, null);
                break;
            case 2:
                if (checkGroupStatus()) {
                    return;
                }

                //获取群成员Id字符串
                String groups = getGroupMemberIdString();
                //如果是群聊，并且没有获取群成员信息，不允许发送消息
                if (TextUtils.isEmpty(groups)) {
                    ToastManager.getInstance()
                            .shortToast(R.string.group_member_empty);
                    return;
                }

                message = KMessage.obtainSendMsg(conversationType,
                        senderId,
                        groups,
                        conversationId,
                        messageBody);
                // Mentions come from the spans present in the input field at the moment this runs,
                // not from messageBody. Each uid is kept once, and a mention-all span stops the
                // scan and sets attr_mentioned_all instead of a list. Example: spans for 11, 11
                // and 13 give the mention list {11, 13} with empty values.
                Editable editable = editText.getText();
                MentionSpan[] spans = editable.getSpans(0, editable.length(), MentionSpan.class);
                if (null != spans && spans.length > 0) { //说明msg中有@
                    boolean isMentionedAll = false;
                    List<Long> uids = new ArrayList<>();
                    for (MentionSpan span : spans) {
                        if (!uids.contains(span.getUid())) {
                            uids.add(span.getUid());
                        }
                        if (span.isMentionAll()) {
                            isMentionedAll = true;
                            break;
                        }
                    }

                    if (isMentionedAll) {
                        message.setAttrs("attr_mentioned_all", true);
                    } else {
                        HashMap<Long, String> mentionList = new HashMap<>();
                        for (Long uid : uids) {
                            mentionList.put(uid, "");
                        }
                        message.setMentionList(mentionList);
                    }
                }

                KimClient.getInstance()
                        .sendMessage(message, userNo, digest, null);

                break;
            default:
                break;
        }
    }

    /**
     * 群状态限制，
     * 如果群失效了，或者是我已经不在群里，给出提示并返回 true
     */
    private boolean checkGroupStatus() {
        // A group that is not found also blocks sending, without a toast. Per the toasts, valide 2
        // is a dissolved group and 3 means this account was removed; any other value allows
        // sending.
        ChatGroup group = DbManager.getInstance()
                .getChatGroupTbManager()
                .searchChatGroup(conversationId);

        if (null == group) {
            return true;
        }
        if (group.getValide() == 2) { //群已解散，不允许发送消息
            ToastManager.getInstance()
                    .shortToast("此群已被解散");
            return true;
        }

        if (group.getValide() == 3) {
            ToastManager.getInstance()
                    .shortToast("你已被移出此群");
            return true;
        }

        return false;
    }

    private void copyMessage(KMessage message) {
        // Only text messages (type 1) are copied as plain text; other types, or a null clipboard
        // service, leave the clipboard untouched.
        if (message.msgType() == 1) {
            String textBody = ((KTextMsgBody) message.msgBody()).content();
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (null != cm) {
                ClipData clipData = ClipData.newPlainText(null, textBody);
                cm.setPrimaryClip(clipData);
            }
        }
    }

    @SuppressLint("CheckResult")
    private void deleteMessage(KMessage message, int position, boolean needDeleteMedia) {
        // Deletes from storage on the io scheduler; a message still being sent (status 1) is also
        // taken out of the SDK's sending set. The row is removed by object and the list fully
        // redrawn only when the delete reports true; errors are logged and toasted.
        Flowable.create((FlowableOnSubscribe<Boolean>) emitter -> {
            boolean result = MsgAndRecentManager.deleteMsg(message);
            if (result && message.sendStatus() == 1) {
                KimClient.getInstance()
                        .delSendingMessage(message);
            }
            emitter.onNext(result);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((aBoolean) -> {
                    if (aBoolean) {
                        sessionAdapter.getMessageList()
                                .remove(message);
                        sessionAdapter.notifyDataSetChanged();
                    }
                }, throwable -> {
                    Log.e("deleteMessage", throwable.getMessage());
                    ToastManager.getInstance()
                            .shortToast(StringUtils.getString(R.string.session_delete_failed));
                });
    }

    private void revokeMessage(KMessage message, int position) {
        // The recall is refused with an alert when the TimeUtils difference between the message
        // time and now exceeds 120. On success only that row is redrawn; the attach and failure
        // callbacks do nothing.
        long mDiffTime = TimeUtils.getTimeDiff(message.timeStamp(), TimeUtils.getCurrentTime());
        if (mDiffTime > 120) {
            ToastManager.getInstance()
                    .shortToast(R.string.recall_msg_alert);
        } else {
            // 如果是非好友，设置自定义属性：个人信息的昵称和头像
            if (isWithMyInfo) {
                message.setAttrs("attr_personal_info_nickname", nickname);
                message.setAttrs("attr_personal_info_avatarUrl", avatarUrl);
            }
            KimClient.getInstance()
                    .recallMessage(message, userNo, digest, new MessageStatusCallBack() {
                        @Override
                        public void onAttach(KMessage message) {

                        }

                        @Override
                        public void onSuccess(KMessage message) {
                            sessionAdapter.notifyItemChanged(position);
                        }

                        @Override
                        public void onFailed(KMessage message, int code, String error) {

                        }
                    });
        }
    }

    private void startRecordVideo() {
        // The recorder's result returns under REQ_CODE_SMALL_VIDEO with videoThumbPath, videoPath
        // and duration extras.
        Intent intent = new Intent();
        intent.setClass(SessionActivity.this, RecordVideoActivity.class);
        startActivityForResult(intent, REQ_CODE_SMALL_VIDEO);
    }

    @RequestPermission(permissions = {Manifest.permission_group.STORAGE,
            Manifest.permission_group.CAMERA,
            Manifest.permission_group.LOCATION})
    public void toSelPic() {
        // Multi-select gallery of 1 to 9 images with a camera entry, compression into the helper's
        // compress path and GIFs excluded; results return under PictureConfig.CHOOSE_REQUEST and
        // each compressed path becomes an image message.
        KIMPictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(9)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(true)
                .isCamera(true)
                .isZoomAnim(true)
                .glideOverride(160, 160)
                .withAspectRatio(1, 1)
                .hideBottomControls(false)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .openClickSound(false)
                .compress(true)
                .synOrAsy(false)
                .minimumCompressSize(100)
                .setOutputCameraPath(KimUIFileHelper.ins()
                        .getCameraOutPath())
                .compressSavePath(KimUIFileHelper.ins()
                        .getCameraCompressOutPath())
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    // True when the current playback started on a voice not yet listened to; only then does
    // completion continue with the next unheard received voice.
    private boolean isNext;

    private void stopPlayVoice() {
        // Resets the player, clears the playing id and redraws every row so no voice shows as
        // playing, then clears the keep-screen-on flag. Called before recording, on pause, when a
        // playing voice is tapped again and when a recalled voice is replaced.
        AudioPlayManager.getInstance()
                .reset();
        sessionAdapter.isPlayingMsgId = 0;
        sessionAdapter.notifyDataSetChanged();
        screenOff();
    }

    /**
     * 播放语音消息后，继续播下一条消息
     *
     * @param position item的位置
     */
    private void playVoiceNext(int position) {
        // Walks forward from position, skipping non-voice and outgoing rows. At the first received
        // voice it stops if that voice was already heard, else plays it after 500 ms. Example:
        // after row 5, with row 6 text and row 7 an unheard received voice, row 7 plays; if row 7
        // were heard, nothing plays even when row 9 is unheard.
        if (position < sessionAdapter.getMessageList()
                .size()) {
            KMessage endMessage = sessionAdapter.getMessageList()
                    .get(position);
            //先不考虑文件是否存在的情况
            if (endMessage.msgBody() instanceof KVoiceMsgBody) {
                if (endMessage.direction() == 2) {
                    if (((KVoiceMsgBody) (endMessage.msgBody())).isListened()) {
                        return;
                    }
                    ThreadUtils.runOnUIDelayed(() -> {
                        playVoice(endMessage, position);
                    }, 500);
                    return;
                }
            }
            playVoiceNext(position + 1);
        }
    }

    /**
     * 播放语音消息
     */
    private void playVoice(KMessage message, int position) {
        // The playing id is read before it is cleared so the comparison below still sees the old
        // value. Tapping the playing message stops it and returns, acting as a toggle; tapping
        // another message stops the current one and starts the new one.
        final long playedMsgId = sessionAdapter.isPlayingMsgId;
        sessionAdapter.setIsPlayingMsgId(0);
        if (AudioPlayManager.getInstance()
                .isPlaying()) {
            stopPlayVoice();
            if (playedMsgId == message.msgId()) {
                return;
            }
        }
        KVoiceMsgBody voiceMsgBody = (KVoiceMsgBody) message.msgBody();
        String localPath = voiceMsgBody.localPath();
        Uri uri = Uri.fromFile(new File(localPath));
        // isNext reflects the listened flag before playback, since onStart marks received voices
        // listened as soon as they begin.
        isNext = !voiceMsgBody.isListened();
        AudioPlayManager.getInstance()
                .startPlay(this,
                        uri,
                        Common.getCommonProxy()
                                .getSpeakerOnOrOff(),
                        new IAudioPlayListener() {
                            @Override
                            public void onStart(Uri playUri) {
                                sessionAdapter.setIsPlayingMsgId(message.msgId());
                                //播放语音时保持屏幕常亮
                                screenOn();
                                // Received voices are marked listened and saved by auto id when
                                // playback starts, which also makes later playVoiceNext scans stop
                                // at them.
                                if (message.direction() == 2) {
                                    voiceMsgBody.setIsListened(1);
                                    DbManager.getInstance()
                                            .getMsgTbManager()
                                            .updateMsgByAutoId(message.getAutoId(), message);
                                    sessionAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onStop(Uri playUri) {
                                sessionAdapter.setIsPlayingMsgId(0);
                                screenOff();
                            }

                            @Override
                            public void onComplete(Uri playUri) {
                                sessionAdapter.setIsPlayingMsgId(0);
                                screenOff();
                                // isNext is cleared before continuing, so each completed playback
                                // starts at most one next step.
                                if (message.direction() == 2 && isNext) {
                                    isNext = false;
                                    playVoiceNext(position + 1);
                                }
                            }
                        });
    }

    private void collectMsg(KMessage message) {
        // Gathers type-specific fields for addCollect, with bigImg holding the remote URL of
        // media. Text is collected as URL when the base Utils check accepts the content as an HTTP
        // URL, else as TEX, and failuretime is set to the message id.
        Common.CollectType type = Common.CollectType.TEX;
        String bigImg = "", smallImg, content = "";
        long failuretime = 0, duration = 0, size = 0;
        String sourceType = getSourceType(message);
        String imgHeader = ContactUtils.collectAvatar(message);
        String senderName = ContactUtils.collectUserName(message);
        String imuserNo = String.valueOf(message.senderId());
        String fileName = "";
        String name = getMsgTypeName(message);
        switch (message.msgType()) {
            case 2:
                type = Common.CollectType.IMG;
                KImageMsgBody imageMsgBody = (KImageMsgBody) message.msgBody();
                bigImg = imageMsgBody.remoteUrl();
                smallImg = imageMsgBody.getRemoteThumbUrl();
                break;
            case 3:
                type = Common.CollectType.VOICE;
                KVoiceMsgBody voiceMsgBody = (KVoiceMsgBody) message.msgBody();
                bigImg = voiceMsgBody.remoteUrl();
                duration = voiceMsgBody.duration();
                size = voiceMsgBody.length();
                smallImg = "";
                break;
            case 4:
                type = Common.CollectType.VIDEO;
                KVideoMsgBody videoMsgBody = (KVideoMsgBody) message.msgBody();
                bigImg = videoMsgBody.remoteUrl();
                smallImg = videoMsgBody.remoteThumbUrl();
                duration = videoMsgBody.duration();
                size = videoMsgBody.length();
                break;
            case 6:
                type = Common.CollectType.FILE;
                KFileMsgBody fileMsgBody = (KFileMsgBody) message.msgBody();
                bigImg = fileMsgBody.remoteUrl();
                // For files smallImg carries the file length as text, and the same length is
                // passed as size.
                smallImg = "" + fileMsgBody.length();
                size = fileMsgBody.length();
                fileName = fileMsgBody.fileName();
                break;
            case 1:
                KTextMsgBody textMsgBody = (KTextMsgBody) message.msgBody();
                content = textMsgBody.content();
                smallImg = "";
                type = com.ixvivex.kuliaobase.utils.Utils.isHttpUrl(textMsgBody.content()) ? Common.CollectType.URL
                        : Common.CollectType.TEX;
                failuretime = message.msgId();
                break;
            default:
                smallImg = "";
                break;
        }
        // A media message of a named type without a remote URL cannot be collected and shows a
        // toast naming the type.
        if (message.msgType() != 1 && !TextUtils.isEmpty(name)) {
            if (TextUtils.isEmpty(bigImg)) {
                ToastManager.getInstance()
                        .shortToast(String.format("未找到%s远程地址", name));
                return;
            }
        }
        Common.getCommonProxy()
                .addCollect(this,
                        type,
                        bigImg,
                        content,
                        failuretime,
                        smallImg,
                        sourceType,
                        imgHeader,
                        senderName,
                        imuserNo,
                        duration,
                        size,
                        fileName,
                        new Common.OnAddCollectListener() {
                            @Override
                            public void onSuccess(ResultBean<Object> result) {
                                ToastManager.getInstance()
                                        .shortToast("收藏成功");
                            }

                            @Override
                            public void onFailure(ApiException e) {
                                ToastManager.getInstance()
                                        .shortToast(e.getMessage() + "");
                            }
                        });
    }

    private void uploadExp(KMessage message) {
        // Images with an empty remote URL stop here unless sendStatus is 2, so the upload branch
        // further down is reached only for such messages. Expression text messages collect the URL
        // stored in their JSON; images collect their remote URL, and own images lacking one upload
        // the local file first. Collection runs 500 ms later on the UI thread.
        if (message.sendStatus() != 2 && message.msgBody() instanceof KImageMsgBody) {
            if (TextUtils.isEmpty(((KImageMsgBody) message.msgBody()).remoteUrl())) {
                ToastManager.getInstance()
                        .shortToast("未找到图片远程地址");
                return;
            }
        }
        if (message.msgBody() instanceof KTextMsgBody && message.hasAttr("attr_expression")) {
            String expContent = (String) message.getAttr("attr_expression_content");
            ExpressionInfoBean bean =
                    new Gson().fromJson(expContent, ExpressionInfoBean.class);
            addUserExpCollect(bean.sourceType, bean.url);
        } else {
            if (message.msgBody() instanceof KImageMsgBody) {
                KImageMsgBody body = (KImageMsgBody) message.msgBody();
                String sourceType = getSourceType(message);
                //发送方
                if (message.direction() == 1 && TextUtils.isEmpty(body.remoteUrl())) {
                    FileLoad.upload(body.localPath(), new FileLoad.UploadListener() {
                        @Override
                        public void onSuccess(String url) {
                            //上传成功后添加到表情收藏
                            ThreadUtils.runOnUIDelayed(() -> {
                                addUserExpCollect(sourceType, url);
                            }, 500);
                        }

                        @Override
                        public void onFailure(String message) {
                            ToastManager.getInstance()
                                    .shortToast(R.string.upload_file_exception);
                        }
                    });
                } else {
                    //接收方
                    ThreadUtils.runOnUIDelayed(() -> {
                        addUserExpCollect(sourceType, body.remoteUrl());
                    }, 500);
                }
            }
        }
    }

    final void addUserExpCollect(String sourceType, String url) {
        // Empty URLs are ignored. On success the managed emoticon view is reloaded with 0 so the
        // new item appears, then a success toast is shown.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Common.getCommonProxy()
                .addUserExpCollect(sourceType, url, new Common.OnAddUserExpCollectListener() {
                    @Override
                    public void onSuccess(ResultBean<Object> result) {
                        //添加完表情后，刷新表情
                        PandaEmoManager.getInstance()
                                .getManagedView()
                                .reloadEmos(0);
                        ToastManager.getInstance()
                                .shortToast("添加表情成功");
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        ToastManager.getInstance()
                                .shortToast(e.getMessage() + "");
                    }
                });
    }

    private String getSourceType(KMessage message) {
        // Falls back to KimUIConfig.MODULE_IM_CHAT when the message has no source type attribute.
        return message.hasAttr("attr_friend_not_im_chat_type")
                ? (String) message.getAttr("attr_friend_not_im_chat_type") : KimUIConfig.MODULE_IM_CHAT;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code, including the picture
        // selector's.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
            case REQ_CODE_COLLECT:
                // Collection items are sent again as new messages built from the returned URLs and
                // lengths; images keep their source type through sendMessage. Any unlisted type
                // sends an empty text message.
                Common.CollectType type = (Common.CollectType) data.getSerializableExtra("type");
                String content = data.getStringExtra("content");
                String thumb = data.getStringExtra("videoCover");
                String text = data.getStringExtra("bigTxt");
                long duration = data.getLongExtra("duration", 0);
                long length = data.getLongExtra("size", 0);
                String sourceType = data.getStringExtra("sourceType");
                String fileName = data.getStringExtra("fileName");
                switch (type) {
                    case IMG:
                        KImageMsgBody body = new KImageMsgBody();
                        body.setRemoteUrl(content);
                        body.setRemoteThumbUrl(thumb);
                        sendMessage(body, sourceType);
                        break;
                    case URL:
                    case TEX:
                        sendSimpleMessage(text);
                        break;
                    case VOICE:
                        sendMessage(new KVoiceMsgBody(content, length, duration));
                        break;
                    case VIDEO:
                        sendMessage(new KVideoMsgBody(thumb, content, length, duration));
                        break;
                    case FILE:
                        sendMessage(new KFileMsgBody(content, length, fileName));
                        break;
                    default:
                        sendSimpleMessage("");
                        break;
                }
                break;
            case REQ_CODE_CAMERA:
                // The capture path is sent only when it is set and the file still exists.
                if (!TextUtils.isEmpty(captureImagePath)) {
                    File imageFile = new File(captureImagePath);
                    if (imageFile.exists()) {
                        sendImageMessage(captureImagePath);
                    }
                }
                break;
            case REQ_CODE_LOCAL:
                break;
            case PictureConfig.CHOOSE_REQUEST:
                // Both the gallery and the camera capture return under CHOOSE_REQUEST; each
                // compressed path is sent, and the selector's cache directory is then cleared.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null && !selectList.isEmpty()) {
                    for (LocalMedia localMedia : selectList) {
                        sendImageMessage(localMedia.getCompressPath());
                    }
                    //清除缓存
                    PictureFileUtils.deleteCacheDirFile(this);
                }
                break;
            case REQ_CODE_SMALL_VIDEO:
                //录制视频
                if (data.hasExtra("videoThumbPath") && data.hasExtra("videoPath") && data.hasExtra(
                        "duration")) {
                    sendVideoMessage(data.getStringExtra("videoThumbPath"),
                            data.getStringExtra("videoPath"),
                            data.getLongExtra("duration", 0));
                }
                break;
            case REQ_CODE_FILE_MANAGER:
                //文件管理
                if (null != data && null != data.getData()) {
                    String realPath = KCommonUtils.getPathFromUri(this, data.getData());
                    if (TextUtils.isEmpty(realPath)) {
                        return;
                    }
                    File file = new File(realPath);
                    if (!file.exists()) {
                        ToastManager.getInstance()
                                .shortToast(R.string.file_does_not_exist);
                    } else {
                        final long maxFileSize = 10 * 1024 * 1024;
                        if (file.length() > maxFileSize) {
                            ToastManager.getInstance()
                                    .shortToast(R.string.file_is_too_large);
                        } else {
                            sendFileMessage(realPath);
                        }
                    }
                }
                break;
            case REQ_CODE_SELECT_AT_PEOPLE:
                // The picker returns a name and optionally an id, 0 when absent; a name containing
                // the all-members label becomes a mention-all span. The '@' typed to open the
                // picker sits just before the cursor, so it is replaced by the mention. Example:
                // 'hi @' with the cursor at 4 replaces index 3 to 4, giving 'hi @Bob '.
                if (data.hasExtra("Name")) {
                    String name;
                    long id = 0;
                    if (data.hasExtra("Id")) {
                        id = data.getLongExtra("Id", 0);
                        name = data.getStringExtra("Name");
                    } else {
                        name = data.getStringExtra("Name");
                    }
                    SpannableString mention;
                    if (name.contains(getString(R.string.all_group_members))) {
                        mention = mentionAllSpannable();
                    } else {
                        mention = mentionSpannable(id, name);
                    }

                    //防止下标越界
                    int cursorPos = Math.max(0, editText.getSelectionEnd() - 1);
                    if (editText.getText()
                            .toString()
                            .isEmpty()) {
                        editText.getEditableText()
                                .replace(cursorPos, cursorPos, mention);
                    } else {
                        editText.getEditableText()
                                .replace(cursorPos, cursorPos + 1, mention);
                    }
                }
            default:
                break;
        }
    }

    private void refreshChatBg() {
        // Runs on every resume, so a changed stored background appears when the user returns.
        // Single chats use the peer's stored background and groups the group's; with no URL the
        // current image is left unchanged.
        String url = "";
        if (conversationType == 1) {
            User user = UserHelper.getUserLocal(Long.parseLong(conversationId));
            if (user != null && !TextUtils.isEmpty(user.getBg())) {
                url = user.getBg();
            }
        } else {
            ChatGroup chatGroup = DbManager.getInstance()
                    .getChatGroupTbManager()
                    .searchChatGroup(conversationId);
            if (chatGroup != null && !TextUtils.isEmpty(chatGroup.getBg())) {
                url = chatGroup.getBg();
            }
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(getBaseContext())
                .load(url)
                .into(imgSessionBg);
    }

    /**
     * 拍照
     */
    public void toCaptureActivity() {
        // Requires external storage. The camera result shares CHOOSE_REQUEST with the gallery and
        // is sent by that branch, and the input layout is reset once the camera is opened.
        if (!SDCardUtils.isSDCardEnableByEnvironment()) {
            ToastManager.getInstance()
                    .shortToast(R.string.sd_card_does_not_exist);
            return;
        }

        KIMPictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .theme(R.style.picture_alert_dialog)
                .compress(true)
                .synOrAsy(false)
                .minimumCompressSize(100)
                .setOutputCameraPath(KimUIFileHelper.ins()
                        .getCameraOutPath())
                .compressSavePath(KimUIFileHelper.ins()
                        .getCameraCompressOutPath())
                .forResult(PictureConfig.CHOOSE_REQUEST);

        kChatInputMainLayout.reset();
    }

    private void moveToBottom() {
        // Scrolls without animation to the last adapter position, which is item count minus one.
        moveToPosition(sessionAdapter.getItemCount() - 1);
    }

    private void moveToPosition(int n) {
        rvMessage.scrollToPosition(n);
    }

    // Rows are matched by autoId. indexOfNewKMessage returns the same index while the old row is
    // still in the list, so the remove-then-add replaces the row in place. The list change and
    // redraw are posted to the UI thread because SDK callbacks may call this from other threads.
    private synchronized void updateMessageList(final KMessage newMessage) {
        boolean isReceiveNewMessage = false;
        int position = -1;
        int s = sessionAdapter.getMessageList()
                .size();
        // The first pass only checks whether a row with this auto id exists; messages with no row
        // are ignored.
        for (int i = 0; i < s; i++) {
            KMessage message = sessionAdapter.getMessageList()
                    .get(i);
            if (message.getAutoId() == newMessage.getAutoId()) {
                isReceiveNewMessage = true;
                position = i;
                break;
            }
        }
        if (isReceiveNewMessage && sessionAdapter != null) {
            ThreadUtils.runOnUiThread(() -> {
                int newPosition = indexOfNewKMessage(newMessage);
                // indexOfNewKMessage returns the list size when no row matches, so this test skips
                // rows removed between the two passes.
                if (newPosition < sessionAdapter.getMessageList().size()) {
                    sessionAdapter.getMessageList()
                            .remove(newPosition);
                    sessionAdapter.getMessageList()
                            .add(newPosition, newMessage);
                    sessionAdapter.notifyItemChanged(newPosition);
                }
            });
        }
    }

    // Returns the matching index, 0 for an empty list, or the list size when nothing matches; -1
    // is never returned. Example: 4 rows with a match at index 2 give 2, and no match gives 4.
    private int indexOfNewKMessage(KMessage message) {
        int newPosition = -1;
        int s = sessionAdapter.getMessageList()
                .size();
        if (s == 0) {
            newPosition = 0;
        } else {
            for (int i = 0; i < s; i++) {
                KMessage kMessage = sessionAdapter.getMessageList()
                        .get(i);
                if (kMessage.getAutoId() == message.getAutoId()) {
                    newPosition = i;
                    break;
                }
                if (i == s - 1) {
                    newPosition = s;
                    break;
                }
            }
        }
        return newPosition;
    }

    private void screenOn() {
        this.getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void screenOff() {
        this.getWindow()
                .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void saveDraft() {
        // An empty field saves an empty string as the draft; otherwise the text and its mention
        // spans are serialized by Draft.toDraftJson. Called from onStop.
        String draft;

        if (TextUtils.isEmpty(editText.getText()
                .toString())) {
            draft = "";
        } else {
            draft = Draft.toDraftJson(editText.getEditableText());
        }

        KConversationManager.getInstance()
                .saveDraft(conversationId, conversationType, draft);
    }

    private SpannableString mentionAllSpannable() {
        // The trailing space and the SPAN_INCLUSIVE_EXCLUSIVE flag are what onTyping's deletion
        // logic relies on to remove a whole mention at once.
        final SpannableString mention = new SpannableString("@" + "所有成员" + " ");
        mention.setSpan(new MentionSpan(true), 0, mention.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return mention;
    }

    private SpannableString mentionSpannable(long id, String name) {
        // Example: id 11 and name 'Ann' give '@Ann ', five characters, covered by one MentionSpan
        // carrying uid 11.
        String atSplice = "@" + name + " ";
        final SpannableString mention = new SpannableString(atSplice);
        mention.setSpan(new MentionSpan(id), 0, mention.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return mention;
    }

    private void setDraft() {
        // Removes leftover mention spans, then rebuilds the saved text with one MentionSpan per
        // saved mention at its stored start, end and flags. No conversation, a null Draft or empty
        // content leaves the field unchanged.
        Editable editable = editText.getText();
        int len = editable.length();
        MentionSpan[] spans = editable.getSpans(0, len, MentionSpan.class);
        if (spans != null) {
            for (MentionSpan span : spans) {
                editable.removeSpan(span);
            }
        }

        KConversation kConversation =
                KConversationManager.getInstance().getKConversation(conversationId);
        if (kConversation == null) {
            return;
        }

        Draft draft = Draft.fromDraftJson(kConversation.getDraft());
        if (draft == null || TextUtils.isEmpty(draft.getContent())) {
            return;
        }
        String text = draft.getContent();
        SpannableStringBuilder spanText = new SpannableStringBuilder(text);
        List<Mention> mentions = draft.getMentions();
        if (mentions != null) {
            for (Mention mention : mentions) {
                if (mention.isMentionAll()) {
                    spanText.setSpan(new MentionSpan(true),
                            mention.getStart(),
                            mention.getEnd(),
                            mention.getFlags());
                } else {
                    spanText.setSpan(new MentionSpan(mention.getUid()),
                            mention.getStart(),
                            mention.getEnd(),
                            mention.getFlags());
                }
            }
        }
        editText.setText(spanText);
    }

    // Request codes routed through onActivityResult and the started screens; switch case labels
    // must be distinct, so each value used as a case differs from the others and from
    // PictureConfig.CHOOSE_REQUEST.
    private static final int REQ_CODE_CAMERA_PERMISSION = 260; // 请求拍照的权限 code

    private static final int REQ_CODE_SMALL_VIDEO_PERMISSION = 258; // 请求录制小视频的权限 code

    private static final int REQ_CODE_VOICE_PERMISSION = 1; //通话权限

    private static final int REQ_CODE_FILE_MANAGER_PERMISSION =
            1011; //调用文件管理器权限

    private static final int REQ_CODE_STORAGE_PERMISSION =
            1012; //单独的读取存储空间

    private static final int REQ_CODE_EXP_STORE = 2; // 请求表情商店
    private static final int REQ_CODE_EXP_SETTING = 3; // 请求表情设置

    private static final int REQ_CODE_COLLECT = 4; //请求收藏
    private static final int REQ_CODE_SINGLE_MORE = 5; //单聊更多操作

    private static final int REQ_CODE_RELAY = 6; //请求转发

    private static final int REQ_CODE_CAMERA = 259; // 请求拍照的 code
    private static final int REQ_CODE_SMALL_VIDEO = 257; // 请求录像的 code
    private static final int REQ_CODE_LOCAL = 261; // 请求定位的 code
    private static final int REQ_CODE_LOCAL_PERMISSION = 262; // 请求定位权限的 code

    private static final int REQ_CODE_FILE_MANAGER = 1010; // 请求文件管理器选择文件

    public static final int REQ_CODE_NOTICE_DETAIL = 7;

    public static final int REQ_CODE_SELECT_AT_PEOPLE = 8;


    @SuppressLint("CheckResult")
    private void initRxBus() {
        // Every subscription is added to disposable so onDestroy can clear them together. All
        // handlers except the UPDATE_INFO and logout ones filter by this conversation, and the
        // empty error handlers end their subscription silently.
        disposable.add(RxBus.get()
                .toObservable(String.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (UPDATE_INFO.equals(s)) {
                        initTitleName();
                    }
                }, throwable -> {
                }));

        disposable.add(RxBus.get()
                .toObservable(QuitGroupEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(quitGroupEvent -> {
                    // Leaving or dissolving the open group closes the screen.
                    if (conversationType == 2 && quitGroupEvent.getGroupId()
                            .equals(conversationId)) {
                        finish();
                    }
                }, throwable -> {
                }));

        disposable.add(RxBus.get()
                .toObservable(DissolveGroupEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dissolveGroupEvent -> {
                    if (conversationType == 2 && dissolveGroupEvent.getGroupId()
                            .equals(conversationId)) {
                        finish();
                    }
                }, throwable -> {
                }));

        disposable.add(RxBus.get()
                .toObservable(KickedOutEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(kickedOutEvent -> {
                    if (conversationType == 2 && kickedOutEvent.getGroupId()
                            .equals(conversationId)) {
                        // Kicked-out, group-refresh and refresh-message events reset paging and
                        // reload from scratch, which clears and replaces the list in
                        // getSessionHis.
                        lastMsgId = 0;
                        isFirstGetHisMsg = true;
                        getSessionHis();
                    }
                }, throwable -> {
                }));

        disposable.add(RxBus.get()
                .toObservable(RefreshGroupInfoEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refreshGroupInfoEvent -> {
                    if (conversationType == 2 && refreshGroupInfoEvent.getGroupId()
                            .equals(conversationId)) {
                        lastMsgId = 0;
                        isFirstGetHisMsg = true;
                        getSessionHis();
                        tvTitle.setText(refreshGroupInfoEvent.getName());
                    }
                }, throwable -> {
                }));

        disposable.add(RxBus.get()
                .toObservable(RefreshMsgEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refreshMsgEvent -> {
                    if (refreshMsgEvent.getConversationId()
                            .equals(conversationId)) {
                        lastMsgId = 0;
                        isFirstGetHisMsg = true;
                        getSessionHis();
                    }
                }, throwable -> {
                }));

        disposable.add(RxBus.get()
                .toObservable(DeleteConversationEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deleteConversationEvent -> {
                    if (deleteConversationEvent.getConversationId()
                            .equals(conversationId)) {
                        // Deleting this conversation elsewhere closes the screen.
                        finish();
                    }
                }, throwable -> {
                }));

        disposable.add(RxBus.get()
                .toObservable(LogutEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(logutEvent -> {
                    // Logout stops any audio and resets any recording in progress, whatever the
                    // conversation.
                    AudioPlayManager.getInstance()
                            .stopPlay();
                    kChatInputMainLayout.getChatInputBar()
                            .resetRecord();
                }, throwable -> {
                }));
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden first; the activity goes back only when the input layout does not
        // consume the press.
        KeyboardUtils.hideSoftInput(this);
        boolean isIntercept = kChatInputMainLayout.interceptBackPress();

        if (!isIntercept) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        // The draft is saved every time the screen stops, before super.onStop.
        saveDraft();
        super.onStop();
        operationLisener = null;
    }

    @Override
    protected void onResume() {
        // The background is reloaded and the input layout reset before super.onResume each time
        // the screen returns.
        refreshChatBg();
        kChatInputMainLayout.reset();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Voice playback is stopped whenever the screen is paused, so it never continues in the
        // background.
        stopPlayVoice();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations from onCreate: SDK listeners, bus subscriptions, audio playback
        // and the receive executor. shutdown lets already submitted tasks finish but accepts no
        // new ones, and the field is set to null.
        removeEventListener();
        removeMessageStatusCallback();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.clear();
        }
        AudioPlayManager.getInstance()
                .stopPlay();
        if (receiveMessageThread != null) {
            receiveMessageThread.shutdown();
            receiveMessageThread = null;
        }
        super.onDestroy();
    }

    // Bodies the permission closures (LocationChatClosure, ...) run once the aspect proceeds.
    static final void locationChat_aroundBody0(SessionActivity activity, JoinPoint joinPoint) {
        // Calls the instance method directly; the JoinPoint argument is not read.
        activity.locationChat();
    }

    static final void cameraChat_aroundBody2(SessionActivity activity, JoinPoint joinPoint) {
        activity.cameraChat();
    }

    static final void smallVideoChat_aroundBody4(SessionActivity activity, JoinPoint joinPoint) {
        activity.smallVideoChat();
    }

    static final void audioChat_aroundBody6(SessionActivity activity, JoinPoint joinPoint) {
        activity.audioChat();
    }

    static final void videoChat_aroundBody8(SessionActivity activity, JoinPoint joinPoint) {
        activity.videoChat();
    }

    static final void fileChat_aroundBody10(SessionActivity activity, JoinPoint joinPoint) {
        activity.fileChat();
    }

    static final void downloadMediaMessage_aroundBody12(SessionActivity activity, KMessage message, int position, JoinPoint joinPoint) {
        // Forwards the message and position unchanged; the JoinPoint argument is not read.
        activity.downloadMediaMessage(message, position);
    }

    static final void resendFileMessage_aroundBody14(SessionActivity activity, KMessage message, int position, JoinPoint joinPoint) {
        // Forwards the message and position unchanged to the resend path.
        activity.resendFileMessage(message, position);
    }

    static final void toSelPic_aroundBody16(SessionActivity activity, JoinPoint joinPoint) {
        activity.toSelPic();
    }
}
