package com.ixvivex.kimui.event;

/**
 * RxBus event: a group's info changed; carries the group id and its new name.
 */
public class RefreshGroupInfoEvent {

    private final String groupId;
    private final String name;

    public RefreshGroupInfoEvent(String groupId, String name) {
        this.groupId = groupId;
        this.name = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }
}
