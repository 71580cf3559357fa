package com.ixvivex.kimui.event;

/**
 * RxBus event carrying the id of the groupId it concerns.
 */
public class QuitGroupEvent {

    private final String groupId;

    public QuitGroupEvent(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
