/*
 * Joins a header and a body into one outgoing packet, and cuts the body back out of a received
 * packet at offset 16.
 */
package media.kim.com.allefen.network.dispatcher;

public class DispatcherMessage {

    public static final String TAG = "DispatcherMessage";

    private DispatcherMessage() {
        throw new IllegalStateException("Utility class");
    }

    public static byte[] getSendMsg(byte[] head, byte[] body) {
        byte[] buf = new byte[head.length + body.length];
        System.arraycopy(head, 0, buf, 0, head.length);
        System.arraycopy(body, 0, buf, head.length, body.length);

        return buf;
    }

    public static byte[] getUdpBody(byte[] msg, int length) {
        // Null input, a negative length, or a body running past the end gives an empty array; e.g.
        // a 20-byte packet allows a length of 0 to 4.
        if (msg == null || length < 0 || msg.length < 16 || length > msg.length - 16) {
            return new byte[0];
        }
        byte[] buf = new byte[length];
        System.arraycopy(msg, 16, buf, 0, buf.length);
        return buf;
    }

}
