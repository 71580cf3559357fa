package ixvivex.com.kimsdk;

import android.util.Pair;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ixvivex.com.kimsdk.external.KMessageHelper;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KMessageBody;
import ixvivex.com.kimsdk.protocol.Head;
import ixvivex.com.kimsdk.protocol.message.InnerMessage;
import ixvivex.com.kimsdk.protocol.util.KMessageCreater;
import overpass.msgmanger.msg.ImMsg;
import stubs.server.ImServer;
import stubs.server.Store;

/**
 * A second user for the tests: an IM client on its own socket that speaks the SDK's protocol to the
 * stand-in server (requests built by the SDK's KMessageCreater/KMessageHelper, frames and cipher of
 * stubs.server.ImServer): key exchange, login, fetch + confirm on push 9, send.
 */
public class ImPeer implements AutoCloseable {
    public final Store.Account me;
    /** messages delivered to this peer, in order */
    public final List<KMessage> got = new CopyOnWriteArrayList<>();
    private final Socket socket = new Socket();
    private final BlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
    private byte[] encKey, decKey;
    private long cursor;

    public ImPeer(Store.Account account) throws Exception {
        me = account;
        synchronized (Store.class) {
            if (me.token == null) me.token = Store.uuid();
        }
        socket.connect(new InetSocketAddress("127.0.0.1", ImServer.PORT), 3000);
        Thread t = new Thread(this::read, "im-peer");
        t.setDaemon(true);
        t.start();
        request(KMessageCreater.createKeyInfo("peer-" + me.actId, 1, me.actId));
        ImMsg.GetTheKeyReply k = ImMsg.GetTheKeyReply.parseFrom(request(KMessageCreater.createGetTheKey(1, 2, 3, 4, 1, 1, 1, me.actId)));
        encKey = k.getEncryptKey().toByteArray();
        decKey = k.getDecodeKey().toByteArray();
        ImMsg.LoginReply r = ImMsg.LoginReply.parseFrom(request(KMessageCreater.createLoginMsg(Store.md5("KIM" + me.token), "KIM",
                "peer-" + me.actId, 0, "", me.actNo, me.actId)));
        if (r.getErrorCode() != 0) throw new IOException("peer login " + r.getErrorCode());
        write(KMessageCreater.createGetMsg(0, me.actId));
    }

    /** Sends a message as the SDK builds it (single: to = user id; group: to = member id list and groupId); returns its msg_id. */
    public long send(int conversationType, String to, String groupId, KMessageBody body, Object... attrs) throws Exception {
        KMessage m = KMessage.obtainSendMsg(conversationType, me.actId, to, groupId, body);
        for (int i = 0; i < attrs.length; i += 2) m.setAttrs((String) attrs[i], attrs[i + 1]);
        return send(m);
    }

    /** Sends the message with this user's sender attrs; returns its msg_id. */
    public long send(KMessage m) throws Exception {
        m.setAttrs("attr_personal_info_userno", me.actNo);
        m.setAttrs("attr_personal_info_md5", me.digest());
        return ImMsg.MsgSendReply.parseFrom(request(KMessageHelper.KMessage2InnerMessage(m))).getMsgId();
    }

    public long send(long to, KMessageBody body, Object... attrs) throws Exception {
        return send(1, String.valueOf(to), "", body, attrs);
    }

    /** The last message delivered to this peer of that kind, or null. */
    public KMessage last(int kind) {
        for (int i = got.size() - 1; i >= 0; i--) if (got.get(i).msgType() == kind) return got.get(i);
        return null;
    }

    private byte[] request(InnerMessage m) throws Exception {
        write(m);
        Object[] r = replies.poll(8, TimeUnit.SECONDS);
        if (r == null || (int) r[0] != m.head().getMsg_cmd() + 1) throw new IOException("no reply to " + m.head().getMsg_cmd());
        return (byte[]) r[1];
    }

    private synchronized void write(InnerMessage m) throws IOException {
        int cmd = m.head().getMsg_cmd();
        socket.getOutputStream().write(ImServer.frame(me.actId, cmd, cmd == 89 || cmd == 91 ? null : encKey, m.body().toByteArray()));
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] h = new byte[32];
            while (true) {
                in.readFully(h);
                Head head = new Head(h);
                int cmd = head.getMsg_cmd();
                byte[] body = new byte[head.getBodyLength() & 0xffff];
                in.readFully(body);
                if (cmd != 90 && cmd != 92) body = ImServer.cipher(decKey, body, false);
                if (cmd == 9) {
                    write(KMessageCreater.createGetMsg(cursor, me.actId));
                } else if (cmd == 4) {
                    ImMsg.GetMsgReply r = ImMsg.GetMsgReply.parseFrom(body);
                    List<Pair<Long, Integer>> ids = new ArrayList<>();
                    for (ImMsg.MsgEntity e : r.getMsgListList()) {
                        got.add(KMessageHelper.msgEntity2KMessagee(e, me.actId));
                        ids.add(new Pair<>(e.getMsgId(), 1));
                        cursor = e.getMsgId();
                    }
                    if (!ids.isEmpty()) write(KMessageCreater.createConfirmMsg(ids.size(), me.actId, ids));
                    if (r.getHasMsg() == 1) write(KMessageCreater.createGetMsg(cursor, me.actId));
                } else if (cmd != 11 && cmd != 88) {
                    replies.add(new Object[]{cmd, body});
                }
            }
        } catch (Exception ignored) {
            // closed
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
