package com.ixvivex.kl.contactlist.model.contact;

import java.util.List;

/**
 * Result type of IMService.queryContacts (im-chat/queryContacts): the lists that
 * DbUtils.addAllContact and DbUtils.addAllChatGroups store after a login.
 */
public class ContactResultModel {
    public List<GroupModel> friendGroups;
    public List<FriendModel> friends;
    public List<ChatGroupModel> chatGroups;
}
