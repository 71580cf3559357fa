/*
 * Stand-in server (not the product's): the UDP media relay of calls, wire format of stubs/native/kl_media.c.
 * First byte: 1 register [1][user id] -> answer [2][int32 BE 1]; 5 unregister [5][user id];
 * 3 audio / 4 video [kind][int64 ts][int32 frame][uint16 index][uint16 count][n][sender][n][peer][payload]
 * go unchanged to the address that registered the peer id.
 */
package stubs.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaRelay implements Runnable {
    private final DatagramSocket socket;
    private final Map<String, SocketAddress> users = new ConcurrentHashMap<>();

    public MediaRelay(String host, int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(host, port));
        Thread t = new Thread(this, "call-relay");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void run() {
        byte[] buf = new byte[65536];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                handle(p.getData(), p.getLength(), p.getSocketAddress());
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handle(byte[] b, int n, SocketAddress from) throws IOException {
        if (n < 2) {
            return;
        }
        if (b[0] == 1 || b[0] == 5) {
            String id = new String(b, 1, n - 1, StandardCharsets.UTF_8);
            if (b[0] == 5) {
                users.remove(id, from);
                return;
            }
            users.put(id, from);
            socket.send(new DatagramPacket(new byte[]{2, 0, 0, 0, 1}, 5, from));
        } else if ((b[0] == 3 || b[0] == 4) && n > 18) {
            int o = 18 + (b[17] & 0xff);
            if (o >= n || o + 1 + (b[o] & 0xff) > n) {
                return;
            }
            SocketAddress to = users.get(new String(b, o + 1, b[o] & 0xff, StandardCharsets.UTF_8));
            if (to != null) {
                socket.send(new DatagramPacket(b, n, to));
            }
        }
    }

    public void close() {
        socket.close();
    }
}
