/*
 * Holds one group notice: its id, the actNo value, the publish time text and the notice text.
 */
package com.ixvivex.kl.contactlist.model;

import java.io.Serializable;

public class GroupNoticeModel implements Serializable {

    /**
     * 公告id
     */
    public long noticeId;
    public String actNo;

    /**
     * 发布时间
     */
    public String noticeTime;

    /**
     * 群公告
     */
    public String noticeContent;

    /**
     * The no-argument form leaves noticeId at 0 and the three strings null.
     */
    public GroupNoticeModel() {}
    public GroupNoticeModel(long noticeId, String actNo, String noticeTime, String noticeContent) {
        this.noticeId = noticeId;
        this.actNo = actNo;
        this.noticeTime = noticeTime;
        this.noticeContent = noticeContent;
    }
}
