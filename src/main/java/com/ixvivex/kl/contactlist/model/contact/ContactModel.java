/*
 * Groups the contact screen data: friend list entries and chat groups.
 */
package com.ixvivex.kl.contactlist.model.contact;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class ContactModel {
    /**
     * Both lists start empty rather than null, so callers can add to them straight away.
     */
    public List<MultiItemEntity> friendGroups = new ArrayList<>();
    public List<ChatGroupModel> chatGroups = new ArrayList<>();
}
