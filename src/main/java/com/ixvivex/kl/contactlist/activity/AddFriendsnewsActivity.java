package com.ixvivex.kl.contactlist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.ixvivex.kl.contactlist.adapter.AddfriendGrideAdapter;
import com.ixvivex.kl.contactlist.model.Industry;
import com.ixvivex.kl.utils.IndustryTool;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.view.titlebar.CommonTitleBar;

import java.util.List;

/**
 * 找群: a keyword search (SearchResultActivity) and a grid of the industries
 * (FindGroupByIndustry, whose position 0 is its own "unlimited" entry).
 */
public class AddFriendsnewsActivity extends BaseActivity {

    private EditText mEdtSearch;
    private GridView mGvIndustry;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AddFriendsnewsActivity.class));
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_add_friendsnews;
    }

    @Override
    protected void initView() {
        ((CommonTitleBar) findViewById(R.id.title_bar)).setTitle(R.string.add_friendsnews_title);
        mEdtSearch = findViewById(R.id.edt_group_search);
        mGvIndustry = findViewById(R.id.gv_industry);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        List<Industry> industries = IndustryTool.getIndustry();
        // The adapter has 13 backgrounds, one per industry in the order of the industry file.
        String[] names = new String[Math.min(industries.size(), 13)];
        for (int i = 0; i < names.length; i++) {
            names[i] = industries.get(i).getText();
        }
        mGvIndustry.setAdapter(new AddfriendGrideAdapter(this, names));
        mGvIndustry.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, FindGroupByIndustry.class).putExtra("mIndustryPosition", position + 1)));
        findViewById(R.id.btn_group_search).setOnClickListener(v -> search());
        mEdtSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
    }

    private void search() {
        String keyWord = mEdtSearch.getText().toString().trim();
        if (TextUtils.isEmpty(keyWord)) {
            ToastManager.getInstance().shortToast(R.string.group_keyword_not_null);
            return;
        }
        startActivity(new Intent(this, SearchResultActivity.class).putExtra("searchCode", keyWord));
    }
}
