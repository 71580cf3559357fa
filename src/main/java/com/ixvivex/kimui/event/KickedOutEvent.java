package com.ixvivex.kimui.event;

/**
 * RxBus event carrying the id of the groupId it concerns.
 */
public class KickedOutEvent {

    private final String groupId;

    public KickedOutEvent(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
