/*
 * Turns text into Spannables in which emoticon codes are shown as inline images. One path matches
 * bracketed codes against a static table of literal patterns built once at class load, each tied
 * to a drawable resource. The other finds emoji with the pattern from EmojiManager and draws that
 * library's drawable, scaled. Both paths attach CustomImageSpan, which reports line metrics and
 * draws its image centered vertically on the text line instead of sitting on the baseline.
 */
package com.ixvivex.kl.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.ixvivex.ixvivex.R;
import com.lqr.emoji.EmojiManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileUtils {

    /**
     * These are the literal codes recognized in text; addPattern quotes each one, so the brackets
     * match as plain characters rather than as a regex character class.
     */
    public static final String ee_1 = "[微笑]";
    public static final String ee_2 = "[色]";
    public static final String ee_3 = "[发呆]";
    public static final String ee_4 = "[不开心]";
    public static final String ee_5 = "[流泪]";
    public static final String ee_6 = "[仇视]";
    public static final String ee_7 = "[闭嘴]";
    public static final String ee_8 = "[大笑]";
    public static final String ee_9 = "[大哭]";
    public static final String ee_10 = "[愤怒]";
    public static final String ee_11 = "[加油]";
    public static final String ee_12 = "[惊吓]";
    public static final String ee_13 = "[平底锅]";
    public static final String ee_14 = "[酷]";
    public static final String ee_15 = "[钱]";
    public static final String ee_16 = "[傻笑]";
    public static final String ee_17 = "[吐]";
    public static final String ee_18 = "[生病]";
    public static final String ee_19 = "[生气]";
    public static final String ee_20 = "[睡觉]";
    public static final String ee_21 = "[无辜]";
    public static final String ee_22 = "[无聊]";
    public static final String ee_23 = "[无语]";
    public static final String ee_24 = "[嬉皮]";
    public static final String ee_25 = "[流汗]";
    public static final String ee_26 = "[嗅大了]";
    public static final String ee_27 = "[疑问]";
    public static final String ee_28 = "[晕]";
    public static final String ee_29 = "[衰]";
    public static final String ee_30 = "[再见]";
    public static final String ee_31 = "[鼓掌]";
    public static final String ee_32 = "[鄙视]";
    public static final String ee_33 = "[亲亲]";
    public static final String ee_34 = "[LOGO]";
    public static final String ee_35 = "[红包]";
    public static final String ee_36 = "[火箭]";
    public static final String ee_37 = "[西瓜]";
    public static final String ee_38 = "[啤酒]";
    public static final String ee_39 = "[猪头]";
    public static final String ee_40 = "[玫瑰]";
    public static final String ee_41 = "[嘴唇]";
    public static final String ee_42 = "[爱心]";
    public static final String ee_43 = "[心碎]";
    public static final String ee_44 = "[蛋糕]";
    public static final String ee_45 = "[炸弹]";
    public static final String ee_46 = "[刀]";
    public static final String ee_47 = "[礼物]";
    public static final String ee_48 = "[握手]";
    public static final String ee_49 = "[OK]";
    public static final String ee_50 = "[信封]";
    public static final String ee_51 = "[耶]";
    public static final String ee_52 = "[赞]";

    /**
     * Used by getSmiledText to wrap any CharSequence in a mutable Spannable that addSmiles can add
     * spans to.
     */
    private static final Spannable.Factory spannableFactory = Spannable.Factory
            .getInstance();

    /**
     * Pattern keeps identity equality, so registering the same code twice adds a second entry
     * instead of replacing the first; HashMap iteration order is unspecified, so patterns are
     * tried in no fixed order.
     */
    private static final Map<Pattern, Integer> emoticons = new HashMap<Pattern, Integer>();

    private static void addPattern(Map<Pattern, Integer> map, String smile,
            int resource) {
        map.put(Pattern.compile(Pattern.quote(smile)), resource);
    }

    /**
     * Overrides both measuring and drawing so the image is centered on the line and the line
     * height makes room for it.
     */
    private static class CustomImageSpan extends ImageSpan {

        public CustomImageSpan(Context context, int resourceId) {
            super(context, resourceId);
        }

        public CustomImageSpan(Drawable drawable) {
            super(drawable);
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text,
                int start, int end,
                @Nullable Paint.FontMetricsInt fm) {

            Drawable d = getDrawable();
            // Bounds supply both height and width; since they start at 0, rect.right is the width
            // that getSize returns.
            Rect rect = d.getBounds();

            // fm is null when only the width is requested, and then the metrics are left
            // untouched.
            if (fm != null) {
                //获取wrap_content格式下字体的FontMetricsInt
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                //获取DynamicDrawableSpan的行高
                int fmPaintHeight = fmPaint.descent - fmPaint.ascent;
                //获取DynamicDrawableSpan的高度
                int drHeight = rect.bottom - rect.top;
                //获取居中对齐的baseline
                int centerYVerticalPos = fmPaint.ascent + fmPaintHeight / 2;
                //获取顶部位置
                fm.ascent = centerYVerticalPos - drHeight / 2;
                // The span reports the image's own top and bottom around the text's center line;
                // for example ascent -30 and descent 8 give height 38 and center -11, so a 20px
                // image yields ascent -21 and bottom -1.
                fm.top = fm.ascent;
                //获取底部位置
                fm.bottom = centerYVerticalPos + drHeight / 2;
                fm.descent = fm.bottom;
            }
            //返回ImageSpan的宽度
            return rect.right;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text,
                int start, int end, float x,
                int top, int y, int bottom, @NonNull Paint paint) {
            Drawable d = getDrawable();
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            //通过baseline 获取居中对齐的偏移量
            fmPaint.descent = fmPaint.ascent;
            // After descent is set equal to ascent, this is baseline + ascent - ascent/2 -
            // imageHeight/2; with baseline y, ascent -30 and a 20px image the top lands at y - 25.
            y = y + fmPaint.descent - fmPaint.ascent / 2 -
                    (d.getBounds().bottom - d.getBounds().top) / 2;
            // Save and restore keep the translation from shifting anything drawn on the canvas
            // afterwards.
            canvas.save();
            canvas.translate(x, y);
            d.draw(canvas);
            canvas.restore();
        }
    }

    static {
        // Runs once at class load, and the table is only read after that; the drawable numbers do
        // not follow the constant numbers, so each pair has to be checked when editing.
        addPattern(emoticons, ee_1, R.drawable.emoji_00);
        addPattern(emoticons, ee_2, R.drawable.emoji_02);
        addPattern(emoticons, ee_3, R.drawable.emoji_03);
        addPattern(emoticons, ee_4, R.drawable.emoji_04);
        addPattern(emoticons, ee_5, R.drawable.emoji_05);
        addPattern(emoticons, ee_6, R.drawable.emoji_06);
        addPattern(emoticons, ee_7, R.drawable.emoji_07);
        addPattern(emoticons, ee_8, R.drawable.emoji_08);
        addPattern(emoticons, ee_9, R.drawable.emoji_09);
        addPattern(emoticons, ee_10, R.drawable.emoji_10);
        addPattern(emoticons, ee_11, R.drawable.emoji_13);
        addPattern(emoticons, ee_12, R.drawable.emoji_14);
        addPattern(emoticons, ee_13, R.drawable.emoji_15);
        addPattern(emoticons, ee_14, R.drawable.emoji_16);
        addPattern(emoticons, ee_15, R.drawable.emoji_17);
        addPattern(emoticons, ee_16, R.drawable.emoji_18);
        addPattern(emoticons, ee_17, R.drawable.emoji_19);
        addPattern(emoticons, ee_18, R.drawable.emoji_20);
        addPattern(emoticons, ee_19, R.drawable.emoji_21);
        addPattern(emoticons, ee_20, R.drawable.emoji_22);
        addPattern(emoticons, ee_21, R.drawable.emoji_23);
        addPattern(emoticons, ee_22, R.drawable.emoji_24);
        addPattern(emoticons, ee_23, R.drawable.emoji_25);
        addPattern(emoticons, ee_24, R.drawable.emoji_26);
        addPattern(emoticons, ee_25, R.drawable.emoji_27);
        addPattern(emoticons, ee_26, R.drawable.emoji_28);
        addPattern(emoticons, ee_27, R.drawable.emoji_32);
        addPattern(emoticons, ee_28, R.drawable.emoji_34);
        addPattern(emoticons, ee_29, R.drawable.emoji_36);
        addPattern(emoticons, ee_30, R.drawable.emoji_39);
        addPattern(emoticons, ee_31, R.drawable.emoji_42);
        addPattern(emoticons, ee_32, R.drawable.emoji_48);
        addPattern(emoticons, ee_33, R.drawable.emoji_52);

        addPattern(emoticons, ee_34, R.drawable.emoji_01);
        addPattern(emoticons, ee_35, R.drawable.emoji_11);
        addPattern(emoticons, ee_36, R.drawable.emoji_12);
        addPattern(emoticons, ee_37, R.drawable.emoji_56);
        addPattern(emoticons, ee_38, R.drawable.emoji_57);
        addPattern(emoticons, ee_39, R.drawable.emoji_62);
        addPattern(emoticons, ee_40, R.drawable.emoji_63);
        addPattern(emoticons, ee_41, R.drawable.emoji_65);
        addPattern(emoticons, ee_42, R.drawable.emoji_66);
        addPattern(emoticons, ee_43, R.drawable.emoji_67);
        addPattern(emoticons, ee_44, R.drawable.emoji_68);
        addPattern(emoticons, ee_45, R.drawable.emoji_70);
        addPattern(emoticons, ee_46, R.drawable.emoji_71);
        addPattern(emoticons, ee_47, R.drawable.emoji_77);
        addPattern(emoticons, ee_48, R.drawable.emoji_81);
        addPattern(emoticons, ee_49, R.drawable.emoji_89);
        addPattern(emoticons, ee_50, R.drawable.emoji_90);
        addPattern(emoticons, ee_51, R.drawable.emoji_91);
        addPattern(emoticons, ee_52, R.drawable.emoji_92);
    }

    /**
     * replace existing spannable with smiles
     */
    public static boolean addSmiles(Context context, Spannable spannable) {
        boolean hasChanges = false;
        // Each code is searched for on its own, and every occurrence gets an image span over
        // exactly the code's characters.
        for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find()) {
                boolean set = true;
                // Existing image spans that lie wholly inside the match are removed, so running
                // again replaces them rather than stacking them; a span reaching beyond the match
                // stops the loop and leaves the match without a new span.
                for (CustomImageSpan span : spannable.getSpans(matcher.start(),
                        matcher.end(), CustomImageSpan.class)) {
                    if (spannable.getSpanStart(span) >= matcher.start()
                            && spannable.getSpanEnd(span) <= matcher.end()) {
                        spannable.removeSpan(span);
                    } else {
                        set = false;
                        break;
                    }
                }
                if (set) {
                    // Becomes true once any span is placed; false means no code was found or every
                    // match was blocked.
                    hasChanges = true;
                    spannable.setSpan(
                            new CustomImageSpan(context,
                                    entry.getValue()),
                            matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return hasChanges;
    }

    public static Spannable getSmiledText(Context context, CharSequence text) {
        // Copies the text into a new Spannable, so the caller's CharSequence is left unchanged.
        Spannable spannable = spannableFactory.newSpannable(text);
        addSmiles(context, spannable);
        return spannable;
    }

    /**
     * Uses find rather than matches, so true means a code appears anywhere in key, as in "hi[OK]";
     * an empty string gives false.
     */
    public static boolean containsKey(String key) {
        boolean b = false;
        for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(key);
            if (matcher.find()) {
                b = true;
                break;
            }
        }

        return b;
    }

    /********************* 萌萌哒Emoji表情******************************/
    /**
     * 替换字符串里的Emoji表情
     *
     * @param context 上下文
     * @param str 字符串
     * @return SpannableString
     */
    public static SpannableString replaceEmojicon(Context context, CharSequence str) {
        // Defaults to images at 0.6 of their intrinsic size.
        return replaceEmojicon(context, str, 0.6f, 1);
    }

    /**
     * 替换字符串里的Emoji表情
     *
     * @param context 上下文
     * @param str 字符串
     * @param scale 表情缩放比例
     * @param alignment 垂直居中方式
     * @return SpannableString
     */
    public static SpannableString replaceEmojicon(Context context, CharSequence str, float scale, int alignment) {
        // Null or empty input becomes "", so the result is an empty SpannableString with no spans.
        str = TextUtils.isEmpty(str) ? "" : str;
        SpannableString spannableString = new SpannableString(str);
        // Which character sequences count as emoji is decided entirely by EmojiManager's pattern.
        Pattern pattern = EmojiManager.getPattern();
        Matcher matcher = pattern.matcher(str);
        Drawable drawable;
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            drawable = getEmojiDrawable(context, str.subSequence(start, end), scale);
            // When the library has no drawable for the matched text, that text stays as plain
            // characters.
            if (drawable != null) {
                spannableString.setSpan(new CustomImageSpan(drawable), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    private static Drawable getEmojiDrawable(Context context, CharSequence text, float scale) {
        Drawable drawable = EmojiManager.getDrawable(context, text.toString());
        if (drawable != null) {
            // Bounds are truncated to int, so a 48x48 drawable at scale 0.6 becomes 28x28, and the
            // span's width and height follow these bounds.
            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * scale),
                    (int) (drawable.getIntrinsicHeight() * scale));
        }

        return drawable;
    }
}
