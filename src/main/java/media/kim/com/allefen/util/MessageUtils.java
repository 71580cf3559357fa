/*
 * Writes a local chat record describing how an audio or video call ended. sendLocalMeg maps a
 * MediaMessageType code to display text and looks up the local and remote users named in
 * KimParameter. It then sends a local-only message whose attributes mark it as an audio or video
 * record, depending on KimParameter's type number. That type number is then reset to 0.
 */
package media.kim.com.allefen.util;

import com.allefen.kimsdk.kimchat.KimParameter;

import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.UserHelper;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KTextMsgBody;
import ixvivex.com.kimsdk.external.personnel.User;

/**
 * 消息工具类
 */
public class MessageUtils {

    /**
     * The three CONNECT_SUCCESS codes (3, 4 and 6) are the only ones whose text includes the call
     * duration.
     */
    public interface MediaMessageType {

        int SEND_MEDIA_WAIT_CONNECT_CANCEL = 0;

        int SEND_MEDIA_WAIT_CONNECT_TIME_OUT = 1;

        int SEND_MEDIA_WAIT_CONNECT_CANCEL_PASSIVITY = 2;

        int SEND_MEDIA_CONNECT_SUCCESS_CANCEL = 3;

        int SEND_MEDIA_CONNECT_SUCCESS_CANCEL_PASSIVITY = 4;

        int RECEIVE_MEDIA_WAIT_CANCEL = 5;

        int RECEIVE_MEDIA_CONNECT_SUCCESS_CANCEL = 6;

        int RECEIVE_MEDIA_WAIT_CONNECT_CANCEL_PASSIVITY = 7;
    }

    public static void sendLocalMeg(int type) {
        // Convenience form with a zero duration, suited to the codes whose text ignores time.
        sendLocalMeg(type, 0);
    }

    public static void sendLocalMeg(int type, long time) {
        LogUtils.e("media:sendLocalMeg", time + "....." + type + "----" + KimParameter.getInstance()
                .getLocalAccount() + "---" + KimParameter.getInstance().getRemoteAccount());

        String messageContent = "";
        // An unknown code matches no case and leaves the text empty. The duration codes format
        // time with TimeUtil.timeFormat, so 65000 ms becomes 聊天时长 01:05.
        switch (type) {
            case MessageUtils.MediaMessageType.SEND_MEDIA_WAIT_CONNECT_CANCEL:
                messageContent = "已取消";
                break;
            case MessageUtils.MediaMessageType.SEND_MEDIA_WAIT_CONNECT_TIME_OUT:
                messageContent = "对方忙";
                break;
            case MessageUtils.MediaMessageType.SEND_MEDIA_WAIT_CONNECT_CANCEL_PASSIVITY:
                messageContent = "对方已拒绝";
                break;
            case MessageUtils.MediaMessageType.SEND_MEDIA_CONNECT_SUCCESS_CANCEL:
                messageContent = "聊天时长 " + TimeUtil.timeFormat(time);
                break;
            case MessageUtils.MediaMessageType.SEND_MEDIA_CONNECT_SUCCESS_CANCEL_PASSIVITY:
                messageContent = "聊天时长 " + TimeUtil.timeFormat(time);
                break;
            case MessageUtils.MediaMessageType.RECEIVE_MEDIA_WAIT_CANCEL:
                messageContent = "已拒绝";
                break;
            case MessageUtils.MediaMessageType.RECEIVE_MEDIA_CONNECT_SUCCESS_CANCEL:
                messageContent = "聊天时长 " + TimeUtil.timeFormat(time);
                break;
            case MessageUtils.MediaMessageType.RECEIVE_MEDIA_WAIT_CONNECT_CANCEL_PASSIVITY:
                messageContent = "对方已取消";
                break;
        }

        User localUsser = UserHelper.getUserLocal(KimParameter.getInstance().getLocalAccount());
        // If either user is missing from local storage, the method returns before sending, and the
        // type number is not reset to 0.
        if (localUsser == null) {
            return;
        }
        User remoteUser = UserHelper.getUserLocal(KimParameter.getInstance().getRemoteAccount());
        if (remoteUser == null) {
            return;
        }
        KMessage kMessage = KMessage.obtainSendMsg(1, localUsser
                        .getImUserId(), String.valueOf(remoteUser.getImUserId()), "",
                new KTextMsgBody(""));
        // Type number 1 tags the message as an audio record and 2 as a video record; any other
        // value sends nothing.
        if (KimParameter.getInstance().getTypeNumber() == 1) {
            kMessage.setAttrs("attr_audio_stream", true);
            kMessage.setAttrs("attr_audio_stream_type", messageContent);
            KimClient.getInstance().sendLocalMessage(kMessage, false, null);
        } else if (KimParameter.getInstance().getTypeNumber() == 2) {
            kMessage.setAttrs("attr_video_stream", true);
            kMessage.setAttrs("attr_video_stream_type", messageContent);
            KimClient.getInstance().sendLocalMessage(kMessage, false, null);
        }
        KimParameter.getInstance().setTypeNumber(0);
    }
}
