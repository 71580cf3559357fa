/*
 * Reports a failure for a given message id as an error code and text, with no head or body, so it
 * can travel the same InnerMessage path as real messages.
 */
package ixvivex.com.kimsdk.protocol.message;

import com.google.protobuf.MessageLite;

import ixvivex.com.kimsdk.protocol.Head;

public class KErrorInnerMessage implements InnerMessage {

    private long msgId;
    private int errorCode;
    private String errorMsg;

    public KErrorInnerMessage(long msgId, int errorCode, String errorMsg) {
        this.msgId = msgId;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public long msgId() {
        return msgId;
    }

    /**
     * Both head() and body() return null here, so anything that reads them from an InnerMessage
     * has to handle null for this type.
     */
    @Override
    public Head head() {
        return null;
    }

    @Override
    public MessageLite body() {
        return null;
    }

    public int errorCode() {
        return errorCode;
    }

    public String errorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "KErrorInnerMessage{" +
                "msgId=" + msgId +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
