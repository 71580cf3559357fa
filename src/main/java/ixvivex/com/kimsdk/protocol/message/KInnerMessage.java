/*
 * Holds a protocol message: the id that ties a request to its reply, the built head and the
 * protobuf body. All three are set once in the constructor and have no setters.
 */
package ixvivex.com.kimsdk.protocol.message;

import com.google.protobuf.MessageLite;

import ixvivex.com.kimsdk.protocol.Head;

public class KInnerMessage implements InnerMessage {


    /**
     * For request builders this equals the body's request_seq; heartbeats use -1.
     */
    private long msgId;
    private Head head;
    private MessageLite body;

    public KInnerMessage(long msgId, Head head, MessageLite body) {
        this.msgId = msgId;
        this.head = head;
        this.body = body;
    }

    @Override
    public long msgId() {
        return msgId;
    }

    @Override
    public Head head() {
        return head;
    }

    @Override
    public MessageLite body() {
        return body;
    }

    @Override
    public String toString() {
        return "KInnerMessage{" +
                "msgId=" + msgId +
                ", head=" + head +
                ", body=" + body +
                '}';
    }
}
