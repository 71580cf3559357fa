package ixvivex.com.kimsdk.SendAndRec;

import ixvivex.com.kimsdk.protocol.message.InnerMessage;

/**
 * 用于发送消息的回调
 */

public interface SendMessageCallback {

    /**
     * 在消息发送时的操作
     * 无错误则，errorCode=0
     */
    void operationComplete(long msgId, int errorCode, String errorMsg, InnerMessage secondary, long sendingTimestamp);
}
