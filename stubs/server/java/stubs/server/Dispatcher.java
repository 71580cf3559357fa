/*
 * Stand-in server (not the product's): the call dispatcher ("schedule"), UDP. A packet is a 16-byte
 * header (int32 BE type, int32 BE body length, 8 zero bytes) and a Schedule protobuf body.
 * 0 register/heartbeat -> 1; 2 cancel -> 3; 4 room lookup -> 5 to the caller and push 12 to the callee
 * (resent every 2 s, at most 3 times, until its 13 comes back); 10 caller's end -> 11.
 */
package stubs.server;

import com.allefen.kimsdk.bean.Schedule;
import com.google.protobuf.MessageLite;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Dispatcher implements Runnable {
    private final DatagramSocket socket;
    private final String signalIp;
    private final int signalPort;
    /** user id -> the address its register/heartbeat came from */
    private final Map<String, SocketAddress> users = new ConcurrentHashMap<>();
    /** room id (caller_timestamp) -> push to the callee not yet answered by 13 */
    private final Map<String, Push> pushes = new ConcurrentHashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "call-dispatcher-push");
        t.setDaemon(true);
        return t;
    });
    private long lastTimestamp;

    private static class Push {
        final String caller, callee;
        final Schedule.msg_schedule_server body;
        int sent;

        Push(String caller, String callee, Schedule.msg_schedule_server body) {
            this.caller = caller;
            this.callee = callee;
            this.body = body;
        }
    }

    public Dispatcher(String host, int port, int signalPort) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(host, port));
        this.signalIp = host;
        this.signalPort = signalPort;
        Thread t = new Thread(this, "call-dispatcher");
        t.setDaemon(true);
        t.start();
        timer.scheduleWithFixedDelay(this::repush, 2, 2, TimeUnit.SECONDS);
    }

    @Override
    public void run() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                ByteBuffer b = ByteBuffer.wrap(p.getData(), 0, p.getLength());
                if (p.getLength() >= 16) {
                    int type = b.getInt(), len = b.getInt();
                    if (len >= 0 && len <= p.getLength() - 16) {
                        handle(type, Arrays.copyOfRange(p.getData(), 16, 16 + len), p.getSocketAddress());
                    }
                }
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handle(int type, byte[] body, SocketAddress from) throws IOException {
        switch (type) {
            case 0:
            case 2: {
                String id = Schedule.msg_schedule_regist_request.parseFrom(body).getUserid();
                if (type == 0) {
                    users.put(id, from);
                } else {
                    users.remove(id);
                }
                send(from, type + 1, Schedule.msg_schedule_regist_response.newBuilder().setRet(1).build());
                break;
            }
            case 4: {
                Schedule.msg_schedule_getsignal_request req = Schedule.msg_schedule_getsignal_request.parseFrom(body);
                long ts = nextTimestamp();
                send(from, 5, Schedule.msg_schedule_getsignal_response.newBuilder()
                        .setSignalip(signalIp).setPort(signalPort).setTimestamp(ts).build());
                Push push = new Push(req.getCurrentuserid(), req.getUserid(), Schedule.msg_schedule_server.newBuilder()
                        .setSignalip(signalIp).setPort(signalPort).setTimestamp(ts)
                        .setCurrentuserid(req.getCurrentuserid()).build());
                pushes.put(req.getCurrentuserid() + "_" + ts, push);
                repush(push);
                break;
            }
            case 13: {
                Schedule.msg_schedule_server_response res = Schedule.msg_schedule_server_response.parseFrom(body);
                pushes.remove(res.getCurrentuserid() + "_" + res.getTimestamp());
                break;
            }
            case 10: {
                Schedule.msg_schedule_caller_end_request req = Schedule.msg_schedule_caller_end_request.parseFrom(body);
                pushes.values().removeIf(p -> p.caller.equals(req.getCurrentuserid()) && p.callee.equals(req.getUserid()));
                send(from, 11, Schedule.msg_schedule_caller_end_resonse.getDefaultInstance());
                break;
            }
            default:
                break;
        }
    }

    private synchronized long nextTimestamp() {
        lastTimestamp = Math.max(lastTimestamp + 1, System.currentTimeMillis());
        return lastTimestamp;
    }

    private void repush() {
        for (Map.Entry<String, Push> e : pushes.entrySet()) {
            if (e.getValue().sent > 3) {
                pushes.remove(e.getKey());
            } else {
                repush(e.getValue());
            }
        }
    }

    private void repush(Push push) {
        push.sent++;
        SocketAddress to = users.get(push.callee);
        if (to != null) {
            try {
                send(to, 12, push.body);
            } catch (IOException ignored) {
                // tried again by the timer
            }
        }
    }

    private void send(SocketAddress to, int type, MessageLite body) throws IOException {
        byte[] b = body.toByteArray();
        ByteBuffer out = ByteBuffer.allocate(16 + b.length).putInt(type).putInt(b.length).putLong(0).put(b);
        socket.send(new DatagramPacket(out.array(), out.capacity(), to));
    }

    public void close() {
        timer.shutdownNow();
        socket.close();
    }
}
