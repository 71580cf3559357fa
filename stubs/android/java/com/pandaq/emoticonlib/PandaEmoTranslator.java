// Stand-in for PandaQ EmoticonLib (com.pandaq.emoticonlib): the stand-in panel inserts Unicode emoji, which text
// views draw themselves, so the text needs no image spans.
package com.pandaq.emoticonlib;

import android.text.SpannableString;

public class PandaEmoTranslator {
    private static final PandaEmoTranslator INSTANCE = new PandaEmoTranslator();

    public static PandaEmoTranslator getInstance() {
        return INSTANCE;
    }

    public SpannableString makeEmojiSpannable(String text) {
        return new SpannableString(text == null ? "" : text);
    }
}
