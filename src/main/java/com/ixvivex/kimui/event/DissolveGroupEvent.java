package com.ixvivex.kimui.event;

/**
 * RxBus event carrying the id of the groupId it concerns.
 */
public class DissolveGroupEvent {

    private final String groupId;

    public DissolveGroupEvent(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
