package com.ixvivex.kimui.at;

import android.text.Editable;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Unsent input of a conversation, stored as JSON in the conversation's draft column: the text and
 * its mention spans.
 */
public class Draft {

    private String content;
    private List<Mention> mentions;

    /**
     * Returns null for an empty or unreadable draft.
     */
    public static Draft fromDraftJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, Draft.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toDraftJson(Editable editable) {
        Draft draft = new Draft();
        draft.content = editable.toString();
        draft.mentions = new ArrayList<>();
        for (MentionSpan span : editable.getSpans(0, editable.length(), MentionSpan.class)) {
            draft.mentions.add(new Mention(editable.getSpanStart(span), editable.getSpanEnd(span),
                    editable.getSpanFlags(span), span.getUid(), span.isMentionAll()));
        }
        return new Gson().toJson(draft);
    }

    public String getContent() {
        return content;
    }

    public List<Mention> getMentions() {
        return mentions;
    }
}
