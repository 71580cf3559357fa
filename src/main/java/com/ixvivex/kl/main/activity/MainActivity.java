package com.ixvivex.kl.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kl.contactlist.fragment.ContactListFragment;
import com.ixvivex.kl.data.VersionQueryManager;
import com.ixvivex.kl.main.fragment.HomeFragment;
import com.ixvivex.kl.main.fragment.RecentMessageFragment;
import com.ixvivex.kl.personalhomepage.AllSettingFragment;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.personalhomepage.model.Version;
import com.ixvivex.kl.registered.LoginActivity;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.kl.utils.UpgradeUtils;
import com.ixvivex.kuliaobase.base.KLActivity;

/**
 * Main screen: home, messages, contacts and me tabs (shown / hidden, never recreated). A
 * logged-out start goes to login; a notification's conversationType / conversationId opens that
 * chat.
 */
public class MainActivity extends KLActivity implements View.OnClickListener {
    public static final String EXTRA_FROM_LOGIN = "fromLogin";
    private static final String[] TAGS = {"home", "message", "contact", "me"};
    private static final int TAB_MESSAGE = 1;
    private final Fragment[] fragments = new Fragment[4];
    private final TextView[] tabs = new TextView[4];
    private TextView tvUnread;
    private TextView tvNewFriend;
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (toLoginIfLoggedOut()) {
            return;
        }
        setContentView(R.layout.activity_main);
        int[] tabIds = {R.id.tab_home, R.id.tab_message, R.id.tab_contact, R.id.tab_me};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = findViewById(tabIds[i]);
            tabs[i].setOnClickListener(this);
        }
        tvUnread = findViewById(R.id.tv_unread_count);
        tvNewFriend = findViewById(R.id.tv_new_friend_count);
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < TAGS.length; i++) {
            fragments[i] = fm.findFragmentByTag(TAGS[i]);
        }
        if (fragments[0] == null) {
            fragments[0] = HomeFragment.newInstance(0);
            fragments[1] = new RecentMessageFragment();
            fragments[2] = ContactListFragment.newInstance();
            fragments[3] = new AllSettingFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            for (int i = 0; i < TAGS.length; i++) {
                transaction.add(R.id.fl_main_content, fragments[i], TAGS[i]).hide(fragments[i]);
            }
            transaction.commitNow();
        }
        ((ContactListFragment) fragments[2]).setOnNewFriendReqCountListener(num -> showCount(tvNewFriend, num));
        selectTab(0);
        if (savedInstanceState == null && !getIntent().getBooleanExtra(EXTRA_FROM_LOGIN, false)) {
            LoginActivity.loginSdk(null);
        }
        if (savedInstanceState == null && PreferenceUtils.getPrefBoolean(this, PreferenceModel.IS_AUTO_UPDATE, true)) {
            checkVersion();
        }
        openSession(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!toLoginIfLoggedOut()) {
            openSession(intent);
        }
    }

    /** After a logout this screen is reopened with CLEAR_TOP: hand over to login. */
    private boolean toLoginIfLoggedOut() {
        if (PreferenceUtils.getPrefBoolean(this, PreferenceModel.ISLOGIN, false)) {
            return false;
        }
        LoginActivity.start(this);
        finish();
        return true;
    }

    private void openSession(Intent intent) {
        String conversationId = intent.getStringExtra("conversationId");
        if (conversationId != null) {
            int conversationType = intent.getIntExtra("conversationType", 1);
            intent.removeExtra("conversationId");
            selectTab(TAB_MESSAGE);
            SessionActivity.start(this, conversationType, conversationId);
        }
    }

    private void checkVersion() {
        VersionQueryManager.getInstance().query(new VersionQueryManager.VersionQueryCallBack() {
            @Override
            public void next(@NonNull Version version) {
                if (!isFinishing()) {
                    UpgradeUtils.showUpgradeInfo(MainActivity.this, version, false, false, true, true, 0, false);
                }
            }

            @Override
            public void failed() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
            tabs[i].setSelected(i == index);
        }
        transaction.commitAllowingStateLoss();
        current = index;
    }

    /** Unread messages of all chats, shown on the messages tab. */
    public void setUnreadCount(long count) {
        showCount(tvUnread, count);
    }

    private static void showCount(TextView badge, long count) {
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    public boolean isRecentMessageFragmentShow() {
        return current == TAB_MESSAGE;
    }
}
