package com.ixvivex.kl.dynamic.model;

import java.util.Date;
import java.util.List;

/**
 * im-dynm/query 与 im-dynm/mine 的返回：一页动态及其回复
 */
public class DynamicsOkhttpModel {
    public List<DynamicsBean> dynamics;
    public List<RepliesBean> replies;

    public List<DynamicsBean> getDynamics() {
        return dynamics;
    }

    public List<RepliesBean> getReplies() {
        return replies;
    }

    /**
     * 一条动态（dynamicType NEW / FWD，contentType TEXT / IMG）
     */
    public static class DynamicsBean {
        public long dynamicId;
        public String actNo;
        public Date dynamicTime;
        public String dynamicType;
        public String authorActNo;
        public String authorNickName;
        public long contentId;
        public boolean valid;
        public String contentType;
        public String content;
        public List<String> refUrl;

        public long getDynamicId() {
            return dynamicId;
        }

        public String getActNo() {
            return actNo;
        }

        public Date getDynamicTime() {
            return dynamicTime;
        }

        public String getDynamicType() {
            return dynamicType;
        }

        public String getAuthorActNo() {
            return authorActNo;
        }

        public String getAuthorNickName() {
            return authorNickName;
        }

        public long getContentId() {
            return contentId;
        }

        public boolean isValid() {
            return valid;
        }

        public String getContentType() {
            return contentType;
        }

        public String getContent() {
            return content;
        }

        public List<String> getRefUrl() {
            return refUrl;
        }
    }

    /**
     * 一条回复（replyType L 点赞 / C 评论）
     */
    public static class RepliesBean {
        public long replyId;
        public long dynamicId;
        public String actNo;
        public String targetActNo;
        public Date replyTime;
        public String replyType;
        public String replyContent;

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
