/*
 * Search screen for people and groups. Typing shows two choice rows labelled with the keyword.
 * Choosing one, or pressing the search key, shows a SearchFriendResultFragment in flContent.
 * inResultPage and searchMode record whether that page is showing and what kind of search it runs.
 * While it is showing, the search key calls search on the existing fragment rather than building a
 * new one. The clear button and back press remove the page and reset the mode to MODE_NONE.
 */
package com.ixvivex.kl.contactlist.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.ixvivex.kl.contactlist.fragment.SearchFriendResultFragment;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;

/**
 * 搜索联系人和群
 */

public class SearchFriendActivity extends BaseActivity {

    /**
     * Mode values handed to the result fragment. MODE_NONE is set only when the result page is
     * removed.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_PERSON = 1;
    public static final int MODE_GROUP = 2;
    private RelativeLayout rlSearch, rlSearchPerson, rlSearchGroup;
    private ImageView imgSearchIcon, imgClearIcon, imgPersonIcon, imgGroupIcon;
    private EditText edtSearch;
    private TextView tvCancel, tvSearchPerson, tvSearchGroup;
    private FrameLayout flContent;
    /**
     * True from a successful showSearchResultPage until removeSearchResultPage takes the fragment
     * out.
     */
    private boolean inResultPage;
    private int searchMode;

    @Override
    protected int layoutId() {
        return R.layout.activity_search_friend;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        rlSearch = findViewById(R.id.rlSearch);
        imgSearchIcon = findViewById(R.id.imgSearchIcon);
        edtSearch = findViewById(R.id.edtSearch);
        imgClearIcon = findViewById(R.id.imgClearIcon);
        tvCancel = findViewById(R.id.tvCancel);
        rlSearchPerson = findViewById(R.id.rlSearchPerson);
        imgPersonIcon = findViewById(R.id.imgPersonIcon);
        tvSearchPerson = findViewById(R.id.tvSearchPerson);
        rlSearchGroup = findViewById(R.id.rlSearchGroup);
        imgGroupIcon = findViewById(R.id.imgGroupIcon);
        tvSearchGroup = findViewById(R.id.tvSearchGroup);
        flContent = findViewById(R.id.flContent);

        // Cancel finishes the activity directly, even while a result page is showing.
        tvCancel.setOnClickListener(v -> finish());

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit relabels the choice rows; it does not rerun a search that is already
                // showing.
                updateSearchLayout(s.toString());
            }
        });
        // Returns true, consuming the key, only for the search action; an empty keyword on the
        // result page does nothing but is still consumed.
        edtSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (inResultPage) {//处于结果页
                    String searchKeyword = edtSearch.getText().toString();//获取关键词
                    if (!TextUtils.isEmpty(searchKeyword) && currentFragment != null) {
                        //隐藏键盘
                        KeyboardUtils.hideSoftInput(SearchFriendActivity.this);
                        //发起搜索
                        ((SearchFriendResultFragment) currentFragment).search(searchMode, searchKeyword);
                    }
                } else {//不处于结果页
                    // The search key before any result page defaults to a person search.
                    searchMode = MODE_PERSON;
                    showSearchResultPage();
                }
                return true;
            }
            return false;
        });
        imgClearIcon.setOnClickListener(v -> {//删除
            // Setting empty text also fires afterTextChanged, which hides the choice rows and the
            // clear icon.
            edtSearch.setText("");
            removeSearchResultPage();
        });
        rlSearchPerson.setOnClickListener(v -> {
            //搜索人
            searchMode = MODE_PERSON;
            showSearchResultPage();
        });
        rlSearchGroup.setOnClickListener(v -> {
            //搜索群
            searchMode = MODE_GROUP;
            showSearchResultPage();
        });
    }

    /**
     * Empty input makes both rows and the clear icon INVISIBLE, which keeps their space. For
     * example, typing "ab" shows both rows with labels built from "ab".
     */
    private void updateSearchLayout(String input) {
        boolean isInputEmpty = TextUtils.isEmpty(input);
        rlSearchPerson.setVisibility(isInputEmpty ? View.INVISIBLE : View.VISIBLE);
        rlSearchGroup.setVisibility(isInputEmpty ? View.INVISIBLE : View.VISIBLE);
        if (!isInputEmpty) {
            tvSearchPerson.setText(getString(R.string.search_friend_item_single, input));
            tvSearchGroup.setText(getString(R.string.search_friend_item_group, input));
        }
        imgClearIcon.setVisibility(isInputEmpty ? View.INVISIBLE : View.VISIBLE);
    }

    private void showSearchResultPage() {
        // With empty text no page is shown, but searchMode keeps the value the caller has just
        // set.
        if (TextUtils.isEmpty(edtSearch.getText().toString())) {
            return;
        }
        //隐藏键盘
        KeyboardUtils.hideSoftInput(SearchFriendActivity.this);
        //初始化结果页
        flContent.setVisibility(View.VISIBLE);

        // Each call builds a new fragment from the current mode and text.
        switchFragment(SearchFriendResultFragment.newInstance(searchMode, edtSearch.getText().toString()), R.id.flContent);
        inResultPage = true;
    }

    private void removeSearchResultPage() {
        // The flags are reset only when a page is showing and currentFragment is non-null;
        // otherwise nothing changes.
        if (!inResultPage) {
            return;
        }
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
            inResultPage = false;
            searchMode = MODE_NONE;

            flContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the result page first; only a second press reaches the default behaviour.
        if (inResultPage) {//处于结果页
            removeSearchResultPage();
        } else {
            super.onBackPressed();
        }
    }
}
