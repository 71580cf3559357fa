package com.ixvivex.kimui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kimui.bean.ExpressionInfoBean;
import com.ixvivex.kimui.ui.activity.ExpDetailActivity;
import com.ixvivex.kimui.ui.activity.ImageGalleryActivity;
import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kimui.ui.activity.SmallVideoActivity;
import com.ixvivex.kimui.widget.voice.AudioRecorderButton;
import com.ixvivex.kl.AppTestBase;
import com.ixvivex.kl.collect.activity.CollectShareSelUserActivity;
import com.ixvivex.kl.chatassistant.activity.CreateMassInfoActivity;
import com.ixvivex.kl.chatassistant.activity.GroupAssistantActivity;
import com.ixvivex.kl.contactlist.activity.AllGroupsActivity;
import com.ixvivex.kl.contactlist.activity.SelectContactsActivity;
import com.ixvivex.kl.conversationlist.activity.ChatBgSettingActivity;
import com.ixvivex.kl.conversationlist.activity.ChatSettingActivity;
import com.ixvivex.kl.conversationlist.ChatsTestBase;
import com.ixvivex.kuliaobase.base.Common;
import com.ixvivex.kl.main.KlApplication;
import com.ixvivex.kl.personalhomepage.user.EditInformationActivity;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.photoview.PhotoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ixvivex.com.kimsdk.ImPeer;
import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KFileMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KImageMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KLocMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KMediaMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KRecallMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KTextMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KVideoMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KVoiceMsgBody;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.apply.Main2Activity;
import ixvivex.com.kimsdk.external.KMessageHelper;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.utils.ImStoreParamUtils;
import overpass.msgmanger.msg.ImMsg;
import stubs.server.CoreApi;
import stubs.server.ImServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messaging in the chat screen (M2-M9): Alice in the app, Bob as a second IM client (ImPeer). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class ChatJobsTest extends AppTestBase {
    Store.Account alice, bob;
    ImPeer peer;
    MainActivity main;
    ActivityController<SessionActivity> chatCtl;

    @org.junit.Before public void log() { org.robolectric.shadows.ShadowLog.stream = System.out; }

    /** The device plays sounds (notification tone, voice messages): every media source lasts a second. */
    @Before
    public void media() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The SDKs outlive a test (IM connection and cursor, sticker sync time): each test starts logged out, as after the app's logout. */
    @Before
    @After
    public void logout() {
        boolean[] out = new boolean[1];
        ((KlApplication) app).logout((code, msg) -> out[0] = true);
        waitFor(() -> out[0], 5000);
    }

    /** Alice and Bob, friends (in the Store), Bob online as the peer. */
    void users() throws Exception {
        alice = account("13800000001", "secret123", "Alice");
        bob = account("13800000002", "secret123", "Bob");
        befriend(alice, bob);
        peer = new ImPeer(bob);
    }

    /** Alice logged in; the chat with Bob opened from the contacts tab. */
    SessionActivity openChat() throws Exception {
        if (alice == null) users();
        return openChat(main = login(alice, "secret123"), "Bob");
    }

    SessionActivity openChat(MainActivity main, String name) {
        tap(main.findViewById(R.id.tab_contact));
        if (find(main.getWindow().getDecorView(), name) == null) tap(text(main, "我的好友"));
        tap(text(main, name));
        return open(main);
    }

    /** The screen of that class started last (other starts skipped), created and shown. */
    <T extends Activity> T started(Class<T> type) {
        Intent[] found = new Intent[1];
        until(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return start(type, found[0]);
    }

    /** The chat screen the activity started, created and shown (its controller kept to close it later). */
    SessionActivity open(Activity from) {
        Intent intent = nextIntent(from, 10000);
        assertEquals(SessionActivity.class.getName(), intent.getComponent().getClassName());
        chatCtl = Robolectric.buildActivity(SessionActivity.class, intent).setup();
        return chatCtl.get();
    }

    /** Leaves the open chat as the system does (pause, stop, destroy). */
    void close() {
        chatCtl.pause().stop().destroy();
    }

    /** The chat of a group opened from the contacts tab (groups entry). */
    SessionActivity openGroup(String name) {
        tap(main.findViewById(R.id.tab_contact));
        tap(text(main, main.getString(R.string.contact_header_groups)));
        AllGroupsActivity groups = next(main, AllGroupsActivity.class);
        tap(text(groups, name));
        return open(groups);
    }

    static void befriend(Store.Account a, Store.Account b) {
        synchronized (Store.class) {
            for (Store.Account[] p : new Store.Account[][]{{a, b}, {b, a}}) {
                Store.Friend f = new Store.Friend();
                f.actNo = p[1].actNo;
                f.groupNo = p[0].friendGroups.keySet().iterator().next();
                p[0].friends.put(f.actNo, f);
            }
        }
    }

    /** Like waitFor, but lets the main looper's clock run (layout passes and delayed posts happen). */
    static void until(BooleanSupplier c) {
        long end = System.currentTimeMillis() + 10000;
        while (!c.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            waitFor(() -> false, 10);
        }
    }

    /** A tap as a user makes it (past the click aspect's guard against two taps within 500 ms) on the view, its list cell or its clickable parent. */
    static void tap(View v) {
        ReflectionHelpers.setStaticField(AspectViewClickManager.class, "lastClickTime", 0L);
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View) v = (View) v.getParent();
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int p = list.getPositionForView(v);
            list.performItemClick(v, p, p);
        } else {
            assertTrue(v.performClick());
        }
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    static View text(Activity a, String s) { return text(a.getWindow().getDecorView(), s); }

    /** The shown text view with that text (waits for it). */
    static View text(View root, String s) {
        View[] t = new View[1];
        until(() -> (t[0] = find(root, s)) != null);
        return t[0];
    }

    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = first(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }

    static View find(View v, String s) {
        if (v instanceof TextView && v.isShown() && s.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), s);
            if (f != null) return f;
        }
        return null;
    }

    /** Picks an entry of the chat's "more" panel and answers the screen it starts with the result. */
    static void more(SessionActivity chat, String item, Intent result) {
        if (!chat.findViewById(R.id.kChatMoreLayout).isShown()) tap(chat.findViewById(R.id.imgMore));
        tap(text(chat, item));
        ShadowActivity s = shadowOf(chat);
        ShadowActivity.IntentForResult started = s.getNextStartedActivityForResult();
        s.receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    File file(String name, int size) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(name.endsWith(".png") ? png() : new byte[size]);
        }
        return f;
    }

    /** A small picture (one colour). */
    static byte[] png() {
        Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(70, 130, 180));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    <T> T got(int kind, Class<T> body) {
        until(() -> peer.last(kind) != null);
        return body.cast(peer.last(kind).msgBody());
    }

    static ArrayList<LocalMedia> picked(File f) {
        LocalMedia pic = new LocalMedia(f.getPath(), 0, 1, "image/png");
        pic.setCompressPath(f.getPath());
        ArrayList<LocalMedia> pics = new ArrayList<>();
        pics.add(pic);
        return pics;
    }

    /** The text of the last text message Bob got, or null. */
    String lastText() {
        KMessage m = peer.last(1);
        return m == null ? null : ((KTextMsgBody) m.msgBody()).content();
    }

    /** Waits for the toast with that text. */
    static void toast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    void type(SessionActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.edtContent)).getText().append(text);
    }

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

    /** M3: Bob's message is fetched, acknowledged, stored and shown in the open chat; with the chat closed it raises a notification. */
    @Test
    public void m3_receive() throws Exception {
        SessionActivity chat = openChat();
        peer.send(alice.actId, new KTextMsgBody("hi alice"));
        text(chat, "hi alice");
        synchronized (Store.class) {
            assertTrue(Store.get().inbox.get(alice.actId).isEmpty());
        }
        assertEquals("hi alice", ((KTextMsgBody) DbManager.getInstance().getMsgTbManager()
                .searchMsgByConversationId(String.valueOf(bob.actId), 1).get(0).msgBody()).content());
        screenshot(chat, "m3_receive");

        close();
        peer.send(alice.actId, new KTextMsgBody("are you there"));
        ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
        until(() -> nm.size() > 0);
        assertEquals("Bob", nm.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(nm.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("are you there"));
    }

    /** Long-presses the message showing the text (or the view) and picks the action in the menu. */
    static void action(View v, String item) {
        while (!v.isLongClickable()) v = (View) v.getParent();
        v.performLongClick();
        tap(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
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

    /** A file Bob uploaded to the file server; its fileId. */
    static String upload(String name, int size) {
        synchronized (Store.class) {
            String id = CoreApi.fileId(name);
            Store.get().files.put(id, new Object[]{name, name.endsWith(".png") ? png() : new byte[size]});
            return id;
        }
    }

    /** The view of that id in the n-th message row that has one (from the top; -1: the last). */
    static View row(SessionActivity chat, int id, int n) {
        ViewGroup rows = chat.findViewById(R.id.rvMessage);
        List<View> found = new ArrayList<>();
        until(() -> {
            found.clear();
            for (int i = 0; i < rows.getChildCount(); i++) if (rows.getChildAt(i).findViewById(id) != null) found.add(rows.getChildAt(i).findViewById(id));
            return found.size() > Math.max(n, 0);
        });
        return found.get(n < 0 ? found.size() - 1 : n);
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

    /** The size of the local file of Bob's last stored message with that body (-1: none yet). */
    long local(Class<? extends KMediaMsgBody> body) {
        List<KMessage> list = DbManager.getInstance().getMsgTbManager().searchMsgByConversationId(String.valueOf(bob.actId), 20);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (body.isInstance(list.get(i).msgBody())) return new File(((KMediaMsgBody) list.get(i).msgBody()).localPath()).length();
        }
        return -1;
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

    /** The text of Alice's stored messages from Bob. */
    String storedTexts() {
        StringBuilder b = new StringBuilder();
        for (KMessage m : DbManager.getInstance().getMsgTbManager().searchMsgByConversationId(String.valueOf(bob.actId), 50)) {
            if (m.msgBody() instanceof KTextMsgBody) b.append(((KTextMsgBody) m.msgBody()).content()).append(';');
        }
        return b.toString();
    }

    /** A text from Bob waiting for Alice on the server, with no push sent. */
    void pending(String text) {
        KMessage m = KMessage.obtainSendMsg(1, bob.actId, String.valueOf(alice.actId), "", new KTextMsgBody(text));
        m.setAttrs(KMessageHelper.defaultMessageAttrs(bob.actNo, bob.digest()));
        synchronized (Store.class) {
            ImMsg.MsgEntity e = KMessageHelper.kMessage2MsgEntity(m).toBuilder().setMsgId(Store.get().nextMsgId++).build();
            Store.get().inbox.computeIfAbsent(alice.actId, k -> new TreeMap<>()).put(e.getMsgId(), e);
        }
    }

    /** M1: the login screen's IM login exchanges keys and logs in; when the server drops the link the SDK reconnects and logs in again. */
    @Test
    public void m1_connectLoginReconnect() throws Exception {
        users();
        main = login(alice, "secret123");
        assertTrue(ImServer.isOnline(alice.actId));
        assertTrue(ImStoreParamUtils.getEncryptKey().length > 0);
        ImServer.stop();
        ImServer.start();
        until(() -> ImServer.isOnline(alice.actId));
        peer = new ImPeer(bob);
        peer.send(alice.actId, new KTextMsgBody("back again"));
        until(() -> storedTexts().contains("back again"));
    }

    /** The SDK drops a frame whose body is not ciphered or whose cipher length is wrong (and keeps the link): such a push 9 starts no fetch. */
    @Test
    public void frameWithWrongCipherOrLengthRefused() throws Exception {
        users();
        main = login(alice, "secret123");
        pending("waiting");
        assertTrue(ImServer.push(alice.actId, 9, new byte[]{8, 1}));
        assertTrue(ImServer.push(alice.actId, 9, new byte[]{0, 0, 0, 5}));
        settle(1500);
        synchronized (Store.class) {
            assertEquals(1, Store.get().inbox.get(alice.actId).size());
        }
        assertFalse(storedTexts().contains("waiting"));
        peer.send(alice.actId, new KTextMsgBody("knock"));
        until(() -> storedTexts().contains("waiting;knock"));
    }

    /** M10: a key rotation pushed by the server replaces the keys; messages still flow both ways. */
    @Test
    public void m10_keyRotation() throws Exception {
        SessionActivity chat = openChat();
        short[] old = ImStoreParamUtils.getEncryptKey();
        assertTrue(ImServer.rotateKeys(alice.actId));
        until(() -> !Arrays.equals(old, ImStoreParamUtils.getEncryptKey()));
        peer.send(alice.actId, new KTextMsgBody("new keys"));
        text(chat, "new keys");
        type(chat, "fine");
        tap(chat.findViewById(R.id.btnSend));
        until(() -> "fine".equals(lastText()));
    }

    /** M11: the test screen fetches pending messages on demand; history comes back from the server. */
    @Test
    public void m11_pendingAndHistory() throws Exception {
        SessionActivity chat = openChat();
        type(chat, "old talk");
        tap(chat.findViewById(R.id.btnSend));
        until(() -> "old talk".equals(lastText()));
        pending("pending");
        Activity test = Robolectric.buildActivity(Main2Activity.class).setup().get();
        tap(test.findViewById(ixvivex.com.kimsdk.R.id.main_getMsg));
        until(() -> storedTexts().contains("pending"));

        List<KMessage> history = new ArrayList<>();
        KimClient.getInstance().getHisMessage(1, bob.actId, "", 0, 10, (code, msg, list) -> history.addAll(list));
        until(() -> history.size() == 1);
        assertEquals("old talk", ((KTextMsgBody) history.get(0).msgBody()).content());
    }

    /** M8: the chat assistant sends one text to two friends picked in the contact picker; both get it. */
    @Test
    public void m8_massSend() throws Exception {
        users();
        Store.Account carol = account("13800000003", "secret123", "Carol");
        befriend(alice, carol);
        ImPeer carolPeer = new ImPeer(carol);
        main = login(alice, "secret123");
        Activity assistant = Robolectric.buildActivity(GroupAssistantActivity.class).setup().get();
        tap(assistant.findViewById(R.id.create_group_assistant_ll));
        Activity picker = started(SelectContactsActivity.class);
        tap(text(picker, "我的好友（2）"));
        tap(text(picker, "Bob"));
        tap(text(picker, "Carol"));
        tap(picker.findViewById(R.id.next_step_ll));
        Activity mass = started(CreateMassInfoActivity.class);
        ((EditText) mass.findViewById(R.id.edtContent)).setText("party at 8");
        tap(mass.findViewById(R.id.btnSend));
        until(() -> "party at 8".equals(lastText()) && carolPeer.last(1) != null);
        assertEquals("party at 8", ((KTextMsgBody) carolPeer.last(1).msgBody()).content());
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
