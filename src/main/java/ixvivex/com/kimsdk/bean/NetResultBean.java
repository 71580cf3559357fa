/*
 * Bundles what a network call hands back: a KMessage, an int save status, and optionally the
 * committing User and the group info.
 */
package ixvivex.com.kimsdk.bean;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.personnel.User;

/**
 * 只需要组装kMessage 和 saveMsgStatus时，使用new NetResultBean(kMessage,saveMsgStatus)构造函数
 */

public class NetResultBean {
    private KMessage kMessage;
    private int saveMsgStatus;
    private User userCommit;
    private GroupAndMemberInfo info;

    public NetResultBean(KMessage kMessage, int saveMsgStatus,User userCommit,GroupAndMemberInfo info) {
        this.kMessage = kMessage;
        this.saveMsgStatus = saveMsgStatus;
        this.userCommit = userCommit;
        this.info = info;
    }
    /**
     * userCommit and info stay null when this constructor is used.
     */
    public NetResultBean(KMessage kMessage, int saveMsgStatus) {
        this.kMessage = kMessage;
        this.saveMsgStatus = saveMsgStatus;
    }
    public KMessage getkMessage() {
        return kMessage;
    }

    public void setkMessage(KMessage kMessage) {
        this.kMessage = kMessage;
    }

    public User getUserCommit() {
        return userCommit;
    }

    public void setUserCommit(User userCommit) {
        this.userCommit = userCommit;
    }

    public GroupAndMemberInfo getInfo() {
        return info;
    }

    public void setInfo(GroupAndMemberInfo info) {
        this.info = info;
    }

    public int getSaveMsgStatus() {
        return saveMsgStatus;
    }

    public void setSaveMsgStatus(int saveMsgStatus) {
        this.saveMsgStatus = saveMsgStatus;
    }

    @Override
    public String toString() {
        // Calls msgId() on kMessage, so toString throws NullPointerException when kMessage is
        // null; userCommit and info print as their own toString or as "null".
        return "NetResultBean{" +
                "kMessage=" + kMessage.msgId() +
                ", saveMsgStatus=" + saveMsgStatus +
                ", userCommit=" + userCommit +
                ", info=" + info +
                '}';
    }
}
