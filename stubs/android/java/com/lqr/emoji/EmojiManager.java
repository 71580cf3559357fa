// Stand-in for LQREmojiLibrary (com.lqr.emoji.EmojiManager): finds bracketed emoji codes such as
// "[微笑]". The stand-in ships no emoji pictures, so no code has a drawable and the text stays
// as written.
package com.lqr.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.regex.Pattern;

public class EmojiManager {
    private static final Pattern PATTERN = Pattern.compile("\\[[^\\[\\]]{1,8}\\]");

    public static Pattern getPattern() {
        return PATTERN;
    }

    public static Drawable getDrawable(Context context, String code) {
        return null;
    }
}
