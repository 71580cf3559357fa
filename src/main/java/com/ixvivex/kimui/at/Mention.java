package com.ixvivex.kimui.at;

/**
 * A saved MentionSpan: its range and flags in the draft text, and whom it names.
 */
public class Mention {

    private int start;
    private int end;
    private int flags;
    private long uid;
    private boolean mentionAll;

    Mention(int start, int end, int flags, long uid, boolean mentionAll) {
        this.start = start;
        this.end = end;
        this.flags = flags;
        this.uid = uid;
        this.mentionAll = mentionAll;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getFlags() {
        return flags;
    }

    public long getUid() {
        return uid;
    }

    public boolean isMentionAll() {
        return mentionAll;
    }
}
