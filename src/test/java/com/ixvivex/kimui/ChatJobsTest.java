package com.ixvivex.kimui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kimui.bean.ExpressionInfoBean;
import com.ixvivex.kimui.ui.activity.ExpDetailActivity;
import com.ixvivex.kimui.ui.activity.ImageGalleryActivity;
import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kimui.ui.activity.SmallVideoActivity;
import com.ixvivex.kimui.widget.voice.AudioRecorderButton;
import com.ixvivex.kl.collect.activity.CollectShareSelUserActivity;
import com.ixvivex.kl.conversationlist.ChatsTestBase;
import com.ixvivex.kl.conversationlist.activity.ChatBgSettingActivity;
import com.ixvivex.kl.conversationlist.activity.ChatSettingActivity;
import com.ixvivex.kl.personalhomepage.user.EditInformationActivity;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kuliaobase.base.Common;
import com.luck.picture.lib.photoview.PhotoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KFileMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KImageMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KLocMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KRecallMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KTextMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KVideoMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KVoiceMsgBody;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.storage.DbManager;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messaging in the chat screen (M2-M7, M9): sending, receiving, actions, media, chat state, command notices, downloads. */
public class ChatJobsTest extends ChatTestBase {
    /** M4: message actions: copy, favourite, forward, add a picture to my stickers, recall, delete, resend a failed one. */
    @Test
    public void m4_messageActions() throws Exception {
        SessionActivity chat = openChat();
        type(chat, "hello");
        tap(chat.findViewById(R.id.btnSend));
        long id = got(1, KTextMsgBody.class) == null ? 0 : peer.last(1).msgId();
        until(() -> find(chat.getWindow().getDecorView(), "hello") != null);
        action(text(chat, "hello"), "复制");
        assertEquals("hello", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        action(text(chat, "hello"), "收藏");
        toast("收藏成功");

        action(text(chat, "hello"), "转发");
        Activity fwd = start(CollectShareSelUserActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent);
        peer.got.clear();
        tap(text(fwd, "我的好友（1）"));
        tap(text(fwd, "Bob"));
        tap(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发送"));
        until(() -> "hello".equals(lastText()));

        more(chat, "相册", new Intent().putExtra("extra_result_media", picked(file("a.png", 300))));
        got(2, KImageMsgBody.class);
        action(chat.findViewById(R.id.llPicture), "添加到表情");
        toast("添加表情成功");

        action(text(chat, "hello"), "撤回");
        until(() -> peer.last(8) != null);
        assertEquals(id, ((KRecallMsgBody) peer.last(8).msgBody()).msgId());
        text(chat, chat.getString(R.string.recall_msg_by_self));
        action(text(chat, "hello"), "删除");
        until(() -> find(chat.getWindow().getDecorView(), "hello") == null);
        assertEquals(0, DbManager.getInstance().getMsgTbManager().searchMsgByConversationId(String.valueOf(bob.actId), 10).stream()
                .filter(m -> m.msgBody() instanceof KTextMsgBody).count());

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        peer.got.clear();
        more(chat, "相册", new Intent().putExtra("extra_result_media", picked(file("c.png", 300))));
        View failed = row(chat, R.id.ivError, 1);
        until(failed::isShown);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        tap(failed);
        got(2, KImageMsgBody.class);
        screenshot(chat, "m4_actions");
    }

    /** M6: unread banner over many new messages, draft kept when the chat is left, chat background, group notice banner. */
    @Test
    public void m6_chatState() throws Exception {
        users();
        Store.Group team;
        synchronized (Store.class) {
            team = Store.get().addGroup("Team", bob, alice);
        }
        String notice = ChatsTestBase.api(bob, "im-chat/group/notice/add", "{\"chatGroupNo\":\"" + team.chatGroupNo + "\",\"noticeContent\":\"周五聚餐\"}");
        long noticeId = Long.parseLong(notice.replaceAll(".*\"noticeId\":(\\d+).*", "$1"));
        KMessage cmd = KMessage.obtainCmdMsg(2, bob.actId, String.valueOf(alice.actId), null, team.chatGroupNo, null,
                CmdBodyHelper.groupNotice(1, team.chatGroupNo, noticeId));
        cmd.setRequestSeq(noticeId);
        peer.send(cmd);
        for (int i = 1; i <= 25; i++) peer.send(alice.actId, new KTextMsgBody("news " + i));

        SessionActivity chat = openChat();
        View banner = chat.findViewById(R.id.llSeekToUnreadMsg);
        until(banner::isShown);
        assertEquals("25条新消息", ((TextView) chat.findViewById(R.id.tvUnreadMsgCount)).getText().toString());
        screenshot(chat, "m6_unread");
        tap(banner);
        assertFalse(banner.isShown());

        type(chat, "see you");
        tap(chat.findViewById(R.id.rl_top_right_edit));
        Activity settings = started(ChatSettingActivity.class);
        tap(settings.findViewById(R.id.btn_chat_bg));
        Activity bg = started(ChatBgSettingActivity.class);
        chatCtl.pause().stop();
        settings.finish();
        bg.finish();
        chatCtl.restart().start().resume();
        ImageView background = chat.findViewById(R.id.imgSessionBg);
        until(() -> background.getDrawable() != null);
        close();

        assertEquals("see you", ((EditText) openChat(main, "Bob").findViewById(R.id.edtContent)).getText().toString());
        close();

        SessionActivity group = openGroup("Team");
        text(group, "周五聚餐");
        screenshot(group, "m6_notice");
    }

    /** M7: Bob's profile and group-name notices are applied (chat titles), and Alice's own profile change is sent to Bob. */
    @Test
    public void m7_commandNotices() throws Exception {
        users();
        Store.Group team;
        synchronized (Store.class) {
            team = Store.get().addGroup("Team", bob, alice);
        }
        main = login(alice, "secret123");
        synchronized (Store.class) {
            bob.nickName = "Bobby";
        }
        peer.send(alice.actId, CmdBodyHelper.myInfoChangeInform(bob.actId, bob.actNo, "Bobby", "", "", bob.digest()));
        ChatsTestBase.api(bob, "im-chat/group/update", "{\"chatGroupNo\":\"" + team.chatGroupNo + "\",\"chatGroupName\":\"Team2\"}");
        peer.send(2, String.valueOf(alice.actId), team.chatGroupNo, CmdBodyHelper.changeGroupInfo(team.chatGroupNo, "Team2", ""));
        until(() -> "Team2".equals(DbManager.getInstance().getChatGroupTbManager().searchChatGroup(team.chatGroupNo).getGroupName()));
        assertEquals("Team2", ((TextView) openGroup("Team2").findViewById(R.id.tvTitle)).getText().toString());
        close();
        assertEquals("Bobby", ((TextView) openChat(main, "Bobby").findViewById(R.id.tvTitle)).getText().toString());
        close();

        tap(main.findViewById(R.id.tab_me));
        tap(main.findViewById(R.id.setting_rl));
        Activity me = started(UserInformationActivity.class);
        tap(me.findViewById(R.id.rl_top_right_edit));
        Activity edit = started(EditInformationActivity.class);
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("Alicia");
        tap(edit.findViewById(R.id.submit));
        until(() -> peer.last(7) != null);
        assertEquals(10, ((KCmdMsgBody) peer.last(7).msgBody()).cmdType());
        assertTrue(((KCmdMsgBody) peer.last(7).msgBody()).cmdBody().contains("Alicia"));
    }

    /** M9: a received voice is downloaded at once, a file only when tapped; a file past its storage day is refused as expired. */
    @Test
    public void m9_mediaDownload() throws Exception {
        SessionActivity chat = openChat();
        peer.send(alice.actId, new KVoiceMsgBody(upload("v.amr", 200), 200, 2));
        until(() -> local(KVoiceMsgBody.class) == 200);
        peer.send(alice.actId, new KFileMsgBody(upload("plan.txt", 80), 80, "plan.txt"));
        text(chat, "plan.txt");
        assertEquals(0, local(KFileMsgBody.class));
        tap(text(chat, "plan.txt"));
        until(() -> local(KFileMsgBody.class) == 80);

        String old = "im01a202001010000007F000001abcd1234.txt";
        synchronized (Store.class) {
            Store.get().files.put(old, new Object[]{"old.txt", new byte[10]});
        }
        peer.send(alice.actId, new KFileMsgBody(old, 10, "old.txt"));
        tap(text(chat, "old.txt"));
        toast("该文件已过期");
        screenshot(chat, "m9_download");
    }

    /** Sending is refused for a file over 10 MiB and in a group that was dissolved; nothing reaches Bob. */
    @Test
    public void sendRefusedForBigFileOrDissolvedGroup() throws Exception {
        users();
        Store.Group team;
        synchronized (Store.class) {
            team = Store.get().addGroup("Team", bob, alice);
        }
        SessionActivity chat = openChat();
        File big = file("big.zip", 10 * 1024 * 1024 + 1);
        more(chat, "文件", new Intent().setData(Uri.fromFile(big)));
        toast(chat.getString(R.string.file_is_too_large));
        close();

        peer.send(2, String.valueOf(alice.actId), team.chatGroupNo, new KTextMsgBody("bye all"));
        peer.send(2, String.valueOf(alice.actId), team.chatGroupNo, CmdBodyHelper.groupDissolve(team.chatGroupNo, "Team", bob.actId));
        until(() -> DbManager.getInstance().getChatGroupTbManager().searchChatGroup(team.chatGroupNo).getValide() == 2);
        tap(main.findViewById(R.id.tab_message));
        tap(text(main, "Team"));
        SessionActivity group = open(main);
        type(group, "anyone?");
        tap(group.findViewById(R.id.btnSend));
        toast("此群已被解散");
        settle(500);
        assertTrue(peer.got.isEmpty());
    }
}
