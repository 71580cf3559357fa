/*
 * Stand-in server for tests and runs (not the product's server): the IM server on 127.0.0.1:9000.
 * Frames: 32-byte header (tag 0x19, version 1, type BE, cmd BE, receiver LE, body_len BE, seconds LE,
 * reserved) + protobuf body (ImMsg). Every body except 89/91 (in) and 90/92 (out) goes through the
 * cipher of stubs/native/AndroidJNIRsa785.c, written again here in Java. Frames with a bad tag, length
 * or cipher close the connection.
 */
package stubs.server;

import com.google.protobuf.ByteString;
import com.google.protobuf.Message;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import overpass.msgmanger.msg.ImMsg;

public class ImServer {
    public static final int PORT = 9000;
    private static ServerSocket server;
    /** logged-in connections by userId (one per account) */
    private static final Map<Long, Conn> online = new ConcurrentHashMap<>();
    private static final Set<Conn> all = ConcurrentHashMap.newKeySet();

    static class Conn {
        final Socket s;
        long user, claimed;
        String device = "";
        /** {encrypt_key, decode_key} of this connection, and the pending pair of a key rotation */
        byte[][] keys, next;

        Conn(Socket s) { this.s = s; }

        synchronized void write(byte[] frame) {
            try {
                OutputStream o = s.getOutputStream();
                o.write(frame);
                o.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try { s.close(); } catch (IOException ignored) { }
            all.remove(this);
            online.remove(user, this);
        }
    }

    /** frames to write once the Store lock is released */
    private static class Out extends ArrayList<Object[]> {
        void add(Conn c, int cmd, Message m) { add(new Object[]{c, frame(c, cmd, m)}); }

        void flush() {
            for (Object[] o : this) {
                if (o[1] == null) ((Conn) o[0]).close();
                else ((Conn) o[0]).write((byte[]) o[1]);
            }
        }
    }

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), PORT));
        ServerSocket ss = server;
        daemon(() -> {
            while (!ss.isClosed()) {
                try {
                    Conn c = new Conn(ss.accept());
                    c.s.setTcpNoDelay(true);
                    all.add(c);
                    daemon(() -> serve(c));
                } catch (IOException ignored) {
                }
            }
        });
    }

    public static synchronized void stop() {
        if (server == null) return;
        try { server.close(); } catch (IOException ignored) { }
        server = null;
        for (Conn c : all) c.close();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub-im");
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Conn c) {
        try {
            DataInputStream in = new DataInputStream(c.s.getInputStream());
            byte[] h = new byte[32];
            while (true) {
                in.readFully(h);
                ByteBuffer hb = ByteBuffer.wrap(h);
                int cmd = hb.getShort(4) & 0xffff, len = hb.getShort(14) & 0xffff;
                long from = hb.order(ByteOrder.LITTLE_ENDIAN).getLong(6);
                if (h[0] != 0x19 || len > 102400 - 32) break;
                byte[] body = new byte[len];
                in.readFully(body);
                Out out = new Out();
                c.claimed = from;
                synchronized (Store.class) {
                    if (!handle(c, cmd, c.user != 0 ? c.user : from, body, out)) break;
                }
                out.flush();
            }
        } catch (Exception e) {
            // a broken frame or connection: refused
        }
        c.close();
    }

    /** Handles one frame; false refuses it (the connection closes). */
    private static boolean handle(Conn c, int cmd, long user, byte[] body, Out out) throws Exception {
        Store st = Store.get();
        if (cmd != 89 && cmd != 91) {
            body = c.keys == null ? null : cipher(c.keys[0], body, false);
            if (body == null) return false;
        }
        if (c.user == 0 && cmd != 89 && cmd != 91 && cmd != 5 && cmd != 87) return false;
        switch (cmd) {
            case 89: {
                ImMsg.KeyInformation m = ImMsg.KeyInformation.parseFrom(body);
                out.add(c, 90, ImMsg.KeyInformationReply.newBuilder().setOldRequestSeq(m.getRequestSeq()).build());
                return true;
            }
            case 91: {
                ImMsg.GetTheKey m = ImMsg.GetTheKey.parseFrom(body);
                byte[][] k = c.keys = new byte[][]{random(), random()};
                out.add(c, 92, ImMsg.GetTheKeyReply.newBuilder().setOldRequestSeq(m.getRequestSeq())
                        .setEncryptKey(ByteString.copyFrom(k[0])).setDecodeKey(ByteString.copyFrom(k[1])).build());
                return true;
            }
            case 5: {
                ImMsg.Login m = ImMsg.Login.parseFrom(body);
                Store.Account a = st.byId(m.getUserId());
                boolean ok = a != null && a.token != null && a.forbidden == null && Store.md5("KIM" + a.token).equals(m.getToken());
                ImMsg.LoginReply.Builder r = ImMsg.LoginReply.newBuilder().setOldRequestSeq(m.getRequestSeq());
                if (ok) {
                    c.user = m.getUserId();
                    c.device = m.getDeviceNum();
                    Conn old = online.put(c.user, c);
                    if (old != null && old != c) {
                        if (!old.device.equals(c.device)) out.add(old, 72, ImMsg.KickOffCmd.newBuilder().setDeviceNum(old.device).build());
                        out.add(new Object[]{old, null});
                    }
                } else r.setErrorCode(2006).setErrorMsg("token无效");
                out.add(c, 6, r.build());
                return true;
            }
            case 87:
                ImMsg.HeartBeat.parseFrom(body);
                out.add(c, 88, ImMsg.HeartBeatReply.getDefaultInstance());
                return true;
            case 3: {
                ImMsg.GetMsg m = ImMsg.GetMsg.parseFrom(body);
                TreeMap<Long, ImMsg.MsgEntity> box = st.inbox.computeIfAbsent(user, x -> new TreeMap<>());
                List<ImMsg.MsgEntity> page = new ArrayList<>(box.tailMap(m.getMaxMsgid(), false).values());
                int limit = m.getLimit() <= 0 || m.getLimit() > 5 ? 5 : m.getLimit();
                List<ImMsg.MsgEntity> list = page.subList(0, Math.min(limit, page.size()));
                out.add(c, 4, ImMsg.GetMsgReply.newBuilder().setOldRequestSeq(m.getRequestSeq()).setHasMsg(page.size() > limit ? 1 : 0)
                        .setMsgTotal(list.size()).addAllMsgList(list).build());
                return true;
            }
            case 10: {
                ImMsg.MsgConfirm m = ImMsg.MsgConfirm.parseFrom(body);
                TreeMap<Long, ImMsg.MsgEntity> box = st.inbox.get(user);
                for (ImMsg.MsgInfo i : m.getMsgTargetList()) if (box != null) box.remove(i.getMsgId());
                out.add(c, 11, ImMsg.MsgConfirmReply.newBuilder().setOldRequestSeq(m.getRequestSeq()).build());
                return true;
            }
            case 1: {
                ImMsg.MsgEntity m = ImMsg.MsgEntity.parseFrom(body);
                long now = System.currentTimeMillis(), id = deliver(m.toBuilder().setSenderUserId(user).build(), out);
                out.add(c, 2, ImMsg.MsgSendReply.newBuilder().setOldRequestSeq(m.getRequestSeq()).setMsgId(id)
                        .setServiceRecvTime(now).build());
                return true;
            }
            case 81: {
                ImMsg.BatchSendMsg m = ImMsg.BatchSendMsg.parseFrom(body);
                ImMsg.BatchSendMsgReply.Builder r = ImMsg.BatchSendMsgReply.newBuilder().setOldRequestSeq(m.getRequestSeq())
                        .setServiceRecvTime(System.currentTimeMillis());
                for (ImMsg.TarInfo t : m.getTargetList()) {
                    ImMsg.MsgEntity.Builder e = m.getMsg().toBuilder().setSenderUserId(user).setMsgType(m.getSendType());
                    if (m.getSendType() == 2) {
                        e.setGroupId(t.getTarId()).setGroupUserList(t.getGroupUserList());
                    } else {
                        long to = t.getTarId().matches("\\d+") ? Long.parseLong(t.getTarId()) : 0;
                        if (st.byId(to) == null) {
                            r.addFailUser(to);
                            continue;
                        }
                        e.setReceiverUserId(to);
                    }
                    deliver(e.build(), out);
                }
                out.add(c, 82, r.build());
                return true;
            }
            case 55: {
                ImMsg.GetHisMessage m = ImMsg.GetHisMessage.parseFrom(body);
                List<ImMsg.MsgEntity> found = new ArrayList<>();
                for (int i = st.history.size() - 1; i >= 0 && found.size() < (m.getLimit() > 0 ? m.getLimit() : 20); i--) {
                    ImMsg.MsgEntity e = st.history.get(i);
                    boolean chat = m.getType() == 2 ? e.getMsgType() == 2 && e.getGroupId().equals(m.getGroupId())
                            : e.getMsgType() == 1 && (e.getSenderUserId() == user && e.getReceiverUserId() == m.getChatid()
                            || e.getSenderUserId() == m.getChatid() && e.getReceiverUserId() == user);
                    if (chat && e.getMsgKind() != 7 && (m.getMinMsgid() <= 0 || e.getMsgId() < m.getMinMsgid())) found.add(e);
                }
                Collections.reverse(found);
                out.add(c, 56, ImMsg.GetHisMessageReply.newBuilder().setOldRequestSeq(m.getRequestSeq()).addAllMsgList(found).build());
                return true;
            }
            case 96: {
                ImMsg.GetTheKey m = ImMsg.GetTheKey.parseFrom(body);
                byte[][] k = c.next = new byte[][]{random(), random()};
                out.add(c, 97, ImMsg.GetNewKeyReply.newBuilder().setOldRequestSeq(m.getRequestSeq())
                        .setEncryptKey(ByteString.copyFrom(k[0])).setDecodeKey(ByteString.copyFrom(k[1])).build());
                return true;
            }
            case 93: {
                ImMsg.NewKeyConfirm m = ImMsg.NewKeyConfirm.parseFrom(body);
                out.add(c, 94, ImMsg.NewKeyConfirmReply.newBuilder().setOldRequestSeq(m.getRequestSeq()).build());
                if (c.next != null) c.keys = c.next;
                c.next = null;
                return true;
            }
            case 7: {
                ImMsg.LogOut m = ImMsg.LogOut.parseFrom(body);
                out.add(c, 8, ImMsg.LogOutReply.newBuilder().setOldRequestSeq(m.getRequestSeq()).build());
                online.remove(user, c);
                c.user = 0;
                return true;
            }
            default:
                return true;
        }
    }

    /**
     * Stores a message for every receiver (single: receiver_user_id; group: the members of the stored group
     * and the ids of group_user_list; never the sender) with one new ascending msg_id, pushes 9 to those
     * online, and returns the id. Other stand-ins may call it (with the Store lock held) to send as a user.
     */
    public static long deliver(ImMsg.MsgEntity m, List<Object[]> outFrames) {
        Store st = Store.get();
        long id = st.nextMsgId++;
        ImMsg.MsgEntity e = m.toBuilder().setMsgId(id).setRecvTime(System.currentTimeMillis()).build();
        Set<Long> to = new LinkedHashSet<>();
        if (e.getMsgType() == 2) {
            Store.Group g = st.groups.get(e.getGroupId());
            if (g != null) {
                for (String no : g.members.keySet()) if (st.account(no) != null) to.add(st.account(no).actId);
            }
            // the sender's list too: a kicked member still gets the notice of the kick
            for (String s : e.getGroupUserList().split(",")) if (s.trim().matches("\\d+")) to.add(Long.parseLong(s.trim()));
        } else to.add(e.getReceiverUserId());
        to.remove(e.getSenderUserId());
        if (e.getMsgKind() == 0 || e.getMsgKind() == 9) return id;
        st.history.add(e);
        for (long u : to) {
            st.inbox.computeIfAbsent(u, x -> new TreeMap<>()).put(id, e);
            Conn c = online.get(u);
            if (c != null) outFrames.add(new Object[]{c, frame(c, 9, ImMsg.NewMsgCmd.getDefaultInstance())});
        }
        return id;
    }

    /** deliver() from outside a handler: takes the lock and writes the pushes. */
    public static long send(ImMsg.MsgEntity m) {
        Out out = new Out();
        long id;
        synchronized (Store.class) {
            id = deliver(m, out);
        }
        out.flush();
        return id;
    }

    /** Starts a key rotation (push 95) for a logged-in user; false when the user is offline. */
    public static boolean rotateKeys(long userId) {
        Conn c = online.get(userId);
        if (c == null) return false;
        byte[] f;
        synchronized (Store.class) {
            f = frame(c, 95, ImMsg.NewKeyCmd.getDefaultInstance());
        }
        c.write(f);
        return true;
    }

    public static boolean isOnline(long userId) { return online.containsKey(userId); }

    /** Writes a frame with the body as given (no cipher) to a logged-in user (tests of the client's refusals); null body: closes the link. */
    public static boolean push(long userId, int cmd, byte[] body) {
        Conn c = online.get(userId);
        if (c != null && body == null) c.close();
        else if (c != null) c.write(frame(userId, cmd, null, body));
        return c != null;
    }

    /** A frame to the connection's user; bodies other than 90/92 are encrypted with its decode_key. */
    static byte[] frame(Conn c, int cmd, Message m) {
        return frame(c.user != 0 ? c.user : c.claimed, cmd, cmd != 90 && cmd != 92 ? c.keys[1] : null, m.toByteArray());
    }

    /** A frame (header + body); the body is encrypted with the key unless it is null. Test peers use it too. */
    public static byte[] frame(long user, int cmd, byte[] key, byte[] body) {
        if (key != null) body = cipher(key, body, true);
        ByteBuffer b = ByteBuffer.allocate(32 + body.length);
        b.put((byte) 0x19).put((byte) 1).putShort((short) 1).putShort((short) cmd);
        b.order(ByteOrder.LITTLE_ENDIAN).putLong(user);
        b.order(ByteOrder.BIG_ENDIAN).putShort((short) body.length);
        b.order(ByteOrder.LITTLE_ENDIAN).putLong(System.currentTimeMillis() / 1000).putLong(0);
        return b.put(body).array();
    }

    /**
     * The body cipher of the native stand-in: 4-byte big-endian plain length, then each byte XORed with
     * key[i % n] ^ (i * 131 + 7). Decrypting input whose length prefix does not fit gives null.
     */
    public static byte[] cipher(byte[] key, byte[] in, boolean enc) {
        int n = in.length, hl = enc ? 0 : 4, on = enc ? n + 4 : n - 4, d = enc ? 4 : 0;
        if (!enc && (n < 4 || ByteBuffer.wrap(in).getInt() != on)) return null;
        byte[] out = new byte[on];
        if (enc) ByteBuffer.wrap(out).putInt(n);
        for (int i = 0; i < on - d; i++) out[d + i] = (byte) (in[hl + i] ^ (key.length > 0 ? key[i % key.length] : 0) ^ (i * 131 + 7));
        return out;
    }

    private static byte[] random() {
        byte[] k = new byte[16];
        Store.RND.nextBytes(k);
        return k;
    }
}
