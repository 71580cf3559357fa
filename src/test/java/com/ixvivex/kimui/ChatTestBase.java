package com.ixvivex.kimui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kl.AppTestBase;
import com.ixvivex.kl.contactlist.activity.AllGroupsActivity;
import com.ixvivex.kl.main.KlApplication;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ixvivex.com.kimsdk.ImPeer;
import ixvivex.com.kimsdk.external.KMessageHelper;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KMediaMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KTextMsgBody;
import ixvivex.com.kimsdk.storage.DbManager;
import overpass.msgmanger.msg.ImMsg;
import stubs.server.CoreApi;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messaging jobs' shared steps: Alice in the app, Bob as a second IM client (ImPeer); finding and tapping what a screen shows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public abstract class ChatTestBase extends AppTestBase {
    protected Store.Account alice, bob;
    protected ImPeer peer;
    protected MainActivity main;
    protected ActivityController<SessionActivity> chatCtl;

    /**
     * The SDKs outlive a test (IM connection and cursor, listeners, sticker sync time): each test ends with its chat closed
     * and starts and ends logged out, as after the app's logout.
     */
    @Before
    @After
    public void logout() {
        if (chatCtl != null) close();
        boolean[] out = new boolean[1];
        ((KlApplication) app).logout((code, msg) -> out[0] = true);
        waitFor(() -> out[0]); // the next log-in relies on this one having closed the IM link and the databases
        settle(300); // the closed link's last events, before the next login opens a new one
    }

    /** Alice and Bob, friends (in the Store), Bob online as the peer. */
    protected void users() throws Exception {
        alice = account("13800000001", "secret123", "Alice");
        bob = account("13800000002", "secret123", "Bob");
        befriend(alice, bob);
        peer = new ImPeer(bob);
    }

    /** Alice logged in; the chat with Bob opened from the contacts tab. */
    protected SessionActivity openChat() throws Exception {
        if (alice == null) users();
        return openChat(main = login(alice, "secret123"), "Bob");
    }

    protected SessionActivity openChat(MainActivity main, String name) {
        tap(main.findViewById(R.id.tab_contact));
        if (find(main.getWindow().getDecorView(), name) == null) tap(text(main, "我的好友"));
        tap(text(main, name));
        return open(main);
    }

    /** The screen of that class started last (other starts skipped), created and shown. */
    protected <T extends Activity> T started(Class<T> type) {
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
    protected SessionActivity open(Activity from) {
        Intent intent = nextIntent(from, 10000);
        assertEquals(SessionActivity.class.getName(), intent.getComponent().getClassName());
        chatCtl = Robolectric.buildActivity(SessionActivity.class, intent).setup();
        return chatCtl.get();
    }

    /** Leaves the open chat as the system does (pause, stop, destroy). */
    protected void close() {
        chatCtl.pause().stop().destroy();
        chatCtl = null;
    }

    /** The chat of a group opened from the contacts tab (groups entry). */
    protected SessionActivity openGroup(String name) {
        tap(main.findViewById(R.id.tab_contact));
        tap(text(main, main.getString(R.string.contact_header_groups)));
        AllGroupsActivity groups = next(main, AllGroupsActivity.class);
        tap(text(groups, name));
        SessionActivity chat = open(groups);
        until(chat.findViewById(R.id.kChatInputMainLayout)::isShown);
        return chat;
    }

    protected static void befriend(Store.Account a, Store.Account b) {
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
    protected static void until(BooleanSupplier c) {
        long end = System.currentTimeMillis() + 10000;
        while (!c.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            waitFor(() -> false, 10);
        }
    }

    /** A tap as a user makes it (past the click aspect's guard against two taps within 500 ms) on the view, its list cell or its clickable parent. */
    protected static void tap(View v) {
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

    protected static View text(Activity a, String s) { return text(a.getWindow().getDecorView(), s); }

    /** The shown text view with that text (waits for it). */
    protected static View text(View root, String s) {
        View[] t = new View[1];
        until(() -> (t[0] = find(root, s)) != null);
        return t[0];
    }

    protected static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = first(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }

    protected static View find(View v, String s) {
        if (v instanceof TextView && v.isShown() && s.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), s);
            if (f != null) return f;
        }
        return null;
    }

    /** Picks an entry of the chat's "more" panel and answers the screen it starts with the result. */
    protected static void more(SessionActivity chat, String item, Intent result) {
        if (!chat.findViewById(R.id.kChatMoreLayout).isShown()) tap(chat.findViewById(R.id.imgMore));
        tap(text(chat, item));
        ShadowActivity s = shadowOf(chat);
        ShadowActivity.IntentForResult started = s.getNextStartedActivityForResult();
        s.receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    protected File file(String name, int size) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(name.endsWith(".png") ? png() : new byte[size]);
        }
        return f;
    }

    /** A small picture (one colour). */
    protected static byte[] png() {
        Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(70, 130, 180));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    protected <T> T got(int kind, Class<T> body) {
        until(() -> peer.last(kind) != null);
        return body.cast(peer.last(kind).msgBody());
    }

    protected static ArrayList<LocalMedia> picked(File f) {
        LocalMedia pic = new LocalMedia(f.getPath(), 0, 1, "image/png");
        pic.setCompressPath(f.getPath());
        ArrayList<LocalMedia> pics = new ArrayList<>();
        pics.add(pic);
        return pics;
    }

    /** The text of the last text message Bob got, or null. */
    protected String lastText() {
        KMessage m = peer.last(1);
        return m == null ? null : ((KTextMsgBody) m.msgBody()).content();
    }

    /** Waits for the toast with that text. */
    protected static void toast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void type(SessionActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.edtContent)).getText().append(text);
    }

    /** Long-presses the message showing the text (or the view) and picks the action in the menu. */
    protected static void action(View v, String item) {
        while (!v.isLongClickable()) v = (View) v.getParent();
        v.performLongClick();
        tap(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
    }

    /** A file Bob uploaded to the file server; its fileId. */
    protected static String upload(String name, int size) {
        synchronized (Store.class) {
            String id = CoreApi.fileId(name);
            Store.get().files.put(id, new Object[]{name, name.endsWith(".png") ? png() : new byte[size]});
            return id;
        }
    }

    /** The view of that id in the n-th message row that has one (from the top; -1: the last). */
    protected static View row(SessionActivity chat, int id, int n) {
        ViewGroup rows = chat.findViewById(R.id.rvMessage);
        List<View> found = new ArrayList<>();
        until(() -> {
            found.clear();
            for (int i = 0; i < rows.getChildCount(); i++) if (rows.getChildAt(i).findViewById(id) != null) found.add(rows.getChildAt(i).findViewById(id));
            return found.size() > Math.max(n, 0);
        });
        return found.get(n < 0 ? found.size() - 1 : n);
    }

    /** The size of the local file of Bob's last stored message with that body (-1: none yet). */
    protected long local(Class<? extends KMediaMsgBody> body) {
        List<KMessage> list = DbManager.getInstance().getMsgTbManager().searchMsgByConversationId(String.valueOf(bob.actId), 20);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (body.isInstance(list.get(i).msgBody())) return new File(((KMediaMsgBody) list.get(i).msgBody()).localPath()).length();
        }
        return -1;
    }

    /** The text of Alice's stored messages from Bob. */
    protected String storedTexts() {
        StringBuilder b = new StringBuilder();
        for (KMessage m : DbManager.getInstance().getMsgTbManager().searchMsgByConversationId(String.valueOf(bob.actId), 50)) {
            if (m.msgBody() instanceof KTextMsgBody) b.append(((KTextMsgBody) m.msgBody()).content()).append(';');
        }
        return b.toString();
    }

    /** A text from Bob waiting for Alice on the server, with no push sent. */
    protected void pending(String text) {
        KMessage m = KMessage.obtainSendMsg(1, bob.actId, String.valueOf(alice.actId), "", new KTextMsgBody(text));
        m.setAttrs(KMessageHelper.defaultMessageAttrs(bob.actNo, bob.digest()));
        synchronized (Store.class) {
            ImMsg.MsgEntity e = KMessageHelper.kMessage2MsgEntity(m).toBuilder().setMsgId(Store.get().nextMsgId++).setRecvTime(System.currentTimeMillis()).build();
            Store.get().inbox.computeIfAbsent(alice.actId, k -> new TreeMap<>()).put(e.getMsgId(), e);
        }
    }
}
