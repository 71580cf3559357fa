package com.allefen.kimsdk;

import com.allefen.kimsdk.bean.Schedule;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.CallServers;

/**
 * The other user of a call, played by the test: registered at the dispatcher (answers its pushes by
 * joining the room), talks JSON in the WebSocket room and sends / counts frames through the relay.
 */
public class CallPeer implements AutoCloseable {
    public final String id;
    /** every signalling message received */
    public final List<JsonObject> got = new CopyOnWriteArrayList<>();
    public final AtomicInteger audioIn = new AtomicInteger(), videoIn = new AtomicInteger();
    private final DatagramSocket dispatcher = new DatagramSocket(), relay = new DatagramSocket();
    private volatile WebSocketClient ws;
    private volatile String roomid, peerId;
    private volatile long lookupTs;
    private int number, frameNo;

    public CallPeer(String id) throws Exception {
        this.id = id;
        dispatcher.connect(new InetSocketAddress(CallServers.HOST, CallServers.DISPATCHER_PORT));
        relay.connect(new InetSocketAddress(CallServers.HOST, CallServers.RELAY_PORT));
        daemon(this::readDispatcher);
        daemon(this::readRelay);
        toDispatcher(0, Schedule.msg_schedule_regist_request.newBuilder().setUserid(id).build().toByteArray());
    }

    /** The last message of a type (null if none yet). */
    public JsonObject last(int type) {
        JsonObject r = null;
        for (JsonObject o : got) {
            if (o.get("type").getAsInt() == type) r = o;
        }
        return r;
    }

    /** Asks the dispatcher for a new room with the app's user and joins it (the dispatcher pushes the callee in). */
    public void lookup(String callee) throws Exception {
        peerId = callee;
        lookupTs = 0;
        got.clear(); // a new room: the last one's messages go
        toDispatcher(4, Schedule.msg_schedule_getsignal_request.newBuilder().setCurrentuserid(id).setUserid(callee)
                .build().toByteArray());
        for (int i = 0; i < 250 && lookupTs == 0; i++) Thread.sleep(20);
        join(id + "_" + lookupTs);
    }

    /** Both users are in the room (roster 18). */
    public boolean together() {
        JsonObject r = last(18);
        return r != null && r.get("onlinenum").getAsInt() == 2;
    }

    /** The invite once both are in the room: relay from /room/item, then WS 2 (audio) or 6 (video). */
    public void invite(boolean video) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + CallServers.HOST + ":" + CallServers.SIGNAL_PORT
                + "/room/item").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("userid=" + id).getBytes(StandardCharsets.UTF_8));
        }
        JsonObject data = new JsonParser().parse(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next())
                .getAsJsonObject().getAsJsonObject("data");
        number = data.get("number").getAsInt();
        registerRelay();
        JsonObject o = msg(video ? 6 : 2, peerId);
        o.addProperty("udpSrvIP", data.get("ip").getAsString());
        o.addProperty("udpSrvPort", data.get("port").getAsInt());
        send(o);
    }

    /** Answers the app's invite (WS 4 / 8): accept (status 0, after registering at the relay) or reject (1). */
    public void answer(boolean video, boolean accept) throws Exception {
        JsonObject invite = last(video ? 8 : 4);
        number = invite.get("number").getAsInt();
        if (accept) registerRelay();
        JsonObject o = msg(video ? 9 : 5, peerId);
        o.addProperty("status", accept ? 0 : 1);
        send(o);
    }

    /** Hang-up (12) or cancel (10) of a call of the given media type (0 audio, 1 video). */
    public void end(int type, int mediatype) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("currentuserid", id);
        o.addProperty("userid", peerId);
        o.addProperty("mediatype", mediatype);
        send(o);
    }

    /** Sends a frame through the relay: audio = 160 mu-law bytes (20 ms), video = a 32x24 I420 picture (one fragment). */
    public void frame(boolean video, byte[] payload) throws Exception {
        byte[] s = id.getBytes(StandardCharsets.UTF_8), p = peerId.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(19 + s.length + p.length + payload.length);
        b.put((byte) (video ? 4 : 3)).putLong(System.currentTimeMillis()).putInt(++frameNo).putShort((short) 0)
                .putShort((short) 1).put((byte) s.length).put(s).put((byte) p.length).put(p).put(payload);
        relay.send(new DatagramPacket(b.array(), b.capacity()));
    }

    public void send(JsonObject o) {
        ws.send(o.toString());
    }

    private JsonObject msg(int type, String to) {
        JsonObject o = new JsonObject(), audio = new JsonObject(), vi = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("currentuserid", id);
        o.addProperty("userid", to);
        o.addProperty("roomid", roomid);
        o.addProperty("number", number);
        audio.addProperty("sample", 8000);
        audio.addProperty("channels", 1);
        audio.addProperty("bitdeep", 16);
        o.add("audioinfo", audio);
        vi.addProperty("sample", 15);
        vi.addProperty("width", 32);
        vi.addProperty("height", 24);
        o.add("videoinfo", vi);
        return o;
    }

    private void registerRelay() throws Exception {
        byte[] s = id.getBytes(StandardCharsets.UTF_8), b = new byte[s.length + 1];
        b[0] = 1;
        System.arraycopy(s, 0, b, 1, s.length);
        relay.send(new DatagramPacket(b, b.length));
    }

    private void join(String room) throws Exception {
        roomid = room;
        ws = new WebSocketClient(new URI("ws://" + CallServers.HOST + ":" + CallServers.SIGNAL_PORT + "/chat?userid="
                + id + "&&roomid=" + room)) {
            public void onOpen(ServerHandshake h) {
            }

            public void onMessage(String m) {
                if (ws != this) return; // an earlier room of Bob's: he talks in the newest one
                JsonObject o = new JsonParser().parse(m).getAsJsonObject();
                if (o.has("currentuserid")) peerId = o.get("currentuserid").getAsString();
                got.add(o);
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception e) {
            }
        };
        ws.connectBlocking();
    }

    private void readDispatcher() throws Exception {
        byte[] buf = new byte[2048];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            dispatcher.receive(p);
            ByteBuffer b = ByteBuffer.wrap(buf, 0, p.getLength());
            int type = b.getInt(), len = b.getInt();
            byte[] body = new byte[len];
            System.arraycopy(buf, 16, body, 0, len);
            if (type == 5) {
                lookupTs = Schedule.msg_schedule_getsignal_response.parseFrom(body).getTimestamp();
            } else if (type == 12) {
                Schedule.msg_schedule_server push = Schedule.msg_schedule_server.parseFrom(body);
                toDispatcher(13, Schedule.msg_schedule_server_response.newBuilder().setTimestamp(push.getTimestamp())
                        .setCurrentuserid(push.getCurrentuserid()).build().toByteArray());
                String room = push.getCurrentuserid() + "_" + push.getTimestamp();
                if (!room.equals(roomid)) {
                    peerId = push.getCurrentuserid();
                    join(room);
                }
            }
        }
    }

    private void readRelay() throws Exception {
        byte[] buf = new byte[65536];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            relay.receive(p);
            if (buf[0] == 3) audioIn.incrementAndGet();
            if (buf[0] == 4) videoIn.incrementAndGet();
        }
    }

    private void toDispatcher(int type, byte[] body) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(16 + body.length).putInt(type).putInt(body.length).putLong(0).put(body);
        dispatcher.send(new DatagramPacket(b.array(), b.capacity()));
    }

    private static void daemon(Callable r) {
        Thread t = new Thread(() -> {
            try {
                r.call();
            } catch (Exception ignored) {
                // socket closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private interface Callable {
        void call() throws Exception;
    }

    @Override
    public void close() {
        dispatcher.close();
        relay.close();
        if (ws != null) ws.close();
    }
}
