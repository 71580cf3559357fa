package com.ixvivex.kimui.event;

/**
 * RxBus event: the message with msgId was recalled.
 */
public class RecallMessageEvent {

    public final long msgId;

    public RecallMessageEvent(long msgId) {
        this.msgId = msgId;
    }
}
