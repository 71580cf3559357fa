package com.ixvivex.kimui.event;

/**
 * RxBus event carrying the id of the conversationId it concerns.
 */
public class DeleteConversationEvent {

    private final String conversationId;

    public DeleteConversationEvent(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
