package ixvivex.com.kimsdk;

import android.app.Activity;
import android.util.Pair;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kimui.ChatTestBase;
import com.ixvivex.kimui.ui.activity.SessionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ixvivex.com.kimsdk.apply.Main2Activity;
import ixvivex.com.kimsdk.external.KMessageHelper;
import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.assistant.CloseDbFutureListener;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBack;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KTextMsgBody;
import ixvivex.com.kimsdk.manager.KimInnerClient;
import ixvivex.com.kimsdk.storage.DbCloseHelper;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.utils.ImStoreParamUtils;
import stubs.server.ImServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The IM SDK under the app (M1, M10, M11): connect and log in, key rotation, pending and history on demand, frame rules. */
public class ImJobsTest extends ChatTestBase {
    /**
     * M1: the login screen's IM login exchanges keys and logs in, also on a link left open without a log-in (as a refused log-in
     * leaves it); when the server drops the link the SDK reconnects and logs in again.
     */
    @Test
    public void m1_connectLoginReconnect() throws Exception {
        users();
        KimInnerClient.getmInstance().openConnect(null);
        until(() -> KimInnerClient.getmInstance().getConnectState() == 0);
        main = login(alice, "secret123");
        assertTrue(ImServer.isOnline(alice.actId));
        assertTrue(ImStoreParamUtils.getEncryptKey().length > 0);
        assertTrue(ImServer.push(alice.actId, 0, null));
        assertFalse(ImServer.isOnline(alice.actId));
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

    /** A received message without its sender's number and digest, or from a friend Alice blocked, is confirmed but not stored. */
    @Test
    public void messageWithoutSenderOrFromBlockedFriendDropped() throws Exception {
        users();
        Store.Account carol = account("13800000003", "secret123", "Carol");
        befriend(alice, carol);
        synchronized (Store.class) {
            alice.friends.get(carol.actNo).isBlacklist = true;
        }
        main = login(alice, "secret123");
        ImServer.send(KMessageHelper.kMessage2MsgEntity(KMessage.obtainSendMsg(1, bob.actId, String.valueOf(alice.actId), "", new KTextMsgBody("who am i"))));
        new ImPeer(carol).send(alice.actId, new KTextMsgBody("spam"));
        peer.send(alice.actId, new KTextMsgBody("hello"));
        until(() -> storedTexts().contains("hello"));
        assertEquals("hello;", storedTexts());
        assertTrue(DbManager.getInstance().getMsgTbManager().searchMsgByConversationId(String.valueOf(carol.actId), 5).isEmpty());
        synchronized (Store.class) {
            assertTrue(Store.get().inbox.get(alice.actId).isEmpty());
        }
    }

    /** M4: a mass message sent again goes out to its receivers once more, and the caller hears how it went. */
    @Test
    public void m4_massMessageResent() throws Exception {
        users();
        main = login(alice, "secret123");
        KMessage mass = KMessage.obtainSendBatchMsg(3, alice.actId,
                Collections.singletonList(new Pair<>(String.valueOf(bob.actId), "")), new KTextMsgBody("to all"));
        List<String> told = new CopyOnWriteArrayList<>();
        MessageStatusCallBack callBack = new MessageStatusCallBack() {
            public void onAttach(KMessage m) { }
            public void onSuccess(KMessage m) { told.add("sent"); }
            public void onFailed(KMessage m, int code, String info) { told.add("failed " + code); }
        };
        KimClient.getInstance().sendBatchMessage(mass, alice.actNo, alice.digest(), callBack);
        until(() -> told.size() == 1);
        KimClient.getInstance().reSendMessage(mass, alice.actNo, alice.digest(), callBack);
        until(() -> told.size() == 2);
        assertEquals(Arrays.asList("sent", "sent"), told);
        until(() -> peer.got.size() == 2);
    }

    /** A database close listener taken back is not run by the next close. */
    @Test
    public void removedCloseListenerNotRun() {
        boolean[] ran = new boolean[1];
        CloseDbFutureListener listener = () -> ran[0] = true;
        DbCloseHelper.instance().addDbCloseListener(3, listener);
        DbCloseHelper.instance().removeDbCloseListener(3, listener);
        DbCloseHelper.instance().closeDb(3);
        assertFalse(ran[0]);
    }
}
