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
import com.ixvivex.kl.contactlist.model.contact.ContactResultModel;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.IMService;
import com.ixvivex.kl.data.VersionQueryManager;
import com.ixvivex.kl.expression.ExpDataManager;
import com.ixvivex.kl.main.fragment.HomeFragment;
import com.ixvivex.kl.main.fragment.RecentMessageFragment;
import com.ixvivex.kl.personalhomepage.AllSettingFragment;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.personalhomepage.model.Version;
import com.ixvivex.kl.registered.LoginActivity;
import com.ixvivex.kl.utils.DbUtils;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.kl.utils.UpgradeUtils;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.BaseCommonSubscriber;
import com.ixvivex.kuliaobase.rxbus.RxBus;

import io.reactivex.schedulers.Schedulers;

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
        if (savedInstanceState == null) {
            syncContacts();
        }
        if (savedInstanceState == null && !getIntent().getBooleanExtra(EXTRA_FROM_LOGIN, false)) {
            LoginActivity.loginSdk(null);
        }
        if (savedInstanceState == null && PreferenceUtils.getPrefBoolean(this, PreferenceModel.IS_AUTO_UPDATE, true)) {
            checkVersion();
        }
        // The user's stickers are synced at most once a day (a logout resets the time).
        if (ExpDataManager.ins().isUpdate()) {
            ExpDataManager.ins().syncExpData();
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

    /**
     * Stores the server's friend groups, friends and chat groups locally (DbUtils.addAllContact and
     * addAllChatGroups) and has the contacts tab reload them.
     */
    private static void syncContacts() {
        IMService.Factory.api().queryContacts().subscribeOn(Schedulers.io())
                .subscribe(new BaseCommonSubscriber<ContactResultModel>() {
                    @Override
                    protected void onSuccess(ResultBean<ContactResultModel> result) {
                        if (DbUtils.addAllContact(result.data.friendGroups, result.data.friends)
                                & DbUtils.addAllChatGroups(result.data.chatGroups, UserDataManager.getUserinfoModel())) {
                            RxBus.get().post("UPDATE_INFO");
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        LogUtils.i("contacts sync failed: " + e.getMessage());
                    }
                });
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
