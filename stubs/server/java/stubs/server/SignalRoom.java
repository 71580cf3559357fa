/*
 * Stand-in server (not the product's): the calls' WebSocket signalling room and its HTTP /room/item,
 * one port. ws://host:port/chat?userid=<id>&&roomid=<caller>_<ts> joins a room; every join or leave
 * sends the roster {type:18,onlinenum,onlineids} to the members, a leave also {type:17,roomid}.
 * Text frames: 0 -> {type:1,status:0} back; 2/5/6/9/10/12/15/31/33/41/43 go to the other members with
 * the type the code reads (4/3/8/7/11/13/16/32/34/42/44); an accepting answer (5/9, status 0) also
 * gets {type:14} (start talking). POST /room/item (form userid) hands out the media relay.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;

public class SignalRoom {
    /** type a member sends -> type the other member gets */
    private static final Map<Integer, Integer> RELAY = new HashMap<>();

    static {
        int[] pairs = {2, 4, 5, 3, 6, 8, 9, 7, 10, 11, 12, 13, 15, 16, 31, 32, 33, 34, 41, 42, 43, 44};
        for (int i = 0; i < pairs.length; i += 2) {
            RELAY.put(pairs[i], pairs[i + 1]);
        }
    }

    private final String host;
    private final int relayPort, stunPort;
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private final Channel server;
    /** room id -> user id -> member; guarded by itself */
    private final Map<String, Map<String, Member>> rooms = new HashMap<>();
    private final Map<String, Integer> numbers = new HashMap<>();
    private int nextNumber = 1;

    public SignalRoom(String host, int port, int relayPort, int stunPort) throws InterruptedException {
        this.host = host;
        this.relayPort = relayPort;
        this.stunPort = stunPort;
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(1 << 16), new Member());
                    }
                }).bind(host, port).sync().channel();
    }

    public void close() {
        server.close().syncUninterruptibly();
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
    }

    private class Member extends SimpleChannelInboundHandler<Object> {
        Channel channel;
        String userid, roomid;
        WebSocketServerHandshaker handshaker;

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
            channel = ctx.channel();
            if (msg instanceof FullHttpRequest) {
                http((FullHttpRequest) msg);
            } else if (msg instanceof TextWebSocketFrame) {
                onText(((TextWebSocketFrame) msg).text());
            } else if (msg instanceof PingWebSocketFrame) {
                channel.writeAndFlush(new PongWebSocketFrame(((PingWebSocketFrame) msg).content().retain()));
            } else if (msg instanceof CloseWebSocketFrame) {
                handshaker.close(channel, ((CloseWebSocketFrame) msg).retain());
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            leave(this);
        }

        private void http(FullHttpRequest req) {
            QueryStringDecoder q = new QueryStringDecoder(req.uri());
            if (q.path().equals("/chat") && req.headers().containsValue(HttpHeaderNames.UPGRADE, "websocket", true)) {
                userid = param(q, "userid");
                roomid = param(q, "roomid");
                handshaker = userid.isEmpty() || roomid.isEmpty() ? null
                        : new WebSocketServerHandshakerFactory("ws://" + host + "/chat", null, false).newHandshaker(req);
                if (handshaker == null) {
                    reply(HttpResponseStatus.BAD_REQUEST, "");
                } else {
                    handshaker.handshake(channel, req).addListener(f -> {
                        if (f.isSuccess()) {
                            join(this);
                        }
                    });
                }
            } else if (q.path().equals("/room/item")) {
                String user = param(new QueryStringDecoder(req.content().toString(StandardCharsets.UTF_8), false), "userid");
                reply(HttpResponseStatus.OK, roomItem(user).toString());
            } else {
                reply(HttpResponseStatus.NOT_FOUND, "");
            }
        }

        private void reply(HttpResponseStatus status, String body) {
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
                    Unpooled.copiedBuffer(body, StandardCharsets.UTF_8));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json;charset=UTF-8")
                    .set(HttpHeaderNames.CONTENT_LENGTH, res.content().readableBytes())
                    .set(HttpHeaderNames.CONNECTION, "close");
            channel.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
        }

        private void onText(String text) {
            JsonObject o = new JsonParser().parse(text).getAsJsonObject();
            int type = o.has("type") ? o.get("type").getAsInt() : -1;
            if (type == 0) {
                JsonObject r = new JsonObject();
                r.addProperty("type", 1);
                r.addProperty("status", 0);
                send(r);
            } else if (RELAY.containsKey(type)) {
                o.addProperty("type", RELAY.get(type));
                toOthers(this, o);
                if ((type == 5 || type == 9) && o.has("status") && o.get("status").getAsInt() == 0) {
                    JsonObject r = new JsonObject();
                    r.addProperty("type", 14);
                    send(r);
                }
            }
        }

        void send(JsonObject o) {
            channel.writeAndFlush(new TextWebSocketFrame(o.toString()));
        }
    }

    private static String param(QueryStringDecoder q, String name) {
        List<String> v = q.parameters().get(name);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    private JsonObject roomItem(String userid) {
        int number = 0;
        synchronized (rooms) {
            for (Map.Entry<String, Map<String, Member>> e : rooms.entrySet()) {
                if (e.getValue().containsKey(userid)) {
                    number = numbers.get(e.getKey());
                }
            }
        }
        JsonObject stun = new JsonObject();
        stun.addProperty("index", 0);
        stun.addProperty("ip", host);
        stun.addProperty("port", stunPort);
        JsonArray stunlist = new JsonArray();
        stunlist.add(stun);
        JsonObject data = new JsonObject();
        data.addProperty("ip", host);
        data.addProperty("port", relayPort);
        data.addProperty("number", number);
        data.add("stunlist", stunlist);
        JsonObject r = new JsonObject();
        r.addProperty("code", 200);
        r.add("data", data);
        return r;
    }

    private void join(Member m) {
        synchronized (rooms) {
            Map<String, Member> room = rooms.get(m.roomid);
            if (room == null) {
                rooms.put(m.roomid, room = new LinkedHashMap<>());
                numbers.put(m.roomid, nextNumber++);
            }
            Member old = room.put(m.userid, m);
            if (old != null && old != m) {
                old.channel.close();
            }
            roster(room);
        }
    }

    private void leave(Member m) {
        synchronized (rooms) {
            Map<String, Member> room = m.roomid == null ? null : rooms.get(m.roomid);
            if (room == null || !room.remove(m.userid, m)) {
                return;
            }
            if (room.isEmpty()) {
                rooms.remove(m.roomid);
                numbers.remove(m.roomid);
                return;
            }
            JsonObject out = new JsonObject();
            out.addProperty("type", 17);
            out.addProperty("roomid", m.roomid);
            toOthers(m, out);
            roster(room);
        }
    }

    private void roster(Map<String, Member> room) {
        JsonObject o = new JsonObject();
        JsonArray ids = new JsonArray();
        for (String id : room.keySet()) {
            ids.add(id);
        }
        o.addProperty("type", 18);
        o.addProperty("onlinenum", room.size());
        o.add("onlineids", ids);
        for (Member each : room.values()) {
            each.send(o);
        }
    }

    private void toOthers(Member from, JsonObject o) {
        synchronized (rooms) {
            Map<String, Member> room = rooms.get(from.roomid);
            if (room == null) {
                return;
            }
            for (Member each : room.values()) {
                if (each != from) {
                    each.send(o);
                }
            }
        }
    }
}
