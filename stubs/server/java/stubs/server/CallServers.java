/*
 * Stand-in servers for tests and runs (not the product's servers): the call SDK's servers on loopback.
 * Dispatcher (UDP, the port KlApplication.initImMedia / BuildConfig name), the WebSocket signalling
 * room with its HTTP /room/item on one port, and the UDP media relay. The room and relay ports are
 * ours: the code takes them from the dispatcher's and /room/item's answers. The STUN host needs no
 * server: the native P2P stand-in only looks up its own address towards it.
 */
package stubs.server;

public class CallServers {
    public static final String HOST = "127.0.0.1";
    public static final int DISPATCHER_PORT = 9003;
    public static final int SIGNAL_PORT = 9004;
    public static final int RELAY_PORT = 9005;
    public static final int STUN_PORT = 3478;

    private static Dispatcher dispatcher;
    private static SignalRoom room;
    private static MediaRelay relay;

    public static synchronized void start() throws Exception {
        if (dispatcher != null) {
            return;
        }
        relay = new MediaRelay(HOST, RELAY_PORT);
        room = new SignalRoom(HOST, SIGNAL_PORT, RELAY_PORT, STUN_PORT);
        dispatcher = new Dispatcher(HOST, DISPATCHER_PORT, SIGNAL_PORT);
    }

    public static synchronized void stop() {
        if (dispatcher != null) {
            dispatcher.close();
            room.close();
            relay.close();
            dispatcher = null;
        }
    }
}
