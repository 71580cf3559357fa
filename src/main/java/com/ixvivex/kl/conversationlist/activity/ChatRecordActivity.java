/*
 * Shows the stored message history of one conversation from the local message table, with a date
 * bar for jumping to a day and pull-to-refresh for older pages. On the first resume,
 * loadHistoryMessage reads the conversation's earliest and newest timestamps into mPair. That
 * result triggers the first page through loadMore and builds the date bar's day list in
 * initDateScrollview. Later loads either prepend older pages on refresh or, in onScrollCompelete,
 * replace the whole list from a chosen date. Store queries are started on the io scheduler, and
 * their results update myMessageList and the adapter on the main thread. Deletes go through a
 * confirmation dialog whose buttons call back into deleteAll or deleteMessage.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.ixvivex.kimui.event.RefreshMsgEvent;
import com.ixvivex.kimui.ui.adapter.SessionAdapter;
import com.ixvivex.kimui.ui.viewholder.KCommonViewHolder;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.view.BlankPageView;
import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.kl.widget.chatrecord.ChatRecordDateScrollView;
import com.ixvivex.kl.widget.chatrecord.IScrollListener;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.Utils;
import com.ixvivex.kuliaobase.view.titlebar.CommonTitleBar;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.List;

import ixvivex.com.kimsdk.external.MsgAndRecentManager;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.storage.MsgTbManager;

/**
 * 聊天记录
 */
public class ChatRecordActivity extends BaseActivity implements IScrollListener {

    private CommonTitleBar mTitleBar;
    private RecyclerView mMessageList;
    private RelativeLayout mRootLayout;
    private SwipeRefreshLayout mRefreshLayout;
    private ChatRecordDateScrollView mDateScrollview;
    private BlankPageView mEmptyPage;
    private MsgTbManager msgTbManager;
    /**
     * Loaded messages, oldest at index 0. Older pages are prepended, and the adapter is refreshed
     * from this list after each change.
     */
    private List<KMessage> myMessageList=new ArrayList<>();
    private String toChatUsername;
    /**
     * Makes the history load run only on the first onResume, not each time the screen comes back.
     */
    private boolean mFirstEntry = true;
    private SessionAdapter sessionAdapter;
    private int chatType;
    private Context context;
    private SimpleDateFormat sdf;
    /**
     * Package-visible so the dialog button listeners can dismiss it and then clear it.
     */
    NiftyDialogBuilder dialogBuilder;

    @Override
    protected int layoutId() {
        return R.layout.activity_chat_record;
    }

    @Override
    protected void initView() {
        context = this;
        msgTbManager = DbManager.getInstance().getMsgTbManager();
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        mTitleBar = findViewById(R.id.title_bar);
        mEmptyPage = findViewById(R.id.empty_page);
        mDateScrollview = findViewById(R.id.date_scrollview);
        mMessageList = findViewById(R.id.message_list);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRootLayout = findViewById(R.id.root_layout);
        // The title bar's right button asks to delete the whole conversation.
        mTitleBar.setRightClickListener(new DeleteAllClickListener(this));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh pages backwards only after the first page has arrived.
                // mPair.first is the conversation's earliest timestamp, so when the top loaded
                // message is already that old there is nothing left to load and the spinner is
                // just stopped.
                if (!isFirst) {
                    if (null != myMessageList && myMessageList.size() > 0) {
                        LogUtils.i(myMessageList.get(0).timeStamp());
                        if (mPair.first < (myMessageList.get(0).timeStamp())) {
                            // Asks for up to ten messages between the earliest timestamp and the
                            // current top message; loadMore prepends them.
                            loadMore(mPair.first, myMessageList.get(0).timeStamp(), "10");
                        } else {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            }


        });
    }

    /**
     * View.setOnScrollChangeListener below needs API 23, and the lint check for that is suppressed
     * here.
     */
    @SuppressLint("NewApi")
    @Override
    protected void initData(Bundle savedInstanceState) {
        chatType = getIntent().getIntExtra("chatType", 1);
        // Conversation id used by every store query and by the refresh event.
        toChatUsername = getIntent().getStringExtra("toChatUsername");
        LogUtils.i(toChatUsername);
        // Anchors the date popup to the root layout at top centre. Its y offset is the value at
        // index 1 of the screen display array, minus the date bar's height, minus a further 45 dp.
        mDateScrollview.setPopWindowLocation(findViewById(R.id.root_layout), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Utils.getScreenDispaly(context)[1] - context.getResources().getDimensionPixelOffset(R.dimen.chat_record_date_scrollview_height) - Utils.dip2px(context, 45.0F));
        sessionAdapter = new SessionAdapter(context);
        sessionAdapter.isSessionRecord(true);
        mMessageList.setLayoutManager(new LinearLayoutManager(context));
        mMessageList.setAdapter(sessionAdapter);
        sessionAdapter.setOnItemLongClickListener(new SessionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, KCommonViewHolder holder, KMessage kMessage, int position) {
                // Uses the holder's current adapter position, which stays correct after earlier
                // rows were inserted or removed.
                showDeleteDialog(false, kMessage, holder.getAdapterPosition());
            }
        });
        mMessageList.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                RecyclerView.LayoutManager layoutManager = mMessageList.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // The first visible position can be -1 when no row is laid out, or past the
                    // list, so it is range-checked before indexing.
                    int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    if (firstVisibleItemPosition < myMessageList.size() && firstVisibleItemPosition >= 0) {
                        KMessage kMessage = myMessageList.get(firstVisibleItemPosition);
                        if (null != kMessage) {
                            if (myMessageList.size() > 0) {
                                // Keeps the date bar in step with the top visible message while
                                // the user scrolls.
                                mDateScrollview.seekTo(kMessage.timeStamp());
                            }
                        }
                    }
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    @Override
    public void onResume() {
        super.onResume();
        if (!mFirstEntry) {
            return;
        }
        mFirstEntry = false;
        loadHistoryMessage();
    }

    private void loadHistoryMessage() {
        // Reads the conversation's earliest and newest message timestamps off the main thread.
        Flowable.create((FlowableOnSubscribe<Pair<Long, Long>>) emitter -> {
            emitter.onNext(msgTbManager.searchTimeRangeByConversationId(toChatUsername));
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(longLongPair -> {
                    LogUtils.i(longLongPair);
                    // A null range shows the empty page and leaves mPair as it was.
                    if (longLongPair == null) {
                        noData();
                        return;
                    }
                    // mPair must be set before initDateScrollview passes this activity to the date
                    // bar, because onScrollCompelete reads mPair.second.
                    mPair = longLongPair;
                    if (isFirst) {
                        // Only the first load fetches a page, with the end bound one millisecond
                        // past the newest timestamp. When deleteMessage runs this method again,
                        // isFirst is already false, so only mPair and the date bar are refreshed.
                        loadMore(longLongPair.first, longLongPair.second + 1, "10");
                    }
                    initDateScrollview(longLongPair);
                }, e -> {
                    LogUtils.i("================");
                    // On failure the spinner is stopped, and the empty page is shown only if no
                    // row is displayed.
                    mRefreshLayout.setRefreshing(false);
                    if (sessionAdapter.getItemCount() == 0) {
                        noData();
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void initDateScrollview(Pair<Long, Long> longLongPair) {
        Flowable.create((FlowableOnSubscribe<List<KMessage>>) emitter -> {
            // Fetches every message in the range with no limit. The result is only logged; the day
            // list below makes its own queries.
            emitter.onNext(msgTbManager.searchMsgByTimeConversationId(toChatUsername, longLongPair.first, longLongPair.second, null, false, true));
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(kMessages -> {
                    LogUtils.i(kMessages);
                    List<String> dateList = new ArrayList<>();
                    // Despite its name, first holds the newest timestamp and sets the loop's upper
                    // bound.
                    long first = longLongPair.second;
                    Calendar c = Calendar.getInstance();
                    // Starts from local midnight on the day of the earliest message, so each step
                    // covers one whole calendar day.
                    c.setTimeInMillis(longLongPair.first);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    long time = c.getTimeInMillis();
                    long sta = time;
                    long endTime = time + DateUtils.DAY_IN_MILLIS;
                    // Collect each day that holds at least one message
                    while (sta < first + DateUtils.DAY_IN_MILLIS) {
                        // Each day is queried as [sta, endTime - 1] with limit "1", so one message
                        // is enough to mark that day. Example: earliest 3 Jan 15:00 and newest 5
                        // Jan 09:00 walk from 3 Jan 00:00 through 6 Jan 00:00, because the loop
                        // runs while sta is before 6 Jan 09:00. The last day finds nothing past
                        // the newest message.
                        List<KMessage> searchMsgByTimeConversationId = msgTbManager.searchMsgByTimeConversationId(toChatUsername, sta, endTime - 1, "1", false, true);
                        if (searchMsgByTimeConversationId.size() > 0) {
                            String string = TimeUtils.millis2String(searchMsgByTimeConversationId.get(0).timeStamp(), sdf);
                            if (!dateList.contains(string)) {
                                dateList.add(string);
                            }
                        }
                        sta = endTime;
                        endTime = sta + DateUtils.DAY_IN_MILLIS;
                    }
                    long timeStamp = longLongPair.first;
                    long timeStamp2 = longLongPair.second;
                    LogUtils.i(timeStamp);
                    LogUtils.i(timeStamp2);
                    // Hands over the full range and the days that hold messages, with this
                    // activity as the IScrollListener whose onScrollCompelete reloads the list.
                    mDateScrollview.initChatRecord(timeStamp, timeStamp2, dateList, this);
                }, e -> {

                });
    }

    /**
     * True until the first loadMore result arrives. It gates pull-to-refresh and decides whether
     * loadMore scrolls to the bottom or keeps the old top row in view.
     */
    private boolean isFirst = true;
    /**
     * Earliest (first) and newest (second) message timestamps from the store's time-range query.
     * It bounds both backward paging and onScrollCompelete.
     */
    private Pair<Long, Long> mPair;

    @SuppressLint("CheckResult")
    private void loadMore(long startTime, long endTime, String limitCount) {
        LogUtils.i(startTime + "---" + endTime);
        Flowable.create((FlowableOnSubscribe<List<KMessage>>) emitter -> {
            emitter.onNext(msgTbManager.searchMsgByTimeConversationId(toChatUsername, startTime, endTime, limitCount, false, true));
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(kMessages -> {
                    if (null == kMessages) {
                        return;
                    }
                    LogManager.i(kMessages.size());
                    mRefreshLayout.setRefreshing(false);
                    // Older pages go to the front, in the order the store returns them.
                    myMessageList.addAll(0, kMessages);
                    sessionAdapter.refreshMessageList(myMessageList);
                    if (isFirst) {
                        if (kMessages.size() != 0) {
                            LogManager.i(sessionAdapter.getItemCount() - 1);
                            // On the first page the view jumps to the last row, the newest
                            // message.
                            mMessageList.scrollToPosition(sessionAdapter.getItemCount() - 1);
                        }
                    } else {
                        // After a prepend, the row that was on top moves to index
                        // kMessages.size(), and scrolling there keeps it in view. Example: ten
                        // older messages push the old top row from 0 to 10.
                        mMessageList.scrollToPosition(kMessages.size());
                    }
                    if (myMessageList.size() > 0) {
                        // The date bar follows the oldest loaded message.
                        mDateScrollview.seekTo(myMessageList.get(0).timeStamp());
                    }
                    // From here on, pull-to-refresh may page backwards.
                    isFirst = false;
                }, e -> {

                });
    }

    /**
     * Swaps the list and date bar for the empty page. It also hides the title bar's right-side
     * controls, so delete-all can't be opened again.
     */
    private void noData() {
        mEmptyPage.setVisibility(View.VISIBLE);
        mEmptyPage.setTitleText(getResources().getString(R.string.chat_record_is_empty));
        mDateScrollview.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.GONE);
        mTitleBar.hideRightContainer();
    }

    /**
     * A false result or an error reaches the failure toast. RefreshMsgEvent
     * tells other listeners that this conversation changed.
     */
    final void deleteAll() {
        Flowable.create((FlowableOnSubscribe<Boolean>) emitter -> {
            // The bulk delete runs on the io scheduler, and its boolean result picks the toast on
            // the main thread.
            emitter.onNext(MsgAndRecentManager.deleteMsgsByConversation(toChatUsername));
            emitter.onComplete();

        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    if (!aBoolean) {
                        ToastManager.getInstance().shortToast(StringUtils.getString(R.string.session_delete_failed));
                        return;
                    }
                    try {
                        // A ConcurrentModificationException while clearing is printed and ignored,
                        // and the adapter is still notified.
                        myMessageList.clear();
                    } catch (ConcurrentModificationException e) {
                        e.printStackTrace();
                    }
                    sessionAdapter.notifyDataSetChanged();
                    ToastManager.getInstance().shortToast(StringUtils.getString(R.string.delete_succeed));
                    noData();
                    RxBus.get().post(new RefreshMsgEvent(toChatUsername));
                }, e -> {
                    ToastManager.getInstance().shortToast(StringUtils.getString(R.string.session_delete_failed));
                });
    }

    @SuppressLint("CheckResult")
    final void deleteMessage(final KMessage kMessage, final int position) {
        Flowable.create((FlowableOnSubscribe<Boolean>) emitter -> {
            // Deletes this one message from the store on the io scheduler.
            emitter.onNext(MsgAndRecentManager.deleteMsg(kMessage));
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    try {
                        // Removes the message from the adapter's own list, then animates the row
                        // at position out.
                        sessionAdapter.getMessageList().remove(kMessage);
                    } catch (ConcurrentModificationException e) {
                        e.printStackTrace();
                    }
                    sessionAdapter.notifyItemRemoved(position);
                    if (sessionAdapter.getItemCount() == 0) {
                        // Once the last row is gone, the time range is queried again. A null range
                        // leads to the empty page; otherwise only mPair and the date bar are
                        // refreshed.
                        loadHistoryMessage();
                    }
                    // Other listeners get the same refresh event as after a bulk delete.
                    RxBus.get().post(new RefreshMsgEvent(toChatUsername));
                }, e -> {
                    ToastManager.getInstance().shortToast(StringUtils.getString(R.string.session_delete_failed));
                });
    }

    final void showDeleteDialog(boolean isDeleteAll, KMessage kMessage, int position) {
        // isDeleteAll picks the warning text and is handed to the confirm listener along with the
        // message and row. For a bulk delete those two are null and 0 and go unused.
        dialogBuilder = NiftyDialogBuilder.getInstance(context);
        dialogBuilder
                .withTitle(getString(R.string.warning))
                .withMessage(getResources().getString(isDeleteAll ? R.string.chat_record_delete_all : R.string.chat_record_delete_item))
                .withEffect(Effectstype.FadeIn)
                .isCancelableOnTouchOutside(false)
                .withButton1Text(getString(R.string.cancel))
                .withButton2Text(getString(com.ixvivex.kimui.R.string.ok))
                .setButton1Click(new DeleteCancelClickListener(this))
                .setButton2Click(new DeleteConfirmClickListener(this, isDeleteAll, kMessage, position));
        dialogBuilder.show();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onScrollCompelete(long timeStamp) {

        Flowable.create((FlowableOnSubscribe<List<KMessage>>) emitter -> {
            // Loads every message from the chosen timestamp to one past the newest, with no page
            // limit.
            emitter.onNext(msgTbManager.searchMsgByTimeConversationId(toChatUsername, timeStamp, mPair.second + 1, null, false, true));
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(kMessages -> {
                    // The loaded window is replaced rather than extended, so earlier pages are
                    // dropped.
                    myMessageList.clear();
                    myMessageList.addAll(kMessages);
                    sessionAdapter.refreshMessageList(myMessageList);
                    // Puts the chosen date's first message at the top.
                    mMessageList.scrollToPosition(0);
                }, e -> {

                });

    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mDateScrollview) {
            // Keeps the date popup from staying shown after the activity pauses.
            mDateScrollview.dismissPop();
        }
    }
}
