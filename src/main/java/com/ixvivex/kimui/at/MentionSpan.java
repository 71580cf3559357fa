package com.ixvivex.kimui.at;

/**
 * Marks an "@name " run in the input text: either one member (uid) or all members.
 */
public class MentionSpan {

    private final long uid;
    private final boolean mentionAll;

    public MentionSpan(long uid) {
        this.uid = uid;
        this.mentionAll = false;
    }

    public MentionSpan(boolean mentionAll) {
        this.uid = 0;
        this.mentionAll = mentionAll;
    }

    public long getUid() {
        return uid;
    }

    public boolean isMentionAll() {
        return mentionAll;
    }
}
