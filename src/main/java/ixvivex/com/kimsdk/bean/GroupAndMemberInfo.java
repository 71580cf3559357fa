/*
 * Plain data holder for a chat group: its number, name, avatar URL and member list, with each
 * member's fields kept in the nested GroupMember.
 */
package ixvivex.com.kimsdk.bean;

import java.util.List;

public class GroupAndMemberInfo {
    private String chatGroupNo;
    private String chatGroupName;
    private String avatarUrl;
    private List<GroupMember> members;

    /**
     * Leaves every field null, including members, so callers must check for null before iterating.
     */
    public GroupAndMemberInfo() {
    }

    public GroupAndMemberInfo(String chatGroupNo, String chatGroupName, String avatarUrl, List<GroupMember> members) {
        this.chatGroupNo = chatGroupNo;
        this.chatGroupName = chatGroupName;
        this.avatarUrl = avatarUrl;
        // Keeps the caller's list object itself, so later changes to that list show through this
        // bean.
        this.members = members;
    }

    public String getChatGroupNo() {
        return chatGroupNo;
    }

    public void setChatGroupNo(String chatGroupNo) {
        this.chatGroupNo = chatGroupNo;
    }

    public String getChatGroupName() {
        return chatGroupName;
    }

    public void setChatGroupName(String chatGroupName) {
        this.chatGroupName = chatGroupName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Returns the stored list itself, so adding or removing members through it changes this bean.
     */
    public List<GroupMember> getMembers() {
        return members;
    }

    public void setMembers(List<GroupMember> members) {
        this.members = members;
    }

    /**
     * Has no no-argument constructor, so all seven values must be given when a member is built.
     */
    public static class GroupMember {
        /**
         * actId is a primitive long and actNo a String; both are stored as given, with no check on
         * either.
         */
        private long actId;
        private String actNo;
        private String nickName;
        private String avatarUrl;
        private String digest;
        /**
         * role and remarkName are free strings and no value is checked or required here.
         */
        private String role;
        private String remarkName;

        public GroupMember(long actId, String actNo, String nickName, String avatarUrl, String digest, String role, String remarkName) {
            this.actId = actId;
            this.actNo = actNo;
            this.nickName = nickName;
            this.avatarUrl = avatarUrl;
            this.digest = digest;
            this.role = role;
            this.remarkName = remarkName;
        }

        public long getActId() {
            return actId;
        }

        public void setActId(long actId) {
            this.actId = actId;
        }

        public String getActNo() {
            return actNo;
        }

        public void setActNo(String actNo) {
            this.actNo = actNo;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getDigest() {
            return digest;
        }

        public void setDigest(String digest) {
            this.digest = digest;
        }

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public String getRemarkName() {
            return remarkName;
        }

        public void setRemarkName(String remarkName) {
            this.remarkName = remarkName;
        }
    }
}
