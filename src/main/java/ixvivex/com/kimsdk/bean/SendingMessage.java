/*
 * Keeps one message being sent together with its callback, a priority and a sending timestamp, all
 * readable and replaceable through getters and setters.
 */
package ixvivex.com.kimsdk.bean;

import ixvivex.com.kimsdk.SendAndRec.SendMessageCallback;
import ixvivex.com.kimsdk.protocol.message.InnerMessage;

/**
 * 正在发送的消息：包含InnerMessage及其SendMessageCallback
 */

public class SendingMessage {
    /**
     * Neither constructor sets this, so it reads 0 until setSendingTimestamp is called.
     */
    private long sendingTimestamp;
    private int priotity;
    private InnerMessage innerMessage;
    private SendMessageCallback sendMessageCallback;

    /**
     * The timestamp is not set here; callers that need it call setSendingTimestamp afterwards.
     */
    public SendingMessage(int priotity, InnerMessage innerMessage, SendMessageCallback sendMessageCallback) {
        this.priotity = priotity;
        this.innerMessage = innerMessage;
        this.sendMessageCallback = sendMessageCallback;
    }

    /**
     * Leaves the message and callback null and the priority and timestamp 0.
     */
    public SendingMessage() {
    }

    public InnerMessage getInnerMessage() {
        return innerMessage;
    }

    public void setInnerMessage(InnerMessage innerMessage) {
        this.innerMessage = innerMessage;
    }

    public SendMessageCallback getSendMessageCallback() {
        return sendMessageCallback;
    }

    public void setSendMessageCallback(SendMessageCallback sendMessageCallback) {
        this.sendMessageCallback = sendMessageCallback;
    }

    public long getSendingTimestamp() {
        return sendingTimestamp;
    }

    public void setSendingTimestamp(long sendingTimestamp) {
        this.sendingTimestamp = sendingTimestamp;
    }

    public int getPriotity() {
        return priotity;
    }

    public void setPriotity(int priotity) {
        this.priotity = priotity;
    }

}
