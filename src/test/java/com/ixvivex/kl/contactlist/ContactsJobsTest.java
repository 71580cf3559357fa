package com.ixvivex.kl.contactlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kl.AppTestBase;
import com.ixvivex.kl.contactlist.activity.AddFriendManageActivity;
import com.ixvivex.kl.contactlist.activity.AddFriendsActivity;
import com.ixvivex.kl.contactlist.activity.AddFriendsnewsActivity;
import com.ixvivex.kl.contactlist.activity.AddressBookFriendActivity;
import com.ixvivex.kl.contactlist.activity.AllGroupsActivity;
import com.ixvivex.kl.contactlist.activity.ContactSearchActivity;
import com.ixvivex.kl.contactlist.activity.CreateOrModifyGroupActivity;
import com.ixvivex.kl.contactlist.activity.FindGroupByIndustry;
import com.ixvivex.kl.contactlist.activity.FriendVerifyAnswerActivity;
import com.ixvivex.kl.contactlist.activity.GroupDetailActivity;
import com.ixvivex.kl.contactlist.activity.InviteFriendForCodeActivity;
import com.ixvivex.kl.contactlist.activity.MoreInfoActivity;
import com.ixvivex.kl.contactlist.activity.NewFriendsApplyActivity;
import com.ixvivex.kl.contactlist.activity.NewFriendsMsgActivity;
import com.ixvivex.kl.contactlist.activity.SearchFriendActivity;
import com.ixvivex.kl.contactlist.activity.SearchResultActivity;
import com.ixvivex.kl.contactlist.activity.SelGroupActivity;
import com.ixvivex.kl.contactlist.activity.SelectAtPeopleActivity;
import com.ixvivex.kl.contactlist.activity.SelectContactsActivity;
import com.ixvivex.kl.conversationlist.activity.ChatSettingActivity;
import com.ixvivex.kl.conversationlist.activity.GroupMembersActivity;
import com.ixvivex.kl.conversationlist.activity.GroupSetAdminActivity;
import com.ixvivex.kl.conversationlist.activity.OwnerPrivilegeActivity;
import com.ixvivex.kl.data.http.api.APIPath;
import com.ixvivex.kl.groupnotice.activity.AddNoticeActivity;
import com.ixvivex.kl.groupnotice.activity.GroupNoticeActivity;
import com.ixvivex.kl.groupnotice.activity.GroupNoticeDetailActivity;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kl.test.location.LocationManager;
import com.ixvivex.kuliaobase.db.AbstractDbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.storage.MsgDbHelper;
import ixvivex.com.kimsdk.storage.UserDbHelper;
import overpass.msgmanger.msg.ImMsg;
import stubs.server.ContactsApi;
import stubs.server.ImServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts and groups (K1-K22): each job from login, through the app's screens, against the stand-ins. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class ContactsJobsTest extends AppTestBase {

    /**
     * Tests of a class share one process (and the IM SDK's session): each starts with fresh local databases, as a
     * new install would, and the IM server's message ids keep ascending past those the SDK has already fetched.
     */
    @Before
    public void freshDatabases() {
        for (AbstractDbManager db : new AbstractDbManager[]{UserDbHelper.getInstance(app), MsgDbHelper.getInstance(app)}) {
            if (db != null) db.close();
        }
        synchronized (Store.class) {
            Store.get().nextMsgId = System.currentTimeMillis();
        }
    }

    /** Closes the screens a test opened, so none of them listens to the SDK during the next test. */
    @After
    public void closeScreens() {
        for (Stage stage : new Stage[]{Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED}) {
            for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
            }
        }
    }

    /** K1: the contacts tab lists the synced groups and friends, shows the new-friend badge, adds / renames / deletes a group. */
    @Test
    public void k1_contactsTabGroups() {
        Store.Account a = account("13800000001", "pw123456", "Alice"), b = account("13800000002", "pw123456", "Bob");
        befriend(a, b);
        a.friendGroups.put(50L, "同事");
        MainActivity main = login(a, "pw123456");
        View tab = contacts(main);
        click(row(text(tab, "我的好友")));
        assertTrue(has(tab, "Bob"));
        cmd(b, a, CmdBodyHelper.addFriendApply(b.actId, b.actNo, b.nickName, "", "", b.digest(), "hi"));
        until(() -> tab.findViewById(R.id.tvUnReadFriendMsg).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) tab.findViewById(R.id.tvUnReadFriendMsg)).getText().toString());

        groupAction(tab, "我的好友", 0, "");
        assertEquals("分组名称不能为空", toast());
        Dialog named = ShadowDialog.getLatestDialog();
        assertTrue(wholly(named.findViewById(R.id.editPwdEt), named.findViewById(R.id.cancelTv), named.findViewById(R.id.ensureTv)));
        ensure("同事");
        assertEquals("分组名称不能重复", toast());
        ensure("家人");
        until(() -> has(tab, "家人"));
        assertTrue(a.friendGroups.containsValue("家人"));
        groupAction(tab, "同事", 0, "朋友");
        until(() -> "朋友".equals(a.friendGroups.get(50L)) && has(tab, "朋友"));
        groupAction(tab, "朋友", 1, null);
        until(() -> !a.friendGroups.containsKey(50L) && !has(tab, "朋友"));
        screenshot(main, "k1_contacts");
    }

    /** K2: the search row finds local friends by name; a hit opens the profile. */
    @Test
    public void k2_localFriendSearch() {
        Store.Account a = account("13800000001", "pw123456", "Alice"), b = account("13800000002", "pw123456", "Bob");
        befriend(a, b);
        MainActivity main = login(a, "pw123456");
        click(contacts(main).findViewById(R.id.llSearch));
        ContactSearchActivity search = next(main, ContactSearchActivity.class);
        ((EditText) search.findViewById(R.id.search_content)).setText("Bo");
        click(row(text(search.findViewById(R.id.search_list), "Bob")));
        assertTrue(((TextView) search.findViewById(R.id.searchResultTopTv)).getText().toString().contains("Bo"));
        screenshot(search, "k2_search");
        assertEquals(b.actNo, next(search, UserInformationActivity.class).getIntent().getStringExtra("actNo"));
    }

    /** K3: the add-friends hub opens its four entries (find groups, face-to-face QR, search, share). */
    @Test
    public void k3_addFriendsHub() {
        MainActivity main = login(account("13800000001", "pw123456", "Alice"), "pw123456");
        contacts(main).findViewById(R.id.rl_top_right_edit).performClick();
        AddFriendsActivity hub = next(main, AddFriendsActivity.class);
        click(hub.findViewById(R.id.multiPlayerAdd));
        AddFriendsnewsActivity find = next(hub, AddFriendsnewsActivity.class);
        assertTrue(((GridView) find.findViewById(R.id.gv_industry)).getAdapter().getCount() > 0);
        screenshot(find, "k3_find_groups");
        click(hub.findViewById(R.id.facetoface_invite));
        next(hub, InviteFriendForCodeActivity.class);
        click(hub.findViewById(R.id.querybutton));
        next(hub, SearchFriendActivity.class);
        click(hub.findViewById(R.id.shareUrl));
        Intent share = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("下载地址"));
    }

    /** K4: the server search finds a person (opens the profile) and a group (opens its detail); a search without a hit then lists none. */
    @Test
    public void k4_serverSearchPersonAndGroup() {
        Store.Account a = account("13800000001", "pw123456", "Alice"), b = account("13800000002", "pw123456", "Bob");
        Store.Group g;
        synchronized (Store.class) {
            g = Store.get().addGroup("跑步俱乐部", b);
        }
        SearchFriendActivity search = searchScreen(login(a, "pw123456"));
        EditText box = search.findViewById(R.id.edtSearch);
        box.setText(b.mobileNo);
        click(search.findViewById(R.id.rlSearchPerson));
        click(row(text(search.findViewById(R.id.flContent), "Bob")));
        screenshot(search, "k4_search_person");
        assertEquals(b.actNo, next(search, UserInformationActivity.class).getIntent().getStringExtra("actNo"));
        search.onBackPressed();
        box.setText("跑步");
        click(search.findViewById(R.id.rlSearchGroup));
        click(row(text(search.findViewById(R.id.flContent), "(" + g.chatGroupNo + ")")));
        GroupDetailActivity detail = next(search, GroupDetailActivity.class);
        until(() -> has(detail.getWindow().getDecorView(), "跑步俱乐部"));
        // a new search on the result page that finds no group no longer lists the previous one
        box.setText("无此群");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Dialog loading = ShadowDialog.getLatestDialog();
        until(() -> !loading.isShowing());
        assertFalse(has(search.findViewById(R.id.flContent), "(" + g.chatGroupNo + ")"));
    }

    /** K5: face-to-face invite shows a QR code of the share link. */
    @Test
    public void k5_inviteByQr() {
        MainActivity main = login(account("13800000001", "pw123456", "Alice"), "pw123456");
        contacts(main).findViewById(R.id.rl_top_right_edit).performClick();
        AddFriendsActivity hub = next(main, AddFriendsActivity.class);
        click(hub.findViewById(R.id.facetoface_invite));
        InviteFriendForCodeActivity qr = next(hub, InviteFriendForCodeActivity.class);
        until(() -> ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable() instanceof BitmapDrawable);
        screenshot(qr, "k5_qr");
    }

    /** K6: the address book is uploaded and the phone numbers of accounts come back as matches. */
    @Test
    public void k6_addressBookMatching() {
        Store.Account a = account("13800000001", "pw123456", "Alice"), b = account("13800000002", "pw123456", "Bob");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity main = login(a, "pw123456");
        click(contacts(main).findViewById(R.id.llAddressBook));
        AddressBookFriendActivity book = next(main, AddressBookFriendActivity.class);
        click(row(text(book.findViewById(R.id.rvContent), "Bob")));
        screenshot(book, "k6_address_book");
        assertEquals(b.actNo, next(book, UserInformationActivity.class).getIntent().getStringExtra("actNo"));
    }

    /** The phone's contacts: Bob's number (written as a user would) and one that is no account. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() { return true; }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues v) { return null; }

        @Override
        public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c;
            if (uri.toString().contains("raw_contacts")) {
                c = new MatrixCursor(new String[]{ContactsContract.RawContacts.VERSION});
                c.addRow(new Object[]{"3"});
            } else {
                c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
                c.addRow(new Object[]{"鲍勃", "+86 138-0000-0002"});
                c.addRow(new Object[]{"路人", "13900000009"});
            }
            return c;
        }
    }

    /**
     * K7: the user finds another account, sends a friend request (verify mode V); the other account accepts it
     * (server add + IM reply) and the friend shows in the contacts tab.
     */
    @Test
    public void k7_sendFriendRequestAccepted() throws Exception {
        Store.Account a = account("13800000001", "pw123456", "Alice"), b = account("13800000002", "pw123456", "Bob");
        MainActivity main = login(a, "pw123456");
        UserInformationActivity profile = profile(main, b);
        click(profile.findViewById(R.id.marriage_bt_addFriend));
        AddFriendManageActivity add = next(profile, AddFriendManageActivity.class);
        ((EditText) add.findViewById(R.id.edt_verification)).setText("我是Alice");
        click(add.findViewById(R.id.right_container));
        until(add::isFinishing);
        JsonObject apply = lastCmd(a, b, 13);
        assertEquals("我是Alice", apply.get("verifyInfo").getAsString());

        asUser(b, "im-chat/friend/add", "{\"friendActNo\":\"" + a.actNo + "\",\"groupNo\":0}");
        cmd(b, a, CmdBodyHelper.addFriendReply(apply.get("applyUniqueId").getAsString(), 1, b.actId, b.actNo, b.nickName, "", "", b.digest()));
        until(() -> a.friends.containsKey(b.actNo) && DbManager.getInstance().getFriendTbManager().getFriend(b.actId) != null);
        View tab = contacts(main);
        pump(500); // the tab reloads its list on the SDK's notice
        click(row(text(tab, "我的好友")));
        text(tab, "Bob");
        screenshot(main, "k7_friend_in_contacts");
    }

    /** K8: the group picker of a friend request creates a new group (an empty name is refused) and the friend lands in it. */
    @Test
    public void k8_pickOrCreateFriendGroup() {
        Store.Account a = account("13800000001", "pw123456", "Alice"), c = account("13800000003", "pw123456", "Carol");
        c.friendVerifyMode = "A";
        MainActivity main = login(a, "pw123456");
        UserInformationActivity profile = profile(main, c);
        click(profile.findViewById(R.id.marriage_bt_addFriend));
        AddFriendManageActivity add = next(profile, AddFriendManageActivity.class);
        click(add.findViewById(R.id.set_group));
        SelGroupActivity pick = next(add, SelGroupActivity.class);
        text(pick.findViewById(R.id.allGroup), "我的好友");
        click(pick.findViewById(R.id.btn_add_new_group));
        Dialog d = ShadowDialog.getLatestDialog();
        EditText name = d.findViewById(R.id.editPwdEt);
        name.setText("  ");
        click(d.findViewById(R.id.ensureTv));
        assertEquals(pick.getString(R.string.fenzu_no_name), name.getHint().toString());
        assertTrue(wholly(d.findViewById(R.id.editPwdEt), d.findViewById(R.id.cancelTv), d.findViewById(R.id.ensureTv)));
        name.setText("同学");
        click(d.findViewById(R.id.ensureTv));
        until(pick::isFinishing);
        long no = back(add, pick).getLongExtra("groupId", -1);
        assertEquals("同学", a.friendGroups.get(no));
        assertEquals("同学", ((TextView) add.findViewById(R.id.currGroup)).getText().toString());
        click(add.findViewById(R.id.right_container));
        until(() -> a.friends.containsKey(c.actNo));
        assertEquals(no, a.friends.get(c.actNo).groupNo);
        lastCmd(a, c, 12);
    }

    /** K9: a received request is listed as new, its detail agrees to it; the friend is added on the server and told. */
    @Test
    public void k9_newFriendRequestAgreed() {
        Store.Account a = account("13800000001", "pw123456", "Alice"), b = account("13800000002", "pw123456", "Bob");
        MainActivity main = login(a, "pw123456");
        View tab = contacts(main);
        cmd(b, a, CmdBodyHelper.addFriendApply(b.actId, b.actNo, b.nickName, "", "", b.digest(), "我是Bob"));
        until(() -> tab.findViewById(R.id.tvUnReadFriendMsg).isShown());
        click(tab.findViewById(R.id.llNewFriend));
        NewFriendsMsgActivity list = next(main, NewFriendsMsgActivity.class);
        click(row(text(list.findViewById(R.id.list), "我是Bob")).findViewById(R.id.itemLL));
        screenshot(list, "k9_new_friends");
        NewFriendsApplyActivity detail = next(list, NewFriendsApplyActivity.class);
        assertEquals("我是Bob", ((TextView) detail.findViewById(R.id.resultTv)).getText().toString());
        click(text(detail.getWindow().getDecorView(), "同意"));
        AddFriendManageActivity agree = next(detail, AddFriendManageActivity.class);
        assertTrue(((ImageView) agree.findViewById(R.id.avatar)).getDrawable() != null); // Bob has no avatar of his own
        ((EditText) agree.findViewById(R.id.edt_remark_of_agree)).setText("老鲍");
        click(agree.findViewById(R.id.right_container));
        until(agree::isFinishing);
        assertEquals("老鲍", a.friends.get(b.actNo).remarkName);
        assertEquals(1, lastCmd(a, b, 14).get("option").getAsInt());
    }

    /** K10: friend settings: remark (cut to 10 characters), group, do-not-disturb, delete. */
    @Test
    public void k10_friendSettings() {
        Store.Account a = account("13800000001", "pw123456", "Alice"), b = account("13800000002", "pw123456", "Bob");
        befriend(a, b);
        a.friendGroups.put(50L, "同事");
        MainActivity main = login(a, "pw123456");
        contacts(main);
        UserInformationActivity profile = profile(main, b);
        click(profile.findViewById(R.id.rl_top_right_more));
        MoreInfoActivity more = next(profile, MoreInfoActivity.class);
        click(more.findViewById(R.id.userinfo_info));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_desc)).setText("大学同学和老邻居鲍勃先生");
        d.findViewById(R.id.btn_done).performClick();
        until(() -> "大学同学和老邻居鲍勃".equals(a.friends.get(b.actNo).remarkName));
        until(() -> "大学同学和老邻居鲍勃".equals(((TextView) more.findViewById(R.id.info_beizhu)).getText().toString()));

        click(more.findViewById(R.id.userinfo_group));
        SelGroupActivity pick = next(more, SelGroupActivity.class);
        click(row(text(pick.findViewById(R.id.allGroup), "同事")));
        back(more, pick);
        until(() -> a.friends.get(b.actNo).groupNo == 50);
        until(() -> "同事".equals(((TextView) more.findViewById(R.id.info_group)).getText().toString()));

        click(more.findViewById(R.id.forbit_talk_set));
        until(() -> !a.friends.get(b.actNo).noticeFlag);
        screenshot(more, "k10_more_info");

        click(more.findViewById(R.id.button_del_friend));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button2));
        until(() -> !a.friends.containsKey(b.actNo) && more.isFinishing());
        lastCmd(a, b, 15);
    }

    /** K11: my groups lists joined and created groups; a row opens the chat; the member quits one, the owner dissolves the other. */
    @Test
    public void k11_myGroupsQuitDissolve() {
        Store.Account a = account("13800000001", "pw123456", "Alice"), b = account("13800000002", "pw123456", "Bob");
        Store.Group joined, mine;
        synchronized (Store.class) {
            joined = Store.get().addGroup("读书会", b, a);
            mine = Store.get().addGroup("跑步群", a, b);
        }
        MainActivity main = login(a, "pw123456");
        click(contacts(main).findViewById(R.id.llChatGroup));
        AllGroupsActivity all = next(main, AllGroupsActivity.class);
        View joinedRow = row(text(all.findViewById(R.id.rvMyAdd), "读书会"));
        View mineRow = row(text(all.findViewById(R.id.rvMyCreate), "跑步群"));
        screenshot(all, "k11_all_groups");
        click(joinedRow.findViewById(R.id.ll_group_item));
        assertEquals(joined.chatGroupNo, shadowOf(all).getNextStartedActivity().getStringExtra("conversationId"));

        click(joinedRow.findViewById(R.id.btnQuit));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button2));
        until(() -> !joined.members.containsKey(a.actNo));
        lastCmd(a, b, 20);
        click(mineRow.findViewById(R.id.btnDismiss));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button2));
        until(() -> !Store.get().groups.containsKey(mine.chatGroupNo));
        lastCmd(a, b, 31);
        until(() -> !has(all.getWindow().getDecorView(), "读书会") && !has(all.getWindow().getDecorView(), "跑步群"));
    }

    /** K12: create a group from my groups (an empty name is refused), then edit its name as owner. */
    @Test
    public void k12_createAndEditGroup() {
        Store.Account a = account("13800000001", "pw123456", "Alice");
        MainActivity main = login(a, "pw123456");
        click(contacts(main).findViewById(R.id.llChatGroup));
        AllGroupsActivity all = next(main, AllGroupsActivity.class);
        click(all.findViewById(R.id.imgAdd));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.creatGroup));
        CreateOrModifyGroupActivity create = next(all, CreateOrModifyGroupActivity.class);
        click(create.findViewById(R.id.submit));
        assertEquals("群名称不能为空", toast());
        ((EditText) create.findViewById(R.id.ed_group_name)).setText("摄影爱好者");
        ((EditText) create.findViewById(R.id.ed_group_key_word)).setText("摄影");
        click(create.findViewById(R.id.rl_group_by_industry));
        Dialog industry = ShadowDialog.getLatestDialog();
        pump(200);
        click(industry.findViewById(R.id.btn_blind_msg_ok));
        click(create.findViewById(R.id.rl_group_by_city));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_option_submit));
        click(create.findViewById(R.id.rl_group_region));
        // the map screen (another part's job) answers with the place picked on it
        Intent map = nextIntent(create, 5000);
        Intent picked = new Intent().putExtra(LocationManager.ADDRESS, "人民公园").putExtra(LocationManager.PROVINCE, "北京市")
                .putExtra(LocationManager.CITY, "北京市").putExtra(LocationManager.AREA, "东城区").putExtra(LocationManager.LAT, 39.9).putExtra(LocationManager.LNG, 116.4);
        shadowOf(create).receiveResult(map, Activity.RESULT_OK, picked);
        ((EditText) create.findViewById(R.id.et_group_introduction)).setText("周末一起拍照");
        screenshot(create, "k12_create_group");
        click(create.findViewById(R.id.submit));
        Intent chat = nextIntent(create, 10000);
        Store.Group g = Store.get().groups.get(chat.getStringExtra("conversationId"));
        assertEquals("摄影爱好者", g.chatGroupName);
        assertEquals("MASTER", g.members.get(a.actNo).role);
        assertEquals("人民公园", g.location);

        ReflectionHelpers.callInstanceMethod(all, "onResume"); // back on my groups after the chat
        View rowView = row(text(all.findViewById(R.id.rvMyCreate), "摄影爱好者"));
        click(rowView.findViewById(R.id.btnModify));
        CreateOrModifyGroupActivity edit = next(all, CreateOrModifyGroupActivity.class);
        EditText name = edit.findViewById(R.id.ed_group_name);
        until(() -> "摄影爱好者".equals(name.getText().toString()));
        name.setText("摄影俱乐部");
        click(edit.findViewById(R.id.submit));
        until(() -> "摄影俱乐部".equals(g.chatGroupName));
    }

    /** K12: editing a group that has no city, the region row still opens the map. */
    @Test
    public void k12_editGroupWithoutCity() {
        Store.Account a = account("13800000001", "pw123456", "Alice");
        synchronized (Store.class) {
            Store.get().addGroup("跑步群", a).city = null;
        }
        MainActivity main = login(a, "pw123456");
        click(contacts(main).findViewById(R.id.llChatGroup));
        AllGroupsActivity all = next(main, AllGroupsActivity.class);
        click(row(text(all.findViewById(R.id.rvMyCreate), "跑步群")).findViewById(R.id.btnModify));
        CreateOrModifyGroupActivity edit = next(all, CreateOrModifyGroupActivity.class);
        until(() -> "跑步群".equals(((EditText) edit.findViewById(R.id.ed_group_name)).getText().toString()));
        click(edit.findViewById(R.id.rl_group_region));
        assertTrue(nextIntent(edit, 5000) != null);
    }

    /** K13: a group's detail page: an open group is joined at once (chat opens); one needing approval sends a request to its admins. */
    @Test
    public void k13_groupDetailJoin() {
        Store.Account a = account("13800000001", "pw123456", "Alice"), b = account("13800000002", "pw123456", "Bob");
        Store.Group open, closed;
        synchronized (Store.class) {
            open = Store.get().addGroup("公开群", b);
            closed = Store.get().addGroup("审核群", b);
            closed.applyLimit = "ADMIN";
        }
        MainActivity main = login(a, "pw123456");
        GroupDetailActivity detail = groupDetail(main, open);
        screenshot(detail, "k13_group_detail");
        click(detail.findViewById(R.id.btn_join));
        assertEquals(open.chatGroupNo, nextIntent(detail, 10000).getStringExtra("conversationId"));
        assertTrue(open.members.containsKey(a.actNo));
        assertEquals(open.chatGroupNo, lastCmd(a, b, 30).get("groupId").getAsString());

        GroupDetailActivity detail2 = groupDetail(main, closed);
        click(detail2.findViewById(R.id.btn_join));
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.messageTv2) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("申请加入群 审核群", ((EditText) d.findViewById(R.id.editPwdEt)).getText().toString());
        click(d.findViewById(R.id.ensureTv));
        until(() -> "已发送申请，等待验证".equals(toast()));
        assertEquals(closed.chatGroupNo, lastCmd(a, b, 19).get("groupId").getAsString());
        assertFalse(closed.members.containsKey(a.actNo));
    }

    /** K14: find groups by industry (from the find-groups screen): the industry's groups are listed and one is joined. */
    @Test
    public void k14_findGroupsByIndustry() {
        Store.Account a = account("13800000001", "pw123456", "Alice"), b = account("13800000002", "pw123456", "Bob");
        Store.Group g;
        synchronized (Store.class) {
            g = Store.get().addGroup("码农之家", b);
            g.profession = "软件开发";
        }
        AddFriendsnewsActivity find = findGroups(login(a, "pw123456"));
        click(((GridView) find.findViewById(R.id.gv_industry)).getChildAt(0));
        FindGroupByIndustry industry = next(find, FindGroupByIndustry.class);
        View groupRow = row(text(industry.findViewById(R.id.rvindustry), "码农之家"));
        screenshot(industry, "k14_industry");
        click(groupRow.findViewById(R.id.btn_add_togroup));
        assertEquals(g.chatGroupNo, nextIntent(industry, 10000).getStringExtra("conversationId"));
        assertTrue(g.members.containsKey(a.actNo));
    }

    /** K15: the group search of the find-groups screen (an empty keyword is refused) lists matches; a row opens the detail. */
    @Test
    public void k15_groupSearchResults() {
        Store.Account a = account("13800000001", "pw123456", "Alice"), b = account("13800000002", "pw123456", "Bob");
        Store.Group g;
        synchronized (Store.class) {
            g = Store.get().addGroup("读书分享会", b);
        }
        AddFriendsnewsActivity find = findGroups(login(a, "pw123456"));
        click(find.findViewById(R.id.btn_group_search));
        assertEquals("请输入关键字", toast());
        ((EditText) find.findViewById(R.id.edt_group_search)).setText("读书");
        click(find.findViewById(R.id.btn_group_search));
        SearchResultActivity result = next(find, SearchResultActivity.class);
        click(row(text(result.findViewById(R.id.rvindustry), "读书分享会")));
        screenshot(result, "k15_search_result");
        GroupDetailActivity detail = next(result, GroupDetailActivity.class);
        until(() -> has(detail.getWindow().getDecorView(), g.chatGroupNo) || has(detail.getWindow().getDecorView(), "读书分享会"));
    }

    /** K16: typing @ in a group chat opens the member picker; the picked member is mentioned in the input. */
    @Test
    public void k16_atMemberPicker() {
        Store.Account a = account("13800000001", "pw123456", "Alice"), b = account("13800000002", "pw123456", "Bob");
        synchronized (Store.class) {
            Store.get().addGroup("周末篮球", b, a);
        }
        MainActivity main = login(a, "pw123456");
        click(contacts(main).findViewById(R.id.llChatGroup));
        AllGroupsActivity all = next(main, AllGroupsActivity.class);
        click(row(text(all.findViewById(R.id.rvMyAdd), "周末篮球")).findViewById(R.id.ll_group_item));
        SessionActivity chat = next(all, SessionActivity.class);
        EditText input = (EditText) find(chat.getWindow().getDecorView(), v -> v instanceof EditText && v.isShown());
        input.requestFocus();
        input.getText().append("@");
        SelectAtPeopleActivity at = next(chat, SelectAtPeopleActivity.class);
        View bob = row(text(at.findViewById(R.id.listView), "Bob"));
        screenshot(at, "k16_at_people");
        click(bob);
        back(chat, at);
        until(() -> input.getText().toString().contains("@Bob"));
    }

    /** K17: the owner invites a friend from the group's settings; the friend joins with the invitation. */
    @Test
    public void k17_inviteFriendToGroup() throws Exception {
        Store.Account a = account("13800000001", "pw123456", "Alice"), b = account("13800000002", "pw123456", "Bob");
        befriend(a, b);
        Store.Group g;
        synchronized (Store.class) {
            g = Store.get().addGroup("家族群", a);
        }
        ChatSettingActivity settings = groupSettings(login(a, "pw123456"), g);
        click(settings.findViewById(R.id.btn_group_member_add));
        SelectContactsActivity pick = next(settings, SelectContactsActivity.class);
        View list = pick.findViewById(R.id.expls_select_contact);
        click(row(find(list, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("我的好友"))));
        click(row(text(list, "Bob")));
        screenshot(pick, "k17_select_contacts");
        click(pick.findViewById(R.id.right_container));
        JsonObject invite = lastCmd(a, b, 17);
        assertEquals(g.chatGroupNo, invite.get("groupId").getAsString());
        asUser(b, "im-chat/group/member/join", "{\"chatGroupNo\":\"" + g.chatGroupNo + "\",\"inviteId\":\"" + invite.get("inviteCode").getAsString() + "\"}");
        assertTrue(g.members.containsKey(b.actNo));
    }

    /** K19: the owner views all members and removes one, then transfers the ownership to another. */
    @Test
    public void k19_groupMembersRemoveTransfer() {
        Store.Account a = account("13800000001", "pw123456", "Alice"), b = account("13800000002", "pw123456", "Bob"),
                c = account("13800000003", "pw123456", "Carol");
        Store.Group g;
        synchronized (Store.class) {
            g = Store.get().addGroup("项目组", a, b, c);
        }
        ChatSettingActivity settings = groupSettings(login(a, "pw123456"), g);
        click(settings.findViewById(R.id.member_count));
        GroupMembersActivity members = next(settings, GroupMembersActivity.class);
        View carol = row(text(members.findViewById(R.id.sort_listview), "Carol"));
        screenshot(members, "k19_members");
        click(members.findViewById(R.id.right_container));
        click(carol);
        click(members.findViewById(R.id.right_container));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button2));
        until(() -> !g.members.containsKey(c.actNo));
        lastCmd(a, c, 21);

        click(settings.findViewById(R.id.owner_privilege));
        OwnerPrivilegeActivity owner = next(settings, OwnerPrivilegeActivity.class);
        click(owner.findViewById(R.id.transfer_setting));
        GroupMembersActivity transfer = next(owner, GroupMembersActivity.class);
        click(row(text(transfer.findViewById(R.id.sort_listview), "Bob")));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button2));
        until(() -> "MASTER".equals(g.members.get(b.actNo).role) && "MEMBER".equals(g.members.get(a.actNo).role));
        lastCmd(a, b, 23);
    }

    /** K20: the owner adds an admin (picked from the members) and removes it again. */
    @Test
    public void k20_groupAdmins() {
        Store.Account a = account("13800000001", "pw123456", "Alice"), b = account("13800000002", "pw123456", "Bob");
        Store.Group g;
        synchronized (Store.class) {
            g = Store.get().addGroup("项目组", a, b);
        }
        ChatSettingActivity settings = groupSettings(login(a, "pw123456"), g);
        click(settings.findViewById(R.id.owner_privilege));
        OwnerPrivilegeActivity owner = next(settings, OwnerPrivilegeActivity.class);
        click(owner.findViewById(R.id.admin_setting));
        GroupSetAdminActivity admins = next(owner, GroupSetAdminActivity.class);
        click(admins.findViewById(R.id.add_admin));
        GroupMembersActivity pick = next(admins, GroupMembersActivity.class);
        click(row(text(pick.findViewById(R.id.sort_listview), "Bob")));
        back(admins, pick);
        until(() -> "MANAGER".equals(g.members.get(b.actNo).role));
        assertEquals(1, lastCmd(a, b, 22).get("type").getAsInt());
        View bob = row(text(admins.findViewById(R.id.group_admin_list), "Bob"));
        screenshot(admins, "k20_admins");
        click(admins.findViewById(R.id.right_container));
        click(bob);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button2));
        until(() -> "MEMBER".equals(g.members.get(b.actNo).role));
    }

    /** K21: the owner changes who may join (join policy). */
    @Test
    public void k21_ownerJoinPolicy() {
        Store.Account a = account("13800000001", "pw123456", "Alice");
        Store.Group g;
        synchronized (Store.class) {
            g = Store.get().addGroup("项目组", a);
        }
        ChatSettingActivity settings = groupSettings(login(a, "pw123456"), g);
        click(settings.findViewById(R.id.owner_privilege));
        OwnerPrivilegeActivity owner = next(settings, OwnerPrivilegeActivity.class);
        assertEquals("允许任何人加入", ((TextView) owner.findViewById(R.id.apply_detail)).getText().toString());
        click(owner.findViewById(R.id.apply_setting));
        click((View) text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "需要管理员验证").getParent());
        until(() -> "ADMIN".equals(g.applyLimit));
        until(() -> "需要管理员验证".equals(((TextView) owner.findViewById(R.id.apply_detail)).getText().toString()));
        screenshot(owner, "k21_owner_privilege");
    }

    /** K22: the owner adds a group notice (empty text refused), sees it listed, opens it and deletes it. */
    @Test
    public void k22_groupNotices() {
        Store.Account a = account("13800000001", "pw123456", "Alice"), b = account("13800000002", "pw123456", "Bob");
        Store.Group g;
        synchronized (Store.class) {
            g = Store.get().addGroup("项目组", a, b);
        }
        ChatSettingActivity settings = groupSettings(login(a, "pw123456"), g);
        click(settings.findViewById(R.id.group_notice));
        GroupNoticeActivity notices = next(settings, GroupNoticeActivity.class);
        until(() -> notices.findViewById(R.id.empty_page).isShown());
        click(notices.findViewById(R.id.tv_blank_page));
        AddNoticeActivity add = next(notices, AddNoticeActivity.class);
        click(add.findViewById(R.id.submit));
        assertEquals("请输入公告内容", toast());
        ((EditText) add.findViewById(R.id.et_group_postannounce_content)).setText("周五下午三点开会");
        click(add.findViewById(R.id.submit));
        back(notices, add);
        lastCmd(a, b, 24);
        click(row(text(notices.findViewById(R.id.rvNotice), "周五下午三点开会")));
        screenshot(notices, "k22_notices");
        GroupNoticeDetailActivity detail = next(notices, GroupNoticeDetailActivity.class);
        until(() -> "周五下午三点开会".equals(((TextView) detail.findViewById(R.id.tv_content)).getText().toString()));
        click(detail.findViewById(R.id.rl_top_right_del));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button1)); // this dialog's "ok" is its first button
        until(detail::isFinishing);
        assertEquals(0, asUserList(a, g));
    }

    /** Rules of friend requests: a wrong answer to the verify question is refused, the right one sends the request; a refused request makes no friend. */
    @Test
    public void rules_verifyQuestionAndRefusedRequest() {
        Store.Account a = account("13800000001", "pw123456", "Alice"), b = account("13800000002", "pw123456", "Bob"),
                c = account("13800000003", "pw123456", "Carol");
        synchronized (Store.class) {
            c.friendVerifyMode = "Q";
            Map<String, Object> q = new HashMap<>();
            q.put("question", "我的小名");
            q.put("answerDigest", Store.md5("阿福"));
            ContactsApi.QUESTIONS.put(c, new ArrayList<>(Collections.singletonList(q)));
        }
        MainActivity main = login(a, "pw123456");
        UserInformationActivity profile = profile(main, c);
        click(profile.findViewById(R.id.marriage_bt_addFriend));
        AddFriendManageActivity add = next(profile, AddFriendManageActivity.class);
        click(add.findViewById(R.id.right_container));
        FriendVerifyAnswerActivity answer = next(add, FriendVerifyAnswerActivity.class);
        assertTrue(((TextView) answer.findViewById(R.id.question_one)).getText().toString().endsWith("我的小名"));
        EditText one = answer.findViewById(R.id.answer_one);
        one.setText("阿财");
        click(answer.findViewById(R.id.submmitAnswer));
        assertEquals("回答错误", toast());
        assertFalse(answer.isFinishing());
        one.setText(" 阿福 ");
        click(answer.findViewById(R.id.submmitAnswer));
        back(add, answer);
        lastCmd(a, c, 13);
        assertFalse(a.friends.containsKey(c.actNo));

        cmd(b, a, CmdBodyHelper.addFriendApply(b.actId, b.actNo, b.nickName, "", "", b.digest(), "我是Bob"));
        View tab = contacts(main);
        until(() -> tab.findViewById(R.id.tvUnReadFriendMsg).isShown());
        click(tab.findViewById(R.id.llNewFriend));
        NewFriendsMsgActivity list = next(main, NewFriendsMsgActivity.class);
        click(row(text(list.findViewById(R.id.list), "我是Bob")).findViewById(R.id.itemLL));
        NewFriendsApplyActivity detail = next(list, NewFriendsApplyActivity.class);
        click(text(detail.getWindow().getDecorView(), "拒绝"));
        assertEquals(0, lastCmd(a, b, 14).get("option").getAsInt());
        until(detail::isFinishing);
        assertFalse(a.friends.containsKey(b.actNo));
    }

    /**
     * Refusals of the contacts and group screens: a friend group that still holds friends is not deleted; a group
     * name stops at 15 characters and a form without keywords is refused; a join the server refuses shows its
     * reason and joins nothing.
     */
    @Test
    public void rules_groupRefusals() {
        Store.Account a = account("13800000001", "pw123456", "Alice"), b = account("13800000002", "pw123456", "Bob");
        befriend(a, b);
        Store.Group g;
        synchronized (Store.class) {
            a.friendGroups.put(50L, "同事");
            a.friends.get(b.actNo).groupNo = 50;
            g = Store.get().addGroup("公开群", b);
        }
        MainActivity main = login(a, "pw123456");
        View tab = contacts(main);
        groupAction(tab, "同事", 1, null);
        assertEquals("分组内还有好友，不能删除", toast());
        assertTrue(a.friendGroups.containsKey(50L));

        click(tab.findViewById(R.id.llChatGroup));
        AllGroupsActivity all = next(main, AllGroupsActivity.class);
        click(all.findViewById(R.id.imgAdd));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.creatGroup));
        CreateOrModifyGroupActivity create = next(all, CreateOrModifyGroupActivity.class);
        EditText name = create.findViewById(R.id.ed_group_name);
        name.setText("一二三四五六七八九十一二三四五六");
        assertEquals(15, name.length());
        click(create.findViewById(R.id.submit));
        assertEquals("群关键字不能为空", toast());

        GroupDetailActivity detail = groupDetail(main, g);
        synchronized (Store.class) {
            g.applyLimit = "NONE"; // changed by its owner while the page is open
        }
        click(detail.findViewById(R.id.btn_join));
        until(() -> "该群不允许申请加入".equals(toast()));
        assertFalse(g.members.containsKey(a.actNo));
    }

    /** Group management limits: at most 5 admins; a plain member gets no way to add a notice. */
    @Test
    public void rules_groupManagementLimits() {
        Store.Account a = account("13800000001", "pw123456", "Alice"), b = account("13800000002", "pw123456", "Bob");
        Store.Account[] others = new Store.Account[5];
        for (int i = 0; i < 5; i++) others[i] = account("1390000000" + i, "pw123456", "M" + i);
        Store.Group g, h;
        synchronized (Store.class) {
            g = Store.get().addGroup("大群", a, others);
            for (Store.Member m : g.members.values()) if (!m.actNo.equals(a.actNo)) m.role = "MANAGER";
            h = Store.get().addGroup("别人的群", b, a);
        }
        MainActivity main = login(a, "pw123456");
        ChatSettingActivity settings = groupSettings(main, g);
        click(settings.findViewById(R.id.owner_privilege));
        OwnerPrivilegeActivity owner = next(settings, OwnerPrivilegeActivity.class);
        click(owner.findViewById(R.id.admin_setting));
        GroupSetAdminActivity admins = next(owner, GroupSetAdminActivity.class);
        until(() -> ((TextView) admins.findViewById(R.id.group_admin_num)).getText().toString().contains("5"));
        click(admins.findViewById(R.id.add_admin));
        assertEquals("管理员最多5人", toast());
        assertEquals(null, shadowOf(admins).getNextStartedActivity());

        ChatSettingActivity other = groupSettings(main, h);
        click(other.findViewById(R.id.group_notice));
        GroupNoticeActivity notices = next(other, GroupNoticeActivity.class);
        until(() -> notices.findViewById(R.id.empty_page).isShown());
        assertFalse(notices.findViewById(R.id.rl_top_right_edit).isShown());
        click(notices.findViewById(R.id.tv_blank_page));
        assertEquals(null, shadowOf(notices).getNextStartedActivity());
    }

    // ---- helpers: the other side, the screens on the way, views ----

    /** Opens the server search screen: contacts tab, add friends, search. */
    static SearchFriendActivity searchScreen(MainActivity main) {
        contacts(main).findViewById(R.id.rl_top_right_edit).performClick();
        AddFriendsActivity hub = next(main, AddFriendsActivity.class);
        click(hub.findViewById(R.id.querybutton));
        return next(hub, SearchFriendActivity.class);
    }

    /** Finds the account by phone number through the server search and opens its profile. */
    static UserInformationActivity profile(MainActivity main, Store.Account who) {
        SearchFriendActivity search = searchScreen(main);
        ((EditText) search.findViewById(R.id.edtSearch)).setText(who.mobileNo);
        click(search.findViewById(R.id.rlSearchPerson));
        click(row(text(search.findViewById(R.id.flContent), who.nickName)));
        UserInformationActivity profile = next(search, UserInformationActivity.class);
        until(() -> profile.findViewById(R.id.marriage_bt_sendMessage).isShown());
        return profile;
    }

    /** Finds the group through the server search and taps it; returns the search screen, which starts the next one. */
    static SearchFriendActivity searchGroup(MainActivity main, Store.Group g) {
        SearchFriendActivity search = searchScreen(main);
        ((EditText) search.findViewById(R.id.edtSearch)).setText(g.chatGroupNo);
        click(search.findViewById(R.id.rlSearchGroup));
        click(row(text(search.findViewById(R.id.flContent), g.chatGroupName)));
        return search;
    }

    /** Finds the group through the server search and opens its detail page. */
    static GroupDetailActivity groupDetail(MainActivity main, Store.Group g) {
        GroupDetailActivity detail = next(searchGroup(main, g), GroupDetailActivity.class);
        until(() -> detail.findViewById(R.id.btn_join).isShown());
        return detail;
    }

    /** Opens the find-groups screen: contacts tab, add friends, multi-add. */
    static AddFriendsnewsActivity findGroups(MainActivity main) {
        contacts(main).findViewById(R.id.rl_top_right_edit).performClick();
        AddFriendsActivity hub = next(main, AddFriendsActivity.class);
        click(hub.findViewById(R.id.multiPlayerAdd));
        return next(hub, AddFriendsnewsActivity.class);
    }

    /** Finds a group the user belongs to through the server search, which opens its chat settings. */
    static ChatSettingActivity groupSettings(MainActivity main, Store.Group g) {
        ChatSettingActivity settings = next(searchGroup(main, g), ChatSettingActivity.class);
        text(settings.getWindow().getDecorView(), g.chatGroupName);
        until(() -> settings.findViewById(R.id.btn_dismissorquit_group).isShown());
        pump(300);
        return settings;
    }

    /** How many notices the group has on the server. */
    static int asUserList(Store.Account u, Store.Group g) {
        try {
            return asUser(u, "im-chat/group/notice/query", "{\"chatGroupNo\":\"" + g.chatGroupNo + "\"}").getAsJsonArray("data").size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Hands a finished child's result to the activity that started it for result (as the system does); returns the result data. */
    static Intent back(Activity parent, Activity child) {
        until(child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        pump(50);
        return shadowOf(child).getResultIntent();
    }

    /** The body of the last command message of that type from one account to another (IM server history). */
    static JsonObject lastCmd(Store.Account from, Store.Account to, int cmd) {
        JsonObject[] found = new JsonObject[1];
        until(() -> (found[0] = findCmd(from, to, cmd)) != null);
        return found[0];
    }

    static JsonObject findCmd(Store.Account from, Store.Account to, int cmd) {
        synchronized (Store.class) {
            for (int i = Store.get().history.size() - 1; i >= 0; i--) {
                ImMsg.MsgEntity m = Store.get().history.get(i);
                if (m.getMsgKind() == 7 && m.getSenderUserId() == from.actId && m.getCmdMsg().getCmd() == cmd
                        && (m.getReceiverUserId() == to.actId || m.getGroupUserList().contains(String.valueOf(to.actId)))) {
                    return new JsonParser().parse(m.getCmdMsg().getExt()).getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The other user calls the stand-in API itself (signed in with a token of its own). */
    static JsonObject asUser(Store.Account u, String path, String data) throws Exception {
        synchronized (Store.class) {
            if (u.token == null) u.token = "token-" + u.actNo;
        }
        HttpURLConnection c = (HttpURLConnection) new URL(APIPath.BASE_URL + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("actNo", u.actNo);
        c.setRequestProperty("digest", Store.md5("KIM" + u.token));
        c.getOutputStream().write(("{\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            JsonObject r = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals(r.toString(), "000000", r.get("code").getAsString());
            return r;
        }
    }

    /** Makes a and b friends on the server (each in the other's default group). */
    static void befriend(Store.Account a, Store.Account b) {
        synchronized (Store.class) {
            for (Store.Account[] p : new Store.Account[][]{{a, b}, {b, a}}) {
                Store.Friend f = new Store.Friend();
                f.actNo = p[1].actNo;
                p[0].friends.put(f.actNo, f);
            }
        }
    }

    /** The other user sends a command message to `to` through the IM server. */
    static void cmd(Store.Account from, Store.Account to, KCmdMsgBody body) {
        ImServer.send(ImMsg.MsgEntity.newBuilder().setMsgKind(7).setMsgType(1).setSenderUserId(from.actId).setReceiverUserId(to.actId)
                .setCmdMsg(ImMsg.CmdMsg.newBuilder().setCmd(body.cmdType()).setExt(body.cmdBody())
                        .setNewExt("{\"attr_personal_info_userno\":\"" + from.actNo + "\",\"attr_personal_info_md5\":\"" + from.digest() + "\"}"))
                .build());
    }

    /** Opens the contacts tab and waits for the synced default group. */
    static View contacts(MainActivity main) {
        main.findViewById(R.id.tab_contact).performClick();
        View tab = main.findViewById(R.id.rvContent).getRootView();
        until(() -> has(tab, "我的好友"));
        return tab;
    }

    /** Long-presses a friend group, picks menu item `item`; with text != null types it into the name dialog and confirms. */
    static void groupAction(View tab, String group, int item, String text) {
        row(text(tab, group)).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, item, item);
        pump(50);
        if (text != null) ensure(text);
    }

    /** Types into the open group-name dialog and presses its confirm. */
    static void ensure(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editPwdEt)).setText(text);
        d.findViewById(R.id.ensureTv).performClick();
        pump(50);
    }

    /**
     * Runs the main looper with its clock moving (frames, layouts and delayed posts happen) until the condition
     * holds; other threads work meanwhile.
     */
    static void until(BooleanSupplier c) {
        long end = System.currentTimeMillis() + 10000;
        while (!c.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pump(20);
        }
    }

    static void pump(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toast() {
        pump(50);
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    private static long lastClick;

    /** A click as a user makes it: the app's click aspect drops clicks less than 500 ms apart. */
    static void click(View v) {
        long wait = lastClick + 550 - System.currentTimeMillis();
        if (wait > 0) pump(wait);
        if (v.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) v.getParent();
            int at = list.getPositionForView(v);
            assertTrue(list.performItemClick(v, at, list.getItemIdAtPosition(at)));
        } else {
            assertTrue(v.performClick());
        }
        lastClick = System.currentTimeMillis();
        pump(50);
    }

    static boolean has(View root, String s) {
        return find(root, v -> v instanceof TextView && v.isShown() && s.equals(((TextView) v).getText().toString())) != null;
    }

    /** The shown TextView with that text (waits for it; fails listing what is shown). */
    static TextView text(View root, String s) {
        long end = System.currentTimeMillis() + 10000;
        while (!has(root, s)) {
            if (System.currentTimeMillis() > end) {
                StringBuilder all = new StringBuilder();
                find(root, v -> v instanceof TextView && v.isShown() && all.append(((TextView) v).getText()).append('|') == null);
                throw new AssertionError("no \"" + s + "\" in " + all);
            }
            pump(20);
        }
        return (TextView) find(root, v -> v instanceof TextView && v.isShown() && s.equals(((TextView) v).getText().toString()));
    }

    static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), p);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The list row (direct child of a RecyclerView / ListView) holding the view. */
    static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof AbsListView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
