package com.ixvivex.kl.conversationlist;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kl.AppTestBase;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import ixvivex.com.kimsdk.external.KMessageHelper;
import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KMessageBody;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import stubs.server.ImServer;
import stubs.server.Store;

import static org.robolectric.Shadows.shadowOf;

/** Steps the V jobs share: acting as another user (IM, API), finding and tapping what a screen shows. */
public abstract class ChatsTestBase extends AppTestBase {

    /** The IM SDK outlives a test (static state: connection, message cursor): log it out so each test connects afresh. */
    @Before
    @After
    public void imLogout() {
        boolean[] out = new boolean[1];
        KimClient.getInstance().logout((code, msg) -> out[0] = true);
        waitFor(() -> out[0], 5000);
    }

    /** Sends as {@code from} what its client would: to a user id (type 1) or a group number (type 2). */
    public static long send(Store.Account from, int type, String to, KMessageBody body) {
        String members = "";
        if (type == 2) {
            synchronized (Store.class) {
                for (String no : Store.get().groups.get(to).members.keySet()) members += (members.isEmpty() ? "" : ",") + Store.get().account(no).actId;
            }
        }
        KMessage m = body.msgType() == 7 ? KMessage.obtainCmdMsg(type, from.actId, type == 1 ? to : members, null, type == 2 ? to : "", null, body)
                : KMessage.obtainSendMsg(type, from.actId, type == 1 ? to : members, type == 2 ? to : "", body);
        m.setAttrs("attr_personal_info_userno", from.actNo);
        m.setAttrs("attr_personal_info_md5", from.digest());
        m.setAttrs("attr_personal_info_nickname", from.nickName);
        return ImServer.send(KMessageHelper.kMessage2MsgEntity(m));
    }

    /** Calls the stand-in API as another client of {@code as} would (signed in); returns the reply. */
    public static String api(Store.Account as, String path, String data) throws IOException {
        synchronized (Store.class) {
            if (as.token == null) as.token = Store.uuid();
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://im.service.example:7443/api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("actNo", as.actNo);
        c.setRequestProperty("digest", Store.md5("KIM" + as.token));
        c.getOutputStream().write(("{\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** {@code friend} adds {@code me} (no verification): the app stores the friend and adds it on the server. */
    public static void befriend(Store.Account me, Store.Account friend) {
        send(friend, 1, String.valueOf(me.actId), CmdBodyHelper.addFriendInform(friend.actId, friend.actNo, friend.nickName, "", "", friend.digest(), ""));
        waitFor(() -> {
            synchronized (Store.class) {
                return me.friends.containsKey(friend.actNo);
            }
        });
    }

    /** Taps as a user (past the double-tap guards, which drop a second tap within 500 ms). */
    public static void click(View v) {
        ReflectionHelpers.setStaticField(AspectViewClickManager.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
        v.performClick();
        frame();
    }

    /** Runs pending frames (layouts of lists). */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The first shown view under root whose text contains s, or null. */
    public static TextView text(View root, String s) {
        if (root instanceof TextView && root.isShown() && String.valueOf(((TextView) root).getText()).contains(s)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), s);
                if (t != null) return t;
            }
        }
        return null;
    }

    public static TextView waitText(Activity a, String s) {
        return waitText(a.getWindow().getDecorView(), s);
    }

    /** The view showing s in the dialog shown last. */
    public static TextView dialogText(String s) {
        return waitText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), s);
    }

    public static TextView waitText(View root, String s) {
        TextView[] t = new TextView[1];
        waitFor(() -> {
            frame();
            return (t[0] = text(root, s)) != null;
        });
        return t[0];
    }

    /** The row of a list that holds the view v. */
    public static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Taps the row of a ListView that shows s. */
    public static void clickItem(Activity a, ListView list, String s) {
        View v = waitText(a, s);
        while (v.getParent() != list) v = (View) v.getParent();
        int p = list.getPositionForView(v);
        list.performItemClick(v, p, list.getItemIdAtPosition(p));
    }

    /** The row at a position of a list, laid out full height (lists inside a scroll view). */
    public static View rowAt(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the chat named s from the messages tab. */
    public static SessionActivity openChat(MainActivity main, String s) {
        click(main.findViewById(R.id.tab_message));
        click(row(waitText(main, s)));
        return next(main, SessionActivity.class);
    }
}
