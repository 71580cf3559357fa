/*
 * Contact search screen: each edit of the search field starts an RxJava search of the friend table
 * on the io scheduler, and the result comes back on the main thread. There it replaces the adapter
 * data, toggles the header, list, tip and clear button, and writes a result count with the keyword
 * highlighted. A result is dropped if the text changed while it was loading, so only the latest
 * query is shown. Tapping a row opens that user's information page, and the clear and cancel
 * buttons use their own listener classes, which reach into the package-visible views.
 */
package com.ixvivex.kl.contactlist.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixvivex.kl.contactlist.adapter.SearchAdapter;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.ixvivex.R;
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
import java.util.List;

import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.storage.DbManager;

/**
 * 描述：通讯录搜索
 */
public class ContactSearchActivity extends BaseActivity {
    private Context context;
    /**
     * Replaced by each delivered result, so item-click positions index into the list the adapter
     * shows.
     */
    private List<User> contactList = new ArrayList<>();
    /**
     * Last query that was shown; it becomes null when the field is emptied, so every reader must
     * handle null.
     */
    private String keyStr = "";     // 搜索的关键字
    private TextView cancelBack, searchResultTopTv;
    /**
     * Package-visible so ClearSearchClickListener can reset the field, button, tip and list
     * directly.
     */
    EditText searchText;
    ImageButton clearSearch;
    private LinearLayout llsearch_head;
    LinearLayout search_tip;
    RecyclerView search_list;
    private SearchAdapter searchAdapter;
    private InputMethodManager imm;

    @Override
    protected int layoutId() {
        return R.layout.activity_contact_search;
    }

    @Override
    protected void initView() {
        searchText = (EditText) findViewById(R.id.search_content);
        clearSearch = (ImageButton) findViewById(R.id.search_clear);
        cancelBack = (TextView) findViewById(R.id.back_to_contact);
        search_list = (RecyclerView) findViewById(R.id.search_list);
        search_tip = (LinearLayout) findViewById(R.id.search_tip);
        llsearch_head = (LinearLayout) findViewById(R.id.llsearch_head);
        searchResultTopTv = (TextView) findViewById(R.id.searchResultTopTv);
        // The text watcher and button listeners are attached here, once the views have been found.
        init();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        context = this;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The adapter starts on the initial empty list; later searches swap in new lists through
        // setNewData.
        searchAdapter = new SearchAdapter(ContactSearchActivity.this, R.layout.row_search_info, contactList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        search_list.setLayoutManager(layoutManager);
        search_list.setAdapter(searchAdapter);
        searchAdapter.setOnItemClickListener(onItemClickListener);
    }

    private void init() {
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @SuppressLint("CheckResult")
            @Override
            public void afterTextChanged(final Editable s) {
                // The text is copied now so the subscriber can compare it with the live Editable
                // when the result arrives.
                final String query = s.toString();
                Flowable.create(new FlowableOnSubscribe<List<User>>() {
                    @Override
                    public void subscribe(FlowableEmitter<List<User>> emitter) throws Exception {
                        List<User> result;
                        // An empty query returns an empty list without touching the database, and
                        // the self-filter below then does nothing.
                        if (query.length() <= 0) {
                            result = new ArrayList<>();
                        } else {
                            result = DbManager.getInstance().getFriendTbManager().searchFriends(query);
                        }
                        // 搜索结果中去掉自己
                        for (int i = 0; i < result.size(); i++) {
                            if (result.get(i).getImUserId() == UserDataManager.getActId()) {
                                result.remove(i);
                                break;
                            }
                        }
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                }, BackpressureStrategy.BUFFER)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<User>>() {
                            @Override
                            public void accept(List<User> friendUserList) throws Exception {
                                // Guard against stale results: if the user typed "ab" and then
                                // "abc", the "ab" result arrives with query "ab" and text "abc"
                                // and is discarded, while the later "abc" subscription fills the
                                // list.
                                if (!query.equals(s.toString())) return;
                                LogUtils.i(friendUserList);
                                if (s.length() > 0) {
                                    llsearch_head.setVisibility(View.VISIBLE);
                                    clearSearch.setVisibility(View.VISIBLE);
                                    search_tip.setVisibility(View.GONE);
                                    search_list.setVisibility(View.VISIBLE);
                                    keyStr = s.toString();
                                } else {
                                    llsearch_head.setVisibility(View.GONE);
                                    clearSearch.setVisibility(View.INVISIBLE);
                                    search_tip.setVisibility(View.VISIBLE);
                                    search_list.setVisibility(View.GONE);
                                    // null rather than "" marks the empty state; the isEmpty check
                                    // and the adapter call below both handle it.
                                    keyStr = null;
                                }
                                if (!TextUtils.isEmpty(keyStr)) {
                                    // The count comes from the delivered list, e.g. 3 matches for
                                    // "an" give a message built from "3" and "an".
                                    String info = getString(R.string.search_contactlist_count, friendUserList.size() + "", keyStr);
                                    searchResultTopTv.setText(info);
                                    // The keyword span is found with lastIndexOf in the formatted
                                    // message, so for keyStr "an" at index i the colour covers [i,
                                    // i+2).
                                    Utils.setTVFontColor(searchResultTopTv, Color.parseColor("#00BBFE"), info.lastIndexOf(keyStr), info.lastIndexOf(keyStr) + keyStr.length());
                                } else {
                                    searchResultTopTv.setText("");
                                }
                                // The adapter gets the lower-cased keyword, or "" when the field
                                // is empty, for its own row highlighting.
                                searchAdapter.setKeyStr(keyStr == null ? "" : keyStr.toLowerCase());
                                // contactList is updated in the same step as the adapter, so item
                                // clicks look up the same list that is displayed.
                                contactList = friendUserList;
                                searchAdapter.setNewData(friendUserList);
                                searchAdapter.notifyDataSetChanged();

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On a search error the list is left unchanged; the header is
                                // rebuilt from the previously shown contactList and the current
                                // keyStr.
                                if (!TextUtils.isEmpty(keyStr)) {
                                    String info = getString(R.string.search_contactlist_count, contactList.size() + "", keyStr);
                                    searchResultTopTv.setText(info);
                                    Utils.setTVFontColor(searchResultTopTv, Color.parseColor("#00BBFE"), info.lastIndexOf(keyStr), info.lastIndexOf(keyStr) + keyStr.length());
                                } else {
                                    searchResultTopTv.setText("");
                                }
                            }
                        });
            }

        });

        clearSearch.setOnClickListener(new ClearSearchClickListener(this));
        cancelBack.setOnClickListener(new BackClickListener(this));
    }

    /**
     * recycleview列表的监听
     */
    BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // With no results there is nothing to open, which guards get(position) against an
            // empty list.
            if (contactList == null || contactList.size() == 0) return;
            // The row position maps straight to contactList because the adapter was given that
            // same list.
            UserInformationActivity.start(context, contactList.get(position).getImUserNo());
        }
    };



}
