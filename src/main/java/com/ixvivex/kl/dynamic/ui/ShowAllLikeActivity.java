/*
 * Shows a vertical list of the user ids passed in the intent's "zanAllId" extra, under a title
 * giving how many there are, and opens a user's information page when a row is tapped. initView
 * finds the title and list views first, so it must run before initData, which reads the extra and
 * attaches the adapter.
 */
package com.ixvivex.kl.dynamic.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixvivex.kimui.R;
import com.ixvivex.kl.dynamic.adapter.ShowAllLikeAdapter;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kuliaobase.base.BaseActivity;

import java.util.ArrayList;

public class ShowAllLikeActivity extends BaseActivity {

    private TextView tv_title;
    private RecyclerView likeListView;
    @Override
    protected int layoutId() {
        return com.ixvivex.ixvivex.R.layout.activity_show_all_like;
    }

    @Override
    protected void initView() {
        KeyboardUtils.hideSoftInput(this);
        tv_title = findViewById(R.id.tv_title);
        likeListView = findViewById(com.ixvivex.ixvivex.R.id.likeListView);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The same list backs both the adapter and the click handler, so each row position matches
        // an index into this list.
        ArrayList<String> zanAllId = getIntent().getStringArrayListExtra("zanAllId");
        // With no extra, the screen stays with an empty title and no adapter.
        if (zanAllId==null){
            return;
        }
        // The count is joined directly to the string resource with no separator, so three ids give
        // "3" followed by the resource text.
        tv_title.setText(zanAllId.size()+getString(com.ixvivex.ixvivex.R.string.people_think_awesome));
        ShowAllLikeAdapter likeAdapter = new ShowAllLikeAdapter(this,com.ixvivex.ixvivex.R.layout.all_like_list_item,zanAllId);
        LinearLayoutManager likeManager = new LinearLayoutManager(this);
        likeManager.setOrientation(LinearLayoutManager.VERTICAL);
        likeListView.setLayoutManager(likeManager);
        likeListView.setAdapter(likeAdapter);
        likeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the tapped row's user by the id at that position.
                UserInformationActivity.start(ShowAllLikeActivity.this,zanAllId.get(position));
            }
        });
    }
}
