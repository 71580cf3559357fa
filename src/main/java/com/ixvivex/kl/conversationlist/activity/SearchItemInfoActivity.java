/*
 * Shows every search match inside one conversation. startWithSearchMessage passes the key and the
 * conversation id as extras. initData reads them and, on an io thread, runs the same newest-first
 * search and grouping as the global screen, without its conversation-type filter. On the main
 * thread it takes the list for that conversation id, shows it and sets the title to the display
 * name of the list's newest message. Tapping a row opens that message's conversation, and the back
 * area is wired through SearchItemInfoActivity$2.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kimui.util.ContactUtils;
import com.ixvivex.kimui.util.MessageUtils;
import com.ixvivex.kl.conversationlist.adapter.SearchItemInfoAdapter;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.storage.MsgTbManager;

public class SearchItemInfoActivity extends BaseActivity {

    private TextView titleTv;
    private Context context;
    private ListView resultLv;
    private MsgTbManager msgTbManager;

    /**
     * Filled from the "keyStr" extra in initData; the empty default applies only before then.
     */
    private String keyStr = "";

    private View headerView;
    private String userId;
    private String conversationId;
    /**
     * Replaced by the list for conversationId once the search returns; the item click listener
     * reads whichever list is current.
     */
    private ArrayList<KMessage> messageList;
    private SearchItemInfoAdapter itemInfoAdapter;

    /**
     * Assigned on the io thread in subscribe and read back on the main thread in the result and
     * error handlers.
     */
    private Map<String, List<KMessage>> messageListMap = new HashMap<>();
    /**
     * Both extras are read back by these exact names in initData.
     */
    public static void startWithSearchMessage(Context context, String keyStr, String conversationId) {
        Intent intent = new Intent(context, SearchItemInfoActivity.class);
        intent.putExtra("keyStr", keyStr);
        intent.putExtra("conversationId", conversationId);
        context.startActivity(intent);
    }
    @Override
    protected int layoutId() {
        return R.layout.activity_search_item_info;
    }

    @Override
    protected void initView() {
        messageList = new ArrayList<>();
        titleTv = findViewById(R.id.titleTv);
        resultLv = findViewById(R.id.resultLv);
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_search_head, null);
        // No header is added to this list, so click positions index messageList directly. Before
        // results arrive the list has no rows to click.
        resultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int conversationType = messageList.get(position).conversationType();
                SessionActivity.start(SearchItemInfoActivity.this, conversationType, messageList.get(position).conversationId());
            }
        });
        // The back area closes the screen through the listener that is wrapped by the click
        // aspect.
        findViewById(R.id.ll_back).setOnClickListener(new SearchItemInfoActivity$2(this));
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initData(Bundle savedInstanceState) {
        context = this;
        userId = UserDataManager.getActNo();
        msgTbManager = DbManager.getInstance().getMsgTbManager();

        // Both values come from the extras set by startWithSearchMessage.
        keyStr = getIntent().getStringExtra("keyStr");
        conversationId = getIntent().getStringExtra("conversationId");
        Flowable.create(new FlowableOnSubscribe<Map<String, List<KMessage>>>() {
            @Override
            public void subscribe(FlowableEmitter<Map<String, List<KMessage>>> emitter) throws Exception {
                // An empty key skips the query and emits the emptied field map, which leaves the
                // screen without rows.
                if (keyStr.length()>0) {
                    messageListMap = loadConversationList(keyStr);
                } else {
                    if (messageListMap.size() > 0) {
                        messageListMap.clear();
                    }
                }
                emitter.onNext(messageListMap);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()) //指定上游线程,即一开始的线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, List<KMessage>>>() {
                    @Override
                    public void accept(Map<String, List<KMessage>> map) throws Exception {
                        // Reads the field, which holds the same map that was emitted. A
                        // conversation id with no matches returns early, leaving the list and the
                        // title untouched.
                        messageList = (ArrayList<KMessage>) messageListMap.get(conversationId);
                        if (messageList==null) {
                            return;
                        }
                        itemInfoAdapter = new SearchItemInfoAdapter(
                                context, keyStr, messageList);
                        resultLv.setAdapter(itemInfoAdapter);
                        // The list is non-empty here because loadConversationList creates each
                        // list with its first message, and index 0 is the newest match.
                        String conversationName = ContactUtils.displayName(messageList.get(0));
                        titleTv.setText(conversationName);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Logs the failure. With a key, the title then falls back to the
                        // match-count text built from whatever map the field holds.
                        Log.e("SearchItemInfoActivity", "search failed", throwable);
                        if (!TextUtils.isEmpty(keyStr)) {
                            titleTv.setText(getString(R.string.search_conversation_result, "" + messageListMap.size(), keyStr));
                        }
                    }
                });
    }

    /**
     * Same sort and grouping as the SearchActivity version, but into a HashMap because only one
     * conversation's list is looked up. Conversation-type-3 messages are kept here. Holds the
     * activity's lock while querying.
     */
    private synchronized Map<String, List<KMessage>> loadConversationList(String keyStr) {
        Map<String, List<KMessage>> messageListMap = new HashMap<>();
        List<KMessage> messageList = msgTbManager.searchMsgByKey(keyStr);
        // Newest first; matches with equal timestamps keep their relative order.
        Collections.sort(messageList, new Comparator<KMessage>() {
            @Override
            public int compare(KMessage msg1, KMessage msg2) {
                if (msg1.timeStamp() > msg2.timeStamp()) {
                    return -1;
                } else if (msg1.timeStamp() == msg2.timeStamp()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        LogUtils.i(messageList);
        for (KMessage message : messageList) {
            //系统消息和通知消息不进行展示
            if (MessageUtils.isNotifyMessage(message)
                    || MessageUtils.isSystemMessage(message)
                    || MessageUtils.isExpressionMessage(message)) {
                continue;
            }
            // Each conversation's list receives its messages in the sorted, newest-first order.
            String conversationId = message.conversationId();
            List<KMessage> messageList1 = messageListMap.get(conversationId);
            if (messageList1 == null || messageList1.isEmpty()) {
                messageList1 = new ArrayList<>();
                messageList1.add(message);
                messageListMap.put(conversationId, messageList1);
            } else {
                messageList1.add(message);
            }
        }
        return messageListMap;
    }

}
