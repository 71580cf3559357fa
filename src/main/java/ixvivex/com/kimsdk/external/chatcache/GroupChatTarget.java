/*
 * Holds a group's id, name and avatar for the chat target cache, with the group id as its key.
 */
package ixvivex.com.kimsdk.external.chatcache;

public class GroupChatTarget implements ChatTarget {
    private String groupId;
    private String groupName;
    private String groupAvatar;

    public GroupChatTarget(String groupId, String groupName, String groupAvatar) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupAvatar = groupAvatar;
    }

    @Override
    public String getKey() {
        return groupId;
    }

    @Override
    public String getAvatar() {
        return groupAvatar;
    }

    @Override
    public String getName() {
        return groupName;
    }

    @Override
    public int size() {
        // toString is not overridden here, so this is the length of Object's class-name-and-hash
        // text and does not change with the fields.
        return toString().length();
    }
}
