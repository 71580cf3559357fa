/*
 * Contract for the message features: sending an InnerMessage with an optional priority and flag
 * plus a result callback, registering listeners for received messages, auth failure and kick-off,
 * and dropping a pending request by its sequence.
 */
package ixvivex.com.kimsdk.SendAndRec;

import ixvivex.com.kimsdk.external.assistant.AuthFailListener;
import ixvivex.com.kimsdk.external.assistant.KickOffListener;
import ixvivex.com.kimsdk.protocol.message.InnerMessage;

/**
 * 设计一些跟消息相关的功能接口
 */

public interface MessageInteraction {

    void sendMessage(int priority, boolean isSimple, InnerMessage innerMessage, SendMessageCallback sendMessageCallback);

    void sendMessage(InnerMessage innerMessage, SendMessageCallback sendMessageCallback);

    void setRecMessageListener(ReceiveMessageListener listener);

    void setAuthFailListener(AuthFailListener authFailListener);

    void setKickOffListener(KickOffListener kickOffListener);

    void removeByRequestSeq(long seq);

    void putBlockingMapData(InnerMessage message);

}
