/*
 * Holds a group number and a group name as public fields.
 */
package com.ixvivex.kl.contactlist.model.contact;

public class AddGroupModel {

    public long groupNo;
    public String groupName;
}
