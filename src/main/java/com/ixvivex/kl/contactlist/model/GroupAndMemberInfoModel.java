/*
 * Holds one group's profile fields together with its member list, as plain public fields with no
 * behaviour.
 */
package com.ixvivex.kl.contactlist.model;

import java.util.List;

public class GroupAndMemberInfoModel {
    public String chatGroupNo;
    public String chatGroupName;
    public String avatarUrl;
    public String profession;
    public String keyWord;
    public boolean isPublic;
    public String applyLimit;
    public String description;
    public double lat;
    public double lng;
    public String location;
    public String city;
    public boolean noticeFlag;

    public List<GroupMember> members;

    /**
     * A non-static inner class, so each GroupMember instance is tied to an enclosing
     * GroupAndMemberInfoModel instance.
     */
    public class GroupMember {
        public long actId;
        public String actNo;
        public String nickName;
        public String remarkName;
        public String avatarUrl;
        public String digest;
        public String role;
    }
}
