package com.ixvivex.kl.contactlist.model;

/**
 * Result of im-chat/group/member/invite: the invite id sent along with the invite command.
 */
public class InviteGroupModel {
    private String inviteId;

    public String getInviteId() {
        return inviteId;
    }
}
