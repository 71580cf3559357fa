/*
 * Models one system notice about a person or a group, such as an invitation, a join request, a
 * removal or a friend request, tagged with an integer type drawn from the constants declared here.
 * Beyond its type, each message carries the name and avatar of that person or group, a
 * description, a data string described as JSON, a unique id, a processing status, a read flag and
 * an update time. The two constructors differ only in whether autoId is supplied; the shorter one
 * leaves it 0.
 */
package ixvivex.com.kimsdk.external.personnel;

import java.io.Serializable;

/**
 * @File: SystemMessage
 * @Describe: 系统消息
 */
public class SystemMessage implements Serializable {

    /**
     * The type codes run 1 through 5 and 7 through 11, with no constant here using 6, and the type
     * field accepts any int, so a switch over these constants should carry a default branch.
     */
    public static final int MSG_TYPE_INVITE = 1;//邀请好友群
    public static final int MSG_TYPE_BEINVITED = 2;//被邀请好友群
    public static final int MSG_TYPE_APPLY_GROUP = 3;//申请入群
    public static final int MSG_TYPE_RECEIVE_APPLY_GROUP = 4;//接受申请入群

    public static final int MSG_TYPE_KICK_OUT = 5;//踢出群
    public static final int MSG_TYPE_MASTER_CHANGE = 7;//群主变更
    public static final int MSG_TYPE_ADMIN_CHANGE = 8;//群管理员变更
    public static final int MSG_TYPE_GROUP_DISSOLVE = 9;//群解散

    public static final int MSG_TYPE_ADD_FRIEND = 10;//添加好友
    public static final int MSG_TYPE_RECEIVE_ADD_FRIEND = 11;//被邀请好友

    /**
     * Not assigned by the ten-argument constructor, so it stays 0 until setAutoId or the
     * eleven-argument constructor gives it a value.
     */
    private long autoId;
    /**
     * Per the field note it may name a person or a group; nothing in this class records which, so
     * readers must work it out from type.
     */
    private String objectId;//标识ID(人/群)
    private String objectName;//标识名
    private String objectAvatar;//标识头像
    private int type;//系统消息的类型
    private String des;//消息描述
    /**
     * Kept as an unparsed String; this class never reads or validates it, so parsing, and any
     * failure on malformed content, happens wherever callers decode it.
     */
    private String data;//消息的关联数据json
    private String uniqueId;//消息的标识
    /**
     * Status and isRead are independent ints with no checks between them: a message can be read
     * (isRead 1) yet still pending (status 0).
     */
    private int status;//申请的状态,待定0,完成1，忽略2
    private int isRead;//是否已读=0未读，=1已经读取
    private long lastUpdateTime;//最后的更新时间

    public SystemMessage(String objectId, String objectName, String objectAvatar, int type, String des, String data, String uniqueId, int status, int isRead, long lastUpdateTime) {
        this.objectId = objectId;
        this.objectName = objectName;
        this.objectAvatar = objectAvatar;
        this.type = type;
        this.des = des;
        this.data = data;
        this.uniqueId = uniqueId;
        this.status = status;
        this.isRead = isRead;
        this.lastUpdateTime = lastUpdateTime;
    }

    public SystemMessage(long autoId, String objectId, String objectName, String objectAvatar, int type, String des, String data, String uniqueId, int status, int isRead, long lastUpdateTime) {
        this.autoId = autoId;
        this.objectId = objectId;
        this.objectName = objectName;
        this.objectAvatar = objectAvatar;
        this.type = type;
        this.des = des;
        this.data = data;
        this.uniqueId = uniqueId;
        this.status = status;
        this.isRead = isRead;
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getAutoId() {
        return autoId;
    }

    public void setAutoId(long autoId) {
        this.autoId = autoId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectAvatar() {
        return objectAvatar;
    }

    public void setObjectAvatar(String objectAvatar) {
        this.objectAvatar = objectAvatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    @Override
    public String toString() {
        return "SystemMessage{" +
                "autoId=" + autoId +
                ", objectId='" + objectId + '\'' +
                ", objectName='" + objectName + '\'' +
                ", objectAvatar='" + objectAvatar + '\'' +
                ", type=" + type +
                ", des='" + des + '\'' +
                ", data='" + data + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", status=" + status +
                ", isRead=" + isRead +
                ", lastUpdateTime=" + lastUpdateTime +
                '}';
    }
}
