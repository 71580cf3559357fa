/*
 * Holds the state of one conversation: its id and type, pin flag, read position, last message time
 * and object, draft, unread count and mention flag. The constructors set growing subsets of these
 * fields. Every field a constructor leaves out stays at 0, false or null until its setter is
 * called. Two conversations are equal when id and type match, whatever the other fields hold, so
 * other state can change without affecting equality or hashing.
 */
package ixvivex.com.kimsdk.external.conversation;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;

public class KConversation {

    private String conversationId; // 会话Id
    /**
     * ChatTargetCache.init treats 1 as a one-user chat and 2 as a group chat.
     */
    private int conversationType;  // 会话类型
    private boolean isTop;          // 会话是否置顶
    private long lastReadMsgAutoId; // 记录上次阅读消息autoid
    private long lastMsgTimeStamp; // 最后一条消息时间戳
    private String draft; // 草稿
    /**
     * No constructor sets this; it starts at 0 until setUnReadCount is called.
     */
    private long unReadCount;
    private boolean isMentioned; // 是否有@消息
    private KMessage lastMessage;// 最后一条消息对象

    public KConversation(String conversationId, int conversationType) {
        this.conversationId = conversationId;
        this.conversationType = conversationType;
    }

    public KConversation(String conversationId, int conversationType, long lastReadMsgAutoId) {
        this.conversationId = conversationId;
        this.conversationType = conversationType;
        this.lastReadMsgAutoId = lastReadMsgAutoId;
    }

    public KConversation(String conversationId, int conversationType, boolean isTop, long lastReadMsgAutoId) {
        this.conversationId = conversationId;
        this.conversationType = conversationType;
        this.isTop = isTop;
        this.lastReadMsgAutoId = lastReadMsgAutoId;
    }

    public KConversation(String conversationId, int conversationType, boolean isTop, long lastReadMsgAutoId, long lastMsgTimeStamp, String draft) {
        this.conversationId = conversationId;
        this.conversationType = conversationType;
        this.isTop = isTop;
        this.lastReadMsgAutoId = lastReadMsgAutoId;
        this.lastMsgTimeStamp = lastMsgTimeStamp;
        this.draft = draft;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }


    public long getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(long unReadCount) {
        this.unReadCount = unReadCount;
    }

    public boolean isMentioned() {
        return isMentioned;
    }

    public void setMentioned(boolean mentioned) {
        isMentioned = mentioned;
    }

    public KMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(KMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getLastReadMsgAutoId() {
        return lastReadMsgAutoId;
    }

    public void setLastReadMsgAutoId(long lastReadMsgAutoId) {
        this.lastReadMsgAutoId = lastReadMsgAutoId;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public long getLastMsgTimeStamp() {
        return lastMsgTimeStamp;
    }

    public void setLastMsgTimeStamp(long lastMsgTimeStamp) {
        this.lastMsgTimeStamp = lastMsgTimeStamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KConversation that = (KConversation) o;

        if (conversationType != that.conversationType) return false;
        // conversationId must be non-null here and in hashCode, or they throw
        // NullPointerException.
        return conversationId.equals(that.conversationId);
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields as equals: id "a" (hash 97) with type 1 gives 31 * 97 + 1 =
        // 3008.
        int result = conversationId.hashCode();
        result = 31 * result + conversationType;
        return result;
    }

    @Override
    public String toString() {
        // Lists every field, and includes lastMessage through its own toString.
        return "KConversation{" +
                "conversationId='" + conversationId + '\'' +
                ", conversationType=" +conversationType +
                ", isTop=" + isTop +
                ", lastReadMsgAutoId=" + lastReadMsgAutoId +
                ", lastMsgTimeStamp=" + lastMsgTimeStamp +
                ", draft='" + draft + '\'' +
                ", unReadCount=" + unReadCount +
                ", isMentioned=" + isMentioned +
                ", lastMessage=" + lastMessage +
                '}';
    }
}
