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
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kl.AppTestBase;
import com.ixvivex.kl.contactlist.activity.AddFriendManageActivity;
import com.ixvivex.kl.contactlist.activity.AddFriendsActivity;
import com.ixvivex.kl.contactlist.activity.AddFriendsnewsActivity;
import com.ixvivex.kl.contactlist.activity.AddressBookFriendActivity;
import com.ixvivex.kl.contactlist.activity.AllGroupsActivity;
import com.ixvivex.kl.contactlist.activity.ContactSearchActivity;
import com.ixvivex.kl.contactlist.activity.CreateOrModifyGroupActivity;
import com.ixvivex.kl.contactlist.activity.GroupDetailActivity;
import com.ixvivex.kl.contactlist.activity.InviteFriendForCodeActivity;
import com.ixvivex.kl.contactlist.activity.MoreInfoActivity;
import com.ixvivex.kl.contactlist.activity.NewFriendsApplyActivity;
import com.ixvivex.kl.contactlist.activity.NewFriendsMsgActivity;
import com.ixvivex.kl.contactlist.activity.SearchFriendActivity;
import com.ixvivex.kl.contactlist.activity.SelGroupActivity;
import com.ixvivex.kl.data.http.api.APIPath;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kl.test.location.LocationManager;
import com.ixvivex.kuliaobase.db.AbstractDbManager;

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
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.storage.MsgDbHelper;
import ixvivex.com.kimsdk.storage.UserDbHelper;
import overpass.msgmanger.msg.ImMsg;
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

    /** Tests of a class share one process: each starts with fresh local databases, as a new install would. */
    @Before
    public void freshDatabases() {
        for (AbstractDbManager db : new AbstractDbManager[]{UserDbHelper.getInstance(app), MsgDbHelper.getInstance(app)}) {
            if (db != null) db.close();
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

    /** K4: the server search finds a person (opens the profile) and a group (opens its detail). */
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
        View tab = contacts(main);
        click(row(text(tab, "我的好友")));
        text(tab, "Bob");
        until(() -> a.friends.containsKey(b.actNo));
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

    /** Finds the group through the server search and opens its detail page. */
    static GroupDetailActivity groupDetail(MainActivity main, Store.Group g) {
        SearchFriendActivity search = searchScreen(main);
        ((EditText) search.findViewById(R.id.edtSearch)).setText(g.chatGroupNo);
        click(search.findViewById(R.id.rlSearchGroup));
        click(row(text(search.findViewById(R.id.flContent), g.chatGroupName)));
        GroupDetailActivity detail = next(search, GroupDetailActivity.class);
        until(() -> detail.findViewById(R.id.btn_join).isShown());
        return detail;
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
