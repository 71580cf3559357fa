/*
 * Converts between the Schedule protobuf messages of the scheduling service and raw bytes. Each
 * byte[] method fills a builder from its arguments and serializes it: a registration request, a
 * signal-address request, a reply carrying a signal ip, port and timestamp, or a caller-end
 * request. The parse methods go the other way and do not throw on bad bytes. The two typed parsers
 * log the error and return null, and CallEndReplyParse returns the reply's text form, or an empty
 * string if parsing fails.
 */
package media.kim.com.allefen.network.dispatcher;

import com.google.protobuf.InvalidProtocolBufferException;
import com.allefen.kimsdk.bean.Schedule;

import media.kim.com.allefen.util.LogUtils;

public class DispatcherBody {
    private static final String TAG = "DispatcherBody";


    /**
     * Only the user id is set; the result is the serialized registration request.
     */
    public static byte[] regUdpBody(String currentUserId) {
        Schedule.msg_schedule_regist_request.Builder builder = Schedule.msg_schedule_regist_request.newBuilder();
        builder.setUserid(currentUserId);
        Schedule.msg_schedule_regist_request request = builder.build();
        return request.toByteArray();
    }

    public static byte[] getUdpAddressBody(String currentUserId, String userId) {
        Schedule.msg_schedule_getsignal_request.Builder builder = Schedule.msg_schedule_getsignal_request.newBuilder();
        builder.setCurrentuserid(currentUserId);
        builder.setUserid(userId);
        Schedule.msg_schedule_getsignal_request request = builder.build();
        return request.toByteArray();
    }

    /**
     * Callers must check for null, which stands for bytes that are not a valid getsignal response.
     */
    public static Schedule.msg_schedule_getsignal_response getUdpAddressOfferReplyParse(byte[] body) {
        Schedule.msg_schedule_getsignal_response reply = null;
        try {
            reply = Schedule.msg_schedule_getsignal_response.parseFrom(body);
        } catch (InvalidProtocolBufferException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        return reply;
    }

    public static Schedule.msg_schedule_server getUdpAddressAnswerReplyParse(byte[] body) {
        Schedule.msg_schedule_server reply = null;
        try {
            reply = Schedule.msg_schedule_server.parseFrom(body);
        } catch (InvalidProtocolBufferException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        return reply;
    }

    /**
     * Passes the given timestamp through unchanged alongside the signal address; nothing is
     * derived here.
     */
    public static byte[] replyPullWebSocketIP(String currentuserid, String signalIp, int port, long timestamp) {
        Schedule.msg_schedule_server_response.Builder builder = Schedule.msg_schedule_server_response.newBuilder();
        builder.setTimestamp(timestamp);
        builder.setCurrentuserid(currentuserid);
        builder.setSignalip(signalIp);
        builder.setPort(port);
        Schedule.msg_schedule_server_response response = builder.build();
        return response.toByteArray();
    }

    public static byte[] offerCallEnd(String currentuserid, String userid, String ip) {
        Schedule.msg_schedule_caller_end_request.Builder builder = Schedule.msg_schedule_caller_end_request.newBuilder();
        builder.setCurrentuserid(currentuserid);
        builder.setUserid(userid);
        builder.setIp(ip);
        Schedule.msg_schedule_caller_end_request request = builder.build();
        return request.toByteArray();
    }

    /**
     * Returns the parsed message's toString rather than the message, so callers get no typed
     * fields.
     */
    public static String CallEndReplyParse(byte[] body) {
        Schedule.msg_schedule_caller_end_resonse reply = null;
        try {
            reply = Schedule.msg_schedule_caller_end_resonse.parseFrom(body);
            return reply.toString();
        } catch (InvalidProtocolBufferException e) {
            LogUtils.e(TAG, e.getMessage());
            return "";
        }
    }
}
