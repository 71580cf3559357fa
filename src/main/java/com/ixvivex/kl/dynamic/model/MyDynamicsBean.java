package com.ixvivex.kl.dynamic.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 列表中的一条动态：动态内容、它的回复与我是否已点赞
 */
public class MyDynamicsBean {
    private long dynamicId;
    private String actNo;
    private Date dynamicTime;
    private String dynamicType;
    private String authorActNo;
    private String authorNickName;
    private long contentId;
    private boolean valid;
    private boolean myLike;
    private String contentType;
    private String content;
    private List<String> refUrl;
    private List<MyRepliesBean> repliesModels;

    public MyDynamicsBean() {
    }

    public MyDynamicsBean(long dynamicId, String actNo, Date dynamicTime, String dynamicType, String authorActNo,
                          String authorNickName, long contentId, boolean valid, boolean myLike, String contentType,
                          String content, List<String> refUrl, List<MyRepliesBean> repliesModels) {
        this.dynamicId = dynamicId;
        this.actNo = actNo;
        this.dynamicTime = dynamicTime;
        this.dynamicType = dynamicType;
        this.authorActNo = authorActNo;
        this.authorNickName = authorNickName;
        this.contentId = contentId;
        this.valid = valid;
        this.myLike = myLike;
        this.contentType = contentType;
        this.content = content;
        setRefUrl(refUrl);
        this.repliesModels = repliesModels;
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

    public Date getDynamicTime() {
        return dynamicTime;
    }

    public void setDynamicTime(Date dynamicTime) {
        this.dynamicTime = dynamicTime;
    }

    public String getDynamicType() {
        return dynamicType;
    }

    public void setDynamicType(String dynamicType) {
        this.dynamicType = dynamicType;
    }

    public String getAuthorActNo() {
        return authorActNo;
    }

    public void setAuthorActNo(String authorActNo) {
        this.authorActNo = authorActNo;
    }

    public String getAuthorNickName() {
        return authorNickName;
    }

    public void setAuthorNickName(String authorNickName) {
        this.authorNickName = authorNickName;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isMyLike() {
        return myLike;
    }

    public void setMyLike(boolean myLike) {
        this.myLike = myLike;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 图片列表会被当作 ArrayList 传给大图页，因此总以 ArrayList 保存
     */
    public List<String> getRefUrl() {
        return refUrl;
    }

    public void setRefUrl(List<String> refUrl) {
        this.refUrl = refUrl == null || refUrl instanceof ArrayList ? refUrl : new ArrayList<>(refUrl);
    }

    public List<MyRepliesBean> getRepliesModels() {
        return repliesModels;
    }

    public void setRepliesModels(List<MyRepliesBean> repliesModels) {
        this.repliesModels = repliesModels;
    }

    /**
     * 一条回复（replyType L 点赞 / C 评论）
     */
    public static class MyRepliesBean {
        private long replyId;
        private long dynamicId;
        private String actNo;
        private String targetActNo;
        private Date replyTime;
        private String replyType;
        private String replyContent;

        public MyRepliesBean(long replyId, long dynamicId, String actNo, String targetActNo, Date replyTime,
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

        public long getDynamicId() {
            return dynamicId;
        }

        public String getActNo() {
            return actNo;
        }

        public String getTargetActNo() {
            return targetActNo;
        }

        public Date getReplyTime() {
            return replyTime;
        }

        public String getReplyType() {
            return replyType;
        }

        public String getReplyContent() {
            return replyContent;
        }
    }
}
