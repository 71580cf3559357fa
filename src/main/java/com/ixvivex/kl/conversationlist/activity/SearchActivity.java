/*
 * Global message search screen. Every edit of the search box starts a database query on an io
 * thread, and the result is applied on the main thread only if the box still holds the same text.
 * loadConversationList sorts matches newest first, drops notification, system and expression
 * messages and conversation type 3, and groups the rest by conversation id in order of first
 * appearance. The grouped map, the current key and a new adapter are replaced together, and a
 * header shows the match count. Tapping a row opens either the chat directly or
 * SearchItemInfoActivity for that conversation. Taps on cancel and clear go through the click
 * aspect before onClickBody.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kimui.util.MessageUtils;
import com.ixvivex.kl.conversationlist.adapter.SearchConversationAdapter;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.utils.Utils;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.storage.MsgTbManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 全局搜索
 */

public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Static description of the onClick(View) execution, combined with each click's target and
     * argument in onClick.
     */
    private static JoinPoint.StaticPart onClickJoinPoint = null;

    static {
        preClinit();
    }

    /**
     * Runs from the static initializer, so the static join point exists before any click can
     * arrive.
     */
    private static void preClinit() {
        Factory factory = new Factory("SearchActivity.java", SearchActivity.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.conversationlist.activity.SearchActivity", "android.view.View", "v", "", "void"), 239);
    }

    private EditText mSearchEt;
    private ImageView mSearchIv;
    private ImageView mClearIv;
    private TextView mCancelTv;
    private Context context;
    private ListView resultLv;
    private TextView searchResultTopTv;

    /**
     * Message table access, obtained in initData before the text watcher is attached, so every
     * search has it.
     */
    private MsgTbManager msgTbManager;

    /**
     * Replaced on the main thread by the map of each search result that still matches the text.
     * The adapter and onItemClick read whichever map is current.
     */
    private Map<String, List<KMessage>> messageListMap = new HashMap<>();

    /**
     * Replaced on every applied search result; onItemClick reads conversation ids from whichever
     * adapter is current.
     */
    private SearchConversationAdapter searchConversationAdapter;

    /**
     * Result-count header, inflated once. It is attached to the list only while the key is
     * non-empty, which shifts item positions by one.
     */
    private View headerView;

    /**
     * Launches the screen from any context with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        mSearchIv = findViewById(R.id.searchIv);
        mSearchEt = findViewById(R.id.searchEt);
        mClearIv = findViewById(R.id.clearIv);
        mCancelTv = findViewById(R.id.cancelTv);
        resultLv = findViewById(R.id.resultLv);

        // Inflated without a parent because ListView.addHeaderView attaches it later.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_search_head,null);
        searchResultTopTv = headerView.findViewById(R.id.searchResultTopTv);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        context = this;
        msgTbManager = DbManager.getInstance().getMsgTbManager();
        mCancelTv.setOnClickListener(this);
        mClearIv.setOnClickListener(this);
        resultLv.setOnItemClickListener(this);
        // Starts with the still-empty map and an empty key, so the list shows nothing until the
        // first search returns.
        searchConversationAdapter = new SearchConversationAdapter(this, messageListMap, keyStr);
        resultLv.setAdapter(searchConversationAdapter);
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @SuppressLint("CheckResult")
            @Override
            public void afterTextChanged(final Editable s) {
                // Captured per edit, so each query and its staleness check use the text as it was
                // at this moment.
                final String searchKey = s.toString();
                Flowable.create(new FlowableOnSubscribe<Map<String, List<KMessage>>>() {
                    @Override
                    public void subscribe(FlowableEmitter<Map<String, List<KMessage>>> emitter) throws Exception {
                        Map<String, List<KMessage>> result = new HashMap<>();
                        // Empty text skips the query and emits an empty map, which clears the list
                        // and the header.
                        if (searchKey.length()>0) {
                            result = loadConversationList(searchKey);
                        }
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()) //指定上游线程,即一开始的线程
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Map<String, List<KMessage>>>() {
                            @Override
                            public void accept(Map<String, List<KMessage>> map) throws Exception {
                                LogUtils.i(map);
                                // Drops stale results. Typing "a" then "ab" starts two queries; if
                                // the "a" result arrives after the box reads "ab", it is ignored,
                                // so an older search never overwrites a newer one.
                                if (!searchKey.equals(mSearchEt.getText().toString())) {
                                    return;
                                }
                                messageListMap = map;
                                if (searchKey.length()>0) {
                                    // Guard keeps the header from being added twice across
                                    // consecutive non-empty searches.
                                    if (resultLv.getHeaderViewsCount()<=0) {
                                        resultLv.addHeaderView(headerView);
                                    }
                                    mClearIv.setVisibility(View.VISIBLE);
                                    // keyStr changes only here, together with the map, so the
                                    // header count, the highlight and the adapter all describe the
                                    // same search.
                                    keyStr = searchKey;
                                } else {
                                    resultLv.removeHeaderView(headerView);
                                    mClearIv.setVisibility(View.INVISIBLE);
                                    keyStr = "";
                                }
                                if (!TextUtils.isEmpty(keyStr)) {
                                    // Colours the last occurrence of the key in the tip text. For
                                    // a key of length 2 found last at index 10, characters 10 to
                                    // 12 are tinted.
                                    String txtTips = getString(R.string.search_conversation_result, "" + messageListMap.size(), keyStr);
                                    searchResultTopTv.setText(txtTips);
                                    Utils.setTVFontColor(searchResultTopTv, Color.parseColor("#00BBFE"), txtTips.lastIndexOf(keyStr), txtTips.lastIndexOf(keyStr)+keyStr.length());
                                } else {
                                    searchResultTopTv.setText("");
                                }
                                // A fresh adapter is built because the old one was constructed
                                // with the earlier map object and key; reassigning the field does
                                // not change what it was given.
                                searchConversationAdapter = new SearchConversationAdapter(
                                        SearchActivity.this, messageListMap, keyStr);
                                resultLv.setAdapter(searchConversationAdapter);

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                                // On a failed query the map and key stay as they were, and the
                                // header text is rebuilt from them.
                                if (!TextUtils.isEmpty(keyStr)) {
                                    String txtTips = getString(R.string.search_conversation_result, "" + messageListMap.size(), keyStr);
                                    searchResultTopTv.setText(txtTips);
                                    Utils.setTVFontColor(searchResultTopTv, Color.parseColor("#00BBFE"), txtTips.lastIndexOf(keyStr), txtTips.lastIndexOf(keyStr)+keyStr.length());
                                } else {
                                    searchResultTopTv.setText("");
                                }
                            }
                        });
            }
        });

    }

    /**
     * Key of the last applied search. It is read by the header text and passed to the detail
     * screen on item click.
     */
    private String keyStr = "";
    /**
     * Holds the activity's lock, so searches started by fast typing query the database one at a
     * time on io threads. Returns a LinkedHashMap so that conversations keep the order in which
     * their newest match appears.
     */
    private synchronized Map<String, List<KMessage>> loadConversationList(String keyStr) {
        Map<String, List<KMessage>> messageListMap = new LinkedHashMap<>();
        List<KMessage> messageList = msgTbManager.searchMsgByKey(keyStr);
        // Sorts newest first: timestamps 9, 5, 7 become 9, 7, 5. Equal timestamps keep their
        // relative order because Collections.sort is stable.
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
        // Example: sorted matches A1, B1, A2, with A and B as conversation ids, give {A: [A1, A2],
        // B: [B1]}, and each list stays newest first.
        for (KMessage message : messageList) {
            //系统消息和通知消息不进行展示
            if (MessageUtils.isNotifyMessage(message)
                    || MessageUtils.isSystemMessage(message)
                    || MessageUtils.isExpressionMessage(message) || message.conversationType()==3) {
                continue;
            }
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


    /**
     * Runs only through the closure, after the click aspect proceeds. Cancel closes the screen.
     * Clear empties the box, which fires afterTextChanged and clears the results through the
     * normal search path.
     */
    static final void onClickBody(SearchActivity activity, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.cancelTv:
                activity.finish();
                break;
            case R.id.clearIv:
                activity.mSearchEt.setText("");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
            AspectViewClickManager aspectViewClickManager = AspectViewClickManager.aspectOf();
            Object[] state = new Object[]{this, v, joinPoint};
            // the click aspect decides whether the closure (and so onClickBody) runs
            aspectViewClickManager.methodAroundClick(new SearchActivity$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Rethrows whatever the aspect or the body threw, without wrapping it.
            throw rethrow(throwable);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While the header is shown it occupies position 0. Tapping it does nothing, and list
        // position 3 maps to adapter item 2.
        if (resultLv.getHeaderViewsCount() > 0) {
            if (position==0) {
                return;
            }
            position -= 1;
        }
        // The adapter item is the conversation id, used as the key into the current map.
        String conversationId = (String) searchConversationAdapter.getItem(position);
        List<KMessage> messageList = messageListMap.get(conversationId);
        // A conversation with exactly one match of conversation type 1 opens the chat directly.
        // Every other case, including a missing list, opens the per-conversation match list with
        // the current key.
        if (messageList != null
                && messageList.size()==1
                && messageList.get(0).conversationType() == 1) {
            SessionActivity.start((Activity) context, 1, messageList.get(0).conversationId());
        } else {
            SearchItemInfoActivity.startWithSearchMessage(SearchActivity.this, keyStr, conversationId);
        }

    }

    /**
     * Throws the given Throwable unchanged. T is inferred as RuntimeException at the call, so
     * checked exceptions pass through without wrapping. The RuntimeException return type only lets
     * callers write throw rethrow(...); the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
