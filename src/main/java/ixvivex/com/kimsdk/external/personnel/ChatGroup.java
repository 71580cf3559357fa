/*
 * Holds one group chat's identity, display data and two integer flags as a mutable, Serializable
 * value object. Three constructors chain from fewest to most arguments, so every instance is
 * finally filled in by the six-argument one. Getters and setters then read and overwrite single
 * fields with no checks, and toString prints all six fields.
 */
package ixvivex.com.kimsdk.external.personnel;

import java.io.Serializable;

/**
 * @File: ChatGroup
 * @Describe: 群聊的管理
 */
public class ChatGroup implements Serializable {
    private String groupId;//群的唯一标识
    private String groupName;//群的名称
    private String groupAvatarUrl;//群的头像
    /**
     * Only 1 and 0 carry the meaning given beside this field, and nothing here rejects other
     * values, so callers testing for 1 must decide how to treat anything else.
     */
    private int valide;//=1表示该群有效，=0表示该群无效
    private int receiveMode;//群的接收消息的模式=1表示接收群消息，=2表示屏蔽群消息
    private String bg;

    /**
     * Defaults the group to valid and receiving: new ChatGroup("g1", "Team", url) stores valide 1
     * and receiveMode 1 through the five-argument constructor, which then adds bg "".
     */
    public ChatGroup(String groupId, String groupName, String groupAvatarUrl) {
        this(groupId, groupName, groupAvatarUrl, 1, 1);
    }

    /**
     * Supplies an empty bg rather than null, so getBg returns "" for groups built through this
     * constructor or the three-argument one.
     */
    public ChatGroup(String groupId, String groupName, String groupAvatarUrl, int valide, int receiveMode) {
        this(groupId, groupName, groupAvatarUrl, valide, receiveMode, "");
    }

    public ChatGroup(String groupId, String groupName, String groupAvatarUrl, int valide, int receiveMode, String bg) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupAvatarUrl = groupAvatarUrl;
        this.valide = valide;
        this.receiveMode = receiveMode;
        this.bg = bg;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupAvatarUrl() {
        return groupAvatarUrl;
    }

    public void setGroupAvatarUrl(String groupAvatarUrl) {
        this.groupAvatarUrl = groupAvatarUrl;
    }

    public int getValide() {
        return valide;
    }

    public void setValide(int valide) {
        this.valide = valide;
    }

    public int getReceiveMode() {
        return receiveMode;
    }

    public void setReceiveMode(int receiveMode) {
        this.receiveMode = receiveMode;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    @Override
    public String toString() {
        return "ChatGroup{" +
                "groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", groupAvatarUrl='" + groupAvatarUrl + '\'' +
                ", valide=" + valide +
                ", receiveMode=" + receiveMode +
                ", bg='" + bg + '\'' +
                '}';
    }
}
