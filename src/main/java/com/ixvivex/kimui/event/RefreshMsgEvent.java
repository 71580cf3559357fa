package com.ixvivex.kimui.event;

/**
 * RxBus event carrying the id of the conversationId it concerns.
 */
public class RefreshMsgEvent {

    private final String conversationId;

    public RefreshMsgEvent(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
