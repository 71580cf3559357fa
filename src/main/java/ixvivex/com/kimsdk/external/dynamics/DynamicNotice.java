/*
 * Holds one notice about a reply to a dynamic: the reply's id, the dynamic it belongs to, the
 * reply type, whether the reply was added or deleted, the replying account, the time and a read
 * flag. DynamicHelper.addDynamicNoticeAndReply stores the notice and then uses opType to decide
 * whether the matching reply row is added or deleted. Its noticeId also serves as the reply id in
 * the delete case. The unread count and mark-all-read helpers work on the stored isRead values.
 */
package ixvivex.com.kimsdk.external.dynamics;

import java.util.Date;

public class DynamicNotice {

    /**
     * Only OPTYPE_ADD is tested in DynamicHelper; any other opType value is handled like
     * OPTYPE_DELETE there.
     */
    public final static int OPTYPE_DELETE = 0;  // 删除
    public final static int OPTYPE_ADD = 1;     // 添加

    /**
     * Holds the same value as DynamicReply.replyId; the delete path passes it to
     * deleteDynamicReplyOp as the reply id.
     */
    private long noticeId;                  // 消息ID, 回复ID
    private long dynamicId;                 // 动态Id
    private String replyType;       // 回复类型
    private int opType;                 // 操作类型,  0-删除, 1-添加
    private String actNo;           // 回复的账号
    private Date replyTime;         // 回复的时间
    private int isRead;                     // 当前这条消息是否已读

    /**
     * A new notice starts with isRead 0.
     */
    public DynamicNotice(long noticeId, long dynamicId, String replyType,
                         int opType, String actNo, Date replyTime) {

        this(noticeId, dynamicId, replyType, opType, actNo, replyTime, 0);
    }

    /**
     * Stores every argument as given, with no validation of opType or isRead.
     */
    public DynamicNotice(long noticeId, long dynamicId, String replyType,
                         int opType, String actNo, Date replyTime, int isRead) {

        this.noticeId = noticeId;
        this.dynamicId = dynamicId;
        this.replyType = replyType;
        this.opType = opType;
        this.actNo = actNo;
        this.replyTime = replyTime;
        this.isRead = isRead;
    }

    public long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    public long getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(long dynamicId) {
        this.dynamicId = dynamicId;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getReplyType() {
        return replyType;
    }

    public void setReplyType(String replyType) {
        this.replyType = replyType;
    }

    public int getOpType() {
        return opType;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public String getActNo() {
        return actNo;
    }

    public void setActNo(String actNo) {
        this.actNo = actNo;
    }

    public Date getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(Date replyTime) {
        this.replyTime = replyTime;
    }

    @Override
    public String toString() {
        return "DynamicNotice{" +
                "noticeId=" + noticeId +
                ", dynamicId=" + dynamicId +
                ", replyType='" + replyType + '\'' +
                ", opType=" + opType +
                ", actNo='" + actNo + '\'' +
                ", replyTime=" + replyTime +
                ", isRead=" + isRead +
                '}';
    }
}
