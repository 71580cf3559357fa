/*
 * Holds one like or comment on a dynamic: its id, the dynamic it belongs to, the replying account
 * and the account it answers, the time, the type and the text. DynamicHelper reads replies per
 * dynamicId into a flat list and writes them back in batches, or one at a time through a notice.
 * In the notice path, replyId is matched against DynamicNotice.noticeId when a reply is deleted.
 */
package ixvivex.com.kimsdk.external.dynamics;

import java.util.Date;

public class DynamicReply {

    /**
     * Allowed replyType values; the constructor and setter accept any string.
     */
    public final static String DYNAMIC_REPLY_LIKE = "like";    // 点赞
    public final static String DYNAMIC_REPLY_COMMENT = "comment"; // 评论

    /**
     * In DynamicHelper.addDynamicNoticeAndReply, a delete notice removes the reply whose id equals
     * the notice's noticeId.
     */
    private long replyId;       // 点赞, 评论ID
    /**
     * Key that DynamicHelper uses to look up the replies of each dynamic, and the only link back
     * to the owning dynamic once replies are flattened into one list.
     */
    private long dynamicId;     // 动态Id

    private String actNo;       // 回复的账号
    private String targetActNo; // 回复目标的账号

    private Date replyTime; // 回复的时间
    private String replyType;   // 回复类型, 点赞, 评论
    private String replyContent; // 回复的内容

    /**
     * Stores every argument as given, with no validation.
     */
    public DynamicReply(long replyId, long dynamicId, String actNo, String targetActNo, Date replyTime,
                        String replyType, String replyContent) {

        this.replyId = replyId;
        this.dynamicId = dynamicId;
        this.actNo = actNo;
        this.targetActNo = targetActNo;
        this.replyTime = replyTime;
        this.replyType = replyType;
        this.replyContent = replyContent;
    }

    public long getReplyId() {
        return replyId;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public long getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(long dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getActNo() {
        return actNo;
    }

    public void setActNo(String actNo) {
        this.actNo = actNo;
    }

    public String getTargetActNo() {
        return targetActNo;
    }

    public void setTargetActNo(String targetActNo) {
        this.targetActNo = targetActNo;
    }

    public Date getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(Date replyTime) {
        this.replyTime = replyTime;
    }

    public String getReplyType() {
        return replyType;
    }

    public void setReplyType(String replyType) {
        this.replyType = replyType;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    @Override
    public String toString() {
        return "DynamicReply{" +
                "replyId=" + replyId +
                ", dynamicId=" + dynamicId +
                ", actNo='" + actNo + '\'' +
                ", targetActNo='" + targetActNo + '\'' +
                ", replyTime=" + replyTime +
                ", replyType='" + replyType + '\'' +
                ", replyContent='" + replyContent + '\'' +
                '}';
    }
}
