/*
 * Holds one mutable chat group number string, set by the constructor or setter and returned
 * unchanged by the getter.
 */
package com.ixvivex.kl.registered.model;

/**
 *
 *         用户分组bean
 */
public class GroupNoBean {
    private String chatGroupNo;//分组

    public GroupNoBean(String chatGroupNo) {
        this.chatGroupNo = chatGroupNo;
    }

    public String getChatGroupNo() {
        return chatGroupNo;
    }

    public void setChatGroupNo(String chatGroupNo) {
        this.chatGroupNo = chatGroupNo;
    }
}
