/*
 * Describes one member of a group chat as a plain mutable bean keyed by group id and numeric
 * member id, with a nickname, a role string and a join time. The two shorter constructors delegate
 * to the five-argument one, filling remarkName with "" and role with "MEMBER". It does not
 * implement Serializable.
 */
package ixvivex.com.kimsdk.external.personnel;

/**
 * @File: ChatGroupMember
 * @Describe: 群聊成员,返回的基本信息
 */
public class ChatGroupMember {
    private String groupId;//群的标识
    private long memberImId;//群成员的im用户ID
    private String remarkName;//成员昵称
    /**
     * Stored as a free string: the constructors only ever default it to "MEMBER", and setRole
     * accepts any value.
     */
    private String role;//成员的群角色`ADMIN`管理员群主，`MEMBER`群成员
    private long joinTime;//加入群的时间

    /**
     * Stamps joinTime with System.currentTimeMillis() from the local clock, so the value is the
     * moment this object was built, in milliseconds since the epoch; use the three-argument
     * constructor to keep a known join time.
     */
    public ChatGroupMember(String groupId, long memberImId) {
        this(groupId, memberImId, "", "MEMBER", System.currentTimeMillis());
    }

    public ChatGroupMember(String groupId, long memberImId, long joinTime) {
        this(groupId, memberImId, "", "MEMBER", joinTime);
    }

    public ChatGroupMember(String groupId, long memberImId, String remarkName, String role, long joinTime) {
        this.groupId = groupId;
        this.memberImId = memberImId;
        this.remarkName = remarkName;
        this.role = role;
        this.joinTime = joinTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getMemberImId() {
        return memberImId;
    }

    public void setMemberImId(long memberImId) {
        this.memberImId = memberImId;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    @Override
    public String toString() {
        return "ChatGroupMember{" +
                "groupId='" + groupId + '\'' +
                ", memberImId=" + memberImId +
                ", remarkName='" + remarkName + '\'' +
                ", role='" + role + '\'' +
                ", joinTime=" + joinTime +
                '}';
    }
}
