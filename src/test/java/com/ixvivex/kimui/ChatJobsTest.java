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

import ixvivex.com.kimsdk.ImPeer;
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
    /** M2: each kind of message typed or picked in a chat reaches Bob, in a single and a group chat. */
    @Test
    public void m2_sendEveryKind() throws Exception {
        users();
        ChatsTestBase.api(alice, "im-service/expPkg/save", "{\"id\":\"1\"}");
        synchronized (Store.class) {
            Store.get().addGroup("Team", alice, bob);
        }
        SessionActivity chat = openChat();
        type(chat, "hello bob");
        tap(chat.findViewById(R.id.btnSend));
        assertEquals("hello bob", got(1, KTextMsgBody.class).content());

        tap(chat.findViewById(R.id.flEmojiIcon));
        GridView grid = first(chat.getWindow().getDecorView(), GridView.class);
        tap(text(grid, "😀"));
        tap(chat.findViewById(R.id.btnSend));
        until(() -> "😀".equals(lastText()));
        tap(text(chat, "1"));
        until(() -> grid.getAdapter().getItem(0) instanceof File);
        grid.performItemClick(null, 0, 0);
        until(() -> peer.last(1).hasAttr("attr_expression"));
        assertEquals("[小圆点1]", ((KTextMsgBody) peer.last(1).msgBody()).content());

        more(chat, "相册", new Intent().putExtra("extra_result_media", picked(file("a.png", 300))));
        assertTrue(got(2, KImageMsgBody.class).remoteUrl().length() > 0);
        peer.got.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        more(chat, "拍摄", new Intent().putExtra("extra_result_media", picked(file("b.png", 300))));
        got(2, KImageMsgBody.class);

        AudioRecorderButton.AudioFinishRecorderListener rec = ReflectionHelpers.getField(chat.findViewById(R.id.btnVoice), "listener");
        rec.onFinish(file("v.amr", 200).getPath(), 2);
        assertTrue(got(3, KVoiceMsgBody.class).remoteUrl().length() > 0);

        more(chat, "小视频", new Intent().putExtra("videoThumbPath", file("t.jpg", 100).getPath())
                .putExtra("videoPath", file("v.mp4", 500).getPath()).putExtra("duration", 3000L));
        assertTrue(got(4, KVideoMsgBody.class).remoteUrl().length() > 0);

        more(chat, "文件", new Intent().setData(Uri.fromFile(file("doc.txt", 50))));
        assertEquals("doc.txt", got(6, KFileMsgBody.class).fileName());

        more(chat, "位置", new Intent().putExtra("lat", 31.2).putExtra("lng", 121.5).putExtra("address", "外滩"));
        assertEquals("外滩", got(5, KLocMsgBody.class).address());

        more(chat, "收藏", new Intent().putExtra("type", Common.CollectType.TEX).putExtra("bigTxt", "saved words"));
        until(() -> "saved words".equals(lastText()));
        screenshot(chat, "m2_send");

        close();
        SessionActivity team = openGroup("Team");
        type(team, "@");
        ShadowActivity.IntentForResult at = shadowOf(team).getNextStartedActivityForResult();
        shadowOf(team).receiveResult(at.intent, Activity.RESULT_OK, new Intent().putExtra("Id", bob.actId).putExtra("Name", "Bob"));
        type(team, "look");
        tap(team.findViewById(R.id.btnSend));
        until(() -> peer.last(1).conversationType() == 2);
        assertEquals("@Bob look", ((KTextMsgBody) peer.last(1).msgBody()).content());
        assertTrue(peer.last(1).mentionList().containsKey(bob.actId));
        screenshot(team, "m2_group");
    }

    /**
     * M3: Bob's message is fetched, acknowledged, stored and shown in the open chat (above Alice's later one, as it waited on the
     * server), Carol's of the same fetch stays unread; with the chat closed a message raises a notification.
     */
    @Test
    public void m3_receive() throws Exception {
        users();
        Store.Account carol = account("13800000003", "secret123", "Carol");
        befriend(alice, carol);
        SessionActivity chat = openChat();
        pending("hi alice"); // waits on the server: Carol's message (its push) below fetches both in one batch
        type(chat, "anyone?");
        tap(chat.findViewById(R.id.btnSend));
        until(() -> "anyone?".equals(lastText()));
        new ImPeer(carol).send(alice.actId, new KTextMsgBody("hi carol here"));
        int[] hi = new int[2], later = new int[2];
        text(chat, "hi alice").getLocationOnScreen(hi);
        text(chat, "anyone?").getLocationOnScreen(later);
        assertTrue("Bob's earlier message shows above Alice's later one", hi[1] < later[1]);
        synchronized (Store.class) {
            assertTrue(Store.get().inbox.get(alice.actId).isEmpty());
        }
        assertEquals("hi alice", ((KTextMsgBody) DbManager.getInstance().getMsgTbManager()
                .searchMsgByConversationId(String.valueOf(bob.actId), 1).get(0).msgBody()).content());
        // the open chat marks it read on its own thread, after the tone; a message sent before that would make two unread
        until(() -> DbManager.getInstance().getMsgTbManager().searchMsgByConversationId(String.valueOf(bob.actId), 1).get(0).isRead());
        screenshot(chat, "m3_receive");

        close();
        peer.send(alice.actId, new KTextMsgBody("are you there"));
        ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
        until(() -> nm.getNotification(bob.actId + "_1", 0x888888) != null);
        Notification n = nm.getNotification(bob.actId + "_1", 0x888888);
        assertEquals("Bob", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("are you there"));
        tap(main.findViewById(R.id.tab_message));
        View row = text(main, "Carol");
        while (row.findViewById(R.id.tvCount) == null) row = (View) row.getParent();
        TextView count = row.findViewById(R.id.tvCount);
        until(() -> count.isShown() && "1".equals(count.getText().toString()));
    }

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

    /** M5: Bob's voice plays (and is marked listened), his picture opens in the gallery and is saved, his video plays, his sticker opens. */
    @Test
    public void m5_viewMedia() throws Exception {
        SessionActivity chat = openChat();
        peer.send(alice.actId, new KVoiceMsgBody(upload("v.amr", 200), 200, 2));
        KImageMsgBody pic = new KImageMsgBody();
        pic.setRemoteUrl(upload("p.png", 300));
        peer.send(alice.actId, pic);
        peer.send(alice.actId, new KVideoMsgBody(upload("t.jpg", 100), upload("v.mp4", 500), 500, 3000));
        peer.send(alice.actId, new KTextMsgBody("[表情]"), "attr_expression", true, "attr_expression_content",
                new Gson().toJson(new ExpressionInfoBean("9", "", upload("s.png", 100), "im-exp", "")));

        tap(row(chat, R.id.llAudio, 0));
        until(() -> DbManager.getInstance().getMsgTbManager().searchMsgByConversationId(String.valueOf(bob.actId), 10).stream()
                .anyMatch(m -> m.msgBody() instanceof KVoiceMsgBody && ((KVoiceMsgBody) m.msgBody()).isListened()));

        tap(row(chat, R.id.llPicture, 0));
        ImageGalleryActivity gallery = started(ImageGalleryActivity.class);
        first(gallery.getWindow().getDecorView(), PhotoView.class).performLongClick();
        tap(((PopupWindow) ReflectionHelpers.getField(gallery, "optionsPop")).getContentView().findViewById(R.id.item_options_save_to_phone));
        toast("保存成功");
        screenshot(gallery, "m5_gallery");

        tap(row(chat, R.id.rlVideo, 0));
        until(() -> DbManager.getInstance().getMsgTbManager().searchMsgByConversationId(String.valueOf(bob.actId), 10).stream()
                .anyMatch(m -> m.msgBody() instanceof KVideoMsgBody && new File(((KVideoMsgBody) m.msgBody()).localPath()).exists()));
        tap(row(chat, R.id.rlVideo, 0));
        screenshot(started(SmallVideoActivity.class), "m5_video");

        tap(row(chat, R.id.llPicture, 1));
        screenshot(started(ExpDetailActivity.class), "m5_sticker");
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

        main = login(alice, "secret123");
        until(() -> storedTexts().contains("news 25;")); // fetched in pages after the log-in: all stored before the chat counts them
        SessionActivity chat = openChat(main, "Bob");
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
