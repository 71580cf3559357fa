/*
 * Holds a group's profile as plain public fields. The search fragment receives these from the
 * group search and passes one to the group detail screen. Being Serializable lets it travel in a
 * Bundle or an Intent extra.
 */
package com.ixvivex.kl.contactlist.model;

import java.io.Serializable;

public class GroupInfoModel implements Serializable {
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

    /**
     * Prints every field except noticeFlag, with string values wrapped in single quotes; a null
     * field prints as null.
     */
    @Override
    public String toString() {
        return "GroupInfoModel{" +
                "chatGroupNo='" + chatGroupNo + '\'' +
                ", chatGroupName='" + chatGroupName + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", profession='" + profession + '\'' +
                ", keyWord='" + keyWord + '\'' +
                ", isPublic=" + isPublic +
                ", applyLimit='" + applyLimit + '\'' +
                ", description='" + description + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", location='" + location + '\'' +
                ", city='" + city + '\'' +
                '}';
    }
}
