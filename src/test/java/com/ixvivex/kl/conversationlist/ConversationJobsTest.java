package com.ixvivex.kl.conversationlist;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kl.conversationlist.activity.ChatBgSettingActivity;
import com.ixvivex.kl.conversationlist.activity.ChatRecordActivity;
import com.ixvivex.kl.conversationlist.activity.ChatSettingActivity;
import com.ixvivex.kl.conversationlist.activity.ManageGroupMsgActivity;
import com.ixvivex.kl.conversationlist.activity.SearchActivity;
import com.ixvivex.kl.conversationlist.activity.SearchItemInfoActivity;
import com.ixvivex.kl.conversationlist.activity.SystemMessageActivity;
import com.ixvivex.kl.conversationlist.fragment.ChatGroupSettingFragment;
import com.ixvivex.kl.conversationlist.fragment.ChatSettingFragment;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kl.widget.EaseSwitchButton;
import com.ixvivex.kl.widget.chatrecord.ChatRecordPopView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;

import ixvivex.com.kimsdk.external.KMessageHelper;
import ixvivex.com.kimsdk.external.UserHelper;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KTextMsgBody;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.storage.DbManager;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConversationJobsTest extends ChatsTestBase {
    Store.Account me, bob, carol;
    Store.Group team;
    MainActivity main;

    /** Alice and Bob; Alice owns the group Team with Bob in it, logs in, and Bob writes in Team. */
    void loginWithTeam() {
        me = account("13800000001", "secret123", "Alice");
        bob = account("13800000002", "pw123456", "Bob");
        synchronized (Store.class) {
            team = Store.get().addGroup("Team", me, bob);
        }
        main = login(me, "secret123");
        send(bob, 2, team.chatGroupNo, new KTextMsgBody("hi team"));
    }

    /** Bob (a friend) writes n messages; Alice opens his chat's settings from the chat's settings button. */
    ChatSettingActivity bobSettings(int n) {
        me = account("13800000001", "secret123", "Alice");
        bob = account("13800000002", "pw123456", "Bob");
        main = login(me, "secret123");
        befriend(me, bob);
        for (int i = 1; i <= n; i++) {
            send(bob, 1, String.valueOf(me.actId), new KTextMsgBody("hello " + i));
            settle(2);
        }
        waitFor(() -> messages(bob) >= n + 2);
        return settings(openChat(main, "Bob"));
    }

    static ChatSettingActivity settings(SessionActivity chat) {
        waitFor(() -> chat.findViewById(R.id.rl_top_right_edit).isShown());
        click(chat.findViewById(R.id.rl_top_right_edit));
        return next(chat, ChatSettingActivity.class);
    }

    static int messages(Store.Account with) {
        return DbManager.getInstance().getMsgTbManager().searchMsgByTimeConversationId(String.valueOf(with.actId), 0, Long.MAX_VALUE, null, true, false).size();
    }

    /** V1: the settings button of a single chat opens the single-chat page; deleting the friend closes it. */
    @Test
    public void v1_settingsHostSingleChatClosesOnDelete() {
        ChatSettingActivity set = bobSettings(1);
        assertTrue(set.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof ChatSettingFragment);
        click(waitText(set, "删除好友"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button2));
        waitFor(set::isFinishing);
        synchronized (Store.class) {
            assertFalse(me.friends.containsKey(bob.actNo));
        }
        assertFalse(UserHelper.getUserInfoLocal(bob.actId).first);
    }

    /** V2: the shield switch of a friend's chat is saved on the server and locally. */
    @Test
    public void v2_singleChatShieldSwitch() {
        ChatSettingActivity set = bobSettings(1);
        screenshot(set, "v2_settings");
        EaseSwitchButton shield = set.findViewById(R.id.btn_chat_shiled);
        boolean open = shield.isSwitchOpen();
        click(shield);
        waitFor(() -> {
            synchronized (Store.class) {
                return me.friends.get(bob.actNo).noticeFlag == open;
            }
        });
        waitFor(() -> UserHelper.getUserInfoLocal(bob.actId).second.getReceiveMode() == (open ? 1 : 0));
        assertEquals(!open, shield.isSwitchOpen());
    }

    /** A shield change the server refuses (the friend was deleted elsewhere) puts the switch back and keeps the stored mode. */
    @Test
    public void v2_shieldRefusedSwitchesBack() {
        ChatSettingActivity set = bobSettings(1);
        EaseSwitchButton shield = set.findViewById(R.id.btn_chat_shiled);
        boolean open = shield.isSwitchOpen();
        int mode = UserHelper.getUserInfoLocal(bob.actId).second.getReceiveMode();
        synchronized (Store.class) {
            me.friends.remove(bob.actNo);
        }
        click(shield);
        waitFor(() -> "好友不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(open, shield.isSwitchOpen());
        assertEquals(mode, UserHelper.getUserInfoLocal(bob.actId).second.getReceiveMode());
    }

    /** V3: a group's settings (from its chat) show the server's group; the description edit is saved. */
    @Test
    public void v3_groupChatSettings() {
        loginWithTeam();
        ChatSettingActivity set = settings(openChat(main, "Team"));
        assertTrue(set.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof ChatGroupSettingFragment);
        waitText(set, "2/500");
        screenshot(set, "v3_group_settings");
        click(set.findViewById(R.id.btn_group_brief_edit));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_desc)).setText("周末爬山");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_done));
        waitText(set, "周末爬山");
        synchronized (Store.class) {
            assertEquals("周末爬山", team.description);
        }
    }

    /** A dissolve the server refuses (the group was handed to Bob elsewhere) keeps the group here and the screen open. */
    @Test
    public void v3_dismissRefusedKeepsGroup() {
        loginWithTeam();
        ChatSettingActivity set = settings(openChat(main, "Team"));
        waitText(set, "2/500");
        synchronized (Store.class) {
            team.members.get(me.actNo).role = "MEMBER";
            team.members.get(bob.actNo).role = "MASTER";
        }
        click(set.findViewById(R.id.btn_dismissorquit_group));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button2));
        waitFor(() -> set.getString(R.string.group_members_no_privileges).equals(ShadowToast.getTextOfLatestToast()));
        settle(500);
        assertFalse(set.isFinishing());
        assertTrue(DbManager.getInstance().getChatGroupTbManager().searchChatGroup(team.chatGroupNo) != null);
    }

    /** An empty group description is refused in the dialog and never sent. */
    @Test
    public void v3_emptyDescriptionRefused() {
        loginWithTeam();
        ChatSettingActivity set = settings(openChat(main, "Team"));
        waitText(set, "2/500");
        click(set.findViewById(R.id.btn_group_brief_edit));
        EditText desc = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_desc);
        desc.setText("   ");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_done));
        settle(700);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("群介绍不能为空", desc.getHint().toString());
        synchronized (Store.class) {
            assertEquals("", team.description);
        }
    }

    /** V4: a bundled background picked in the chat settings is stored for the friend. */
    @Test
    public void v4_chatBackground() {
        ChatSettingActivity set = bobSettings(1);
        click(set.findViewById(R.id.btn_chat_bg));
        ChatBgSettingActivity bg = next(set, ChatBgSettingActivity.class);
        RecyclerView grid = bg.findViewById(R.id.rvContent);
        frame();
        assertEquals("file:///android_asset/chat_bg/chat_bg_01.png", UserHelper.getUserInfoLocal(bob.actId).second.getBg());
        click(grid.getChildAt(1));
        frame();
        screenshot(bg, "v4_background");
        assertEquals("file:///android_asset/chat_bg/chat_bg_02.png", UserHelper.getUserInfoLocal(bob.actId).second.getBg());
    }

    /** V5: the history shows pages of 10 (pull for older), deletes one message, then all. */
    @Test
    public void v5_chatHistoryPageDelete() {
        ChatSettingActivity set = bobSettings(12);
        click(set.findViewById(R.id.btn_chat_record));
        ChatRecordActivity rec = next(set, ChatRecordActivity.class);
        RecyclerView list = rec.findViewById(R.id.message_list);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        SwipeRefreshLayout pull = rec.findViewById(R.id.refreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        screenshot(rec, "v5_history");
        list.scrollToPosition(13);
        waitText(rec, "hello 12").performLongClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button2));
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals(13, messages(bob));
        waitText(rec, "清空聊天记录");
        click(rec.findViewById(R.id.right_container));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button2));
        waitText(rec, "暂无聊天记录");
        assertEquals(0, messages(bob));
    }

    /** V5: deleting the whole first page reloads the date scale, which still shows the day of the messages left. */
    @Test
    public void v5_dateScaleReloadedAfterPageDeleted() {
        ChatSettingActivity set = bobSettings(10);
        click(set.findViewById(R.id.btn_chat_record));
        ChatRecordActivity rec = next(set, ChatRecordActivity.class);
        RecyclerView list = rec.findViewById(R.id.message_list);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        ChatRecordPopView pop = ReflectionHelpers.getField(rec.findViewById(R.id.date_scrollview), "mPopView");
        for (int i = 10; i >= 1; i--) {
            int left = i - 1;
            list.scrollToPosition(left);
            waitText(rec, "hello " + i).performLongClick();
            if (left == 0) {
                waitFor(() -> {
                    frame();
                    return !pop.isShowing();
                });
            }
            click(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button2));
            waitFor(() -> list.getAdapter().getItemCount() == left);
        }
        waitFor(pop::isShowing);
        settle(500);
        long first = DbManager.getInstance().getMsgTbManager().searchMsgByTimeConversationId(String.valueOf(bob.actId), 0, Long.MAX_VALUE, null, true, false).get(0).timeStamp();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(first), ((TextView) pop.getContentView()).getText().toString());
    }

    /** V6: the messages tab's search finds messages per chat; one match opens the chat, more list the matches. */
    @Test
    public void v6_messageSearch() {
        me = account("13800000001", "secret123", "Alice");
        bob = account("13800000002", "pw123456", "Bob");
        Store.Account carol = account("13800000003", "pw123456", "Carol");
        main = login(me, "secret123");
        send(bob, 1, String.valueOf(me.actId), new KTextMsgBody("周末去爬山吗"));
        send(bob, 1, String.valueOf(me.actId), new KTextMsgBody("爬山要带水"));
        send(bob, 1, String.valueOf(me.actId), new KTextMsgBody("好的"));
        send(carol, 1, String.valueOf(me.actId), new KTextMsgBody("爬山照片发你"));
        click(main.findViewById(R.id.tab_message));
        waitText(main, "Carol");
        click(main.findViewById(R.id.iv_recent_search));
        SearchActivity search = next(main, SearchActivity.class);
        assertEquals("搜索聊天记录", String.valueOf(((EditText) search.findViewById(R.id.searchEt)).getHint()));
        ((EditText) search.findViewById(R.id.searchEt)).setText("爬山");
        waitText(search, "共2个会话包含：爬山");
        screenshot(search, "v6_search");
        ListView list = search.findViewById(R.id.resultLv);
        clickItem(search, list, "Carol");
        assertEquals(String.valueOf(carol.actId), next(search, SessionActivity.class).getIntent().getStringExtra("conversationId"));
        clickItem(search, list, "Bob");
        SearchItemInfoActivity info = next(search, SearchItemInfoActivity.class);
        ListView matches = info.findViewById(R.id.resultLv);
        waitFor(() -> matches.getAdapter() != null && matches.getAdapter().getCount() == 2);
        screenshot(info, "v6_matches");
        clickItem(info, matches, "爬山要带水");
        assertEquals(String.valueOf(bob.actId), next(info, SessionActivity.class).getIntent().getStringExtra("conversationId"));
    }

    /** V6: a key with a slash finds the message that holds it. */
    @Test
    public void v6_searchKeyWithSlash() {
        me = account("13800000001", "secret123", "Alice");
        bob = account("13800000002", "pw123456", "Bob");
        main = login(me, "secret123");
        send(bob, 1, String.valueOf(me.actId), new KTextMsgBody("改到3/4号见"));
        click(main.findViewById(R.id.tab_message));
        waitText(main, "Bob");
        click(main.findViewById(R.id.iv_recent_search));
        SearchActivity search = next(main, SearchActivity.class);
        ((EditText) search.findViewById(R.id.searchEt)).setText("3/4");
        waitText(search, "共1个会话包含：3/4");
    }

    /** Opens the system messages from their row in the messages tab. */
    SystemMessageActivity systemMessages() {
        click(main.findViewById(R.id.tab_message));
        click(row(waitText(main, "系统消息")));
        return next(main, SystemMessageActivity.class);
    }

    /** Carol asks to join Team (a verified join request to its owner); returns the request's time as the approval names it. */
    String carolApplies() {
        return applies(carol = account("13800000003", "pw123456", "Carol"));
    }

    String applies(Store.Account who) {
        KCmdMsgBody apply = CmdBodyHelper.groupJoinApplyVerify(team.chatGroupNo + "_" + who.actId, team.chatGroupNo, "Team", "",
                -1L, "我是" + who.nickName, who.actId, who.actNo, who.nickName, "", who.digest());
        send(who, 1, String.valueOf(me.actId), apply);
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new JsonParser().parse(apply.cmdBody()).getAsJsonObject().get("applyTime").getAsLong());
    }

    /** V7: the system-messages row lists a group invite (agreed in the list) and join requests (agreed, refused in their detail). */
    @Test
    public void v7_systemMessagesInviteAndJoinRequest() throws Exception {
        loginWithTeam();
        Store.Account dave = account("13800000004", "pw123456", "Dave");
        Store.Group hikers;
        synchronized (Store.class) {
            hikers = Store.get().addGroup("Hikers", dave);
            hikers.applyLimit = "ADMIN";
        }
        String invite = new JsonParser().parse(api(dave, "im-chat/group/member/invite", "{\"chatGroupNo\":\"" + hikers.chatGroupNo
                + "\",\"invitedActNo\":[\"" + me.actNo + "\"]}")).getAsJsonObject().getAsJsonObject("data").get("inviteId").getAsString();
        send(dave, 1, String.valueOf(me.actId), CmdBodyHelper.groupInvite(hikers.chatGroupNo + "_" + dave.actId, hikers.chatGroupNo, "Hikers", "",
                String.valueOf(dave.actId), 1, dave.actId, dave.actNo, "Dave", "", "MASTER", invite));
        carolApplies();
        Store.Account erin = account("13800000005", "pw123456", "Erin");
        applies(erin);
        SystemMessageActivity sys = systemMessages();
        waitText(sys, "Hikers");
        waitText(sys, "Carol");
        screenshot(sys, "v7_system_messages");
        click(row(waitText(sys, "Hikers")).findViewById(R.id.stateBtn));
        waitFor(() -> {
            synchronized (Store.class) {
                return hikers.members.containsKey(me.actNo);
            }
        });
        waitFor(() -> DbManager.getInstance().getChatGroupTbManager().searchChatGroup(hikers.chatGroupNo) != null);
        click(row(waitText(sys, "Carol")));
        ManageGroupMsgActivity detail = next(sys, ManageGroupMsgActivity.class);
        screenshot(detail, "v7_join_request");
        click(waitText(detail, "同意"));
        waitFor(() -> {
            synchronized (Store.class) {
                return team.members.containsKey(carol.actNo);
            }
        });
        waitFor(detail::isFinishing);
        assertTrue(DbManager.getInstance().getChatGroupMemberTbManager().searchChatGroupMember(team.chatGroupNo, carol.actId) != null);

        click(row(waitText(sys, "Erin")));
        ManageGroupMsgActivity refuse = next(sys, ManageGroupMsgActivity.class);
        click(waitText(refuse, refuse.getString(R.string.sys_msg_refuse)));
        waitFor(refuse::isFinishing);
        synchronized (Store.class) {
            KCmdMsgBody reply = (KCmdMsgBody) KMessageHelper.getMsgBody(Store.get().inbox.get(erin.actId).lastEntry().getValue());
            assertEquals(18, reply.cmdType());
            assertEquals(me.actId, new JsonParser().parse(reply.cmdBody()).getAsJsonObject().get("handler").getAsLong());
        }
    }

    /** A request that arrives while the delete dialog is open does not change which message the delete removes. */
    @Test
    public void v7_deleteAfterNewRequestRemovesPressedOne() {
        loginWithTeam();
        carolApplies();
        SystemMessageActivity sys = systemMessages();
        row(waitText(sys, "Carol")).performLongClick();
        applies(account("13800000005", "pw123456", "Erin"));
        waitText(sys, "Erin");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button1));
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        frame();
        assertTrue(text(sys.getWindow().getDecorView(), "Carol") == null);
        waitText(sys, "Erin");
    }

    /** Requests settled elsewhere: an invite to a group I am in is marked agreed; a join request a manager refused gets the server's answer and is marked refused. */
    @Test
    public void v7_settledRequestsMarked() throws Exception {
        loginWithTeam();
        synchronized (Store.class) {
            team.members.get(bob.actNo).role = "MANAGER";
        }
        send(bob, 1, String.valueOf(me.actId), CmdBodyHelper.groupInvite(team.chatGroupNo + "_" + bob.actId, team.chatGroupNo, "Team", "",
                String.valueOf(me.actId), 1, bob.actId, bob.actNo, "Bob", "", "MANAGER", "1"));
        String time = carolApplies();
        api(bob, "im-chat/group/member/approve", "{\"chatGroupNo\":\"" + team.chatGroupNo + "\",\"applyActNo\":\"" + carol.actNo
                + "\",\"applyTimestamp\":\"" + time + "\",\"approveResult\":false}");
        SystemMessageActivity sys = systemMessages();
        click(row(waitText(sys, "Bob")).findViewById(R.id.stateBtn));
        waitFor(() -> "你已在该群中".equals(ShadowToast.getTextOfLatestToast()));
        waitText(row(waitText(sys, "Bob")), "已同意");
        click(row(waitText(sys, "Carol")).findViewById(R.id.stateBtn));
        waitFor(() -> "该申请已拒绝".equals(ShadowToast.getTextOfLatestToast()));
        waitText(row(waitText(sys, "Carol")), "已拒绝");
        synchronized (Store.class) {
            assertFalse(team.members.containsKey(carol.actNo));
        }
    }
}
