/*
 * Helpers for a feed of posts. They resolve an author's display name and avatar from the local
 * friend table, turn a post timestamp into a relative label, and build clickable spans over names
 * that open a profile page or the full list of likers. One lazily created instance does the work,
 * while the Activity used for navigation sits in a static weak reference set by init. Taps
 * therefore do nothing until init runs, or after that Activity is collected. Profile jumps hide
 * the soft keyboard and ignore fast repeat taps.
 */
package com.ixvivex.kl.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.ixvivex.kl.dynamic.model.MyDynamicsBean;
import com.ixvivex.kl.dynamic.ui.ShowAllLikeActivity;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kl.utils.AppUtils;
import com.ixvivex.kl.utils.ResUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.utils.Utils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.storage.DbManager;

public class DynamicUtils {
    private static SimpleDateFormat sdf;
    /**
     * Weak so this static field does not keep an Activity alive; null until init is first called.
     */
    private static WeakReference<Activity> contextRef;

    private DynamicUtils() {
    }
    /**
     * Each call replaces the stored Activity, which is held weakly; all later calls use the most recent one.
     */
    public static void init(Activity destoryContext) {

        contextRef = new WeakReference<>(destoryContext);

    }

    private static Activity activity() {
        return contextRef == null ? null : contextRef.get();
    }

    /**
     * Holder class: the instance is built on the first getInstance call, and class initialization
     * makes that happen once.
     */
    private static final class Builder {
        private static final DynamicUtils dynamicUtils = new DynamicUtils();
    }

    public static DynamicUtils getInstance() {
        return Builder.dynamicUtils;
    }

    /**
     * 获取好友/个人的昵称
     */
    public String getDynamicsName(String actNo) {
        // A missing friend yields the fixed error text, which getDynamicsAuthorNickName compares
        // against; otherwise a non-empty remark name wins over the nickname.
        User f = DbManager.getInstance().getFriendTbManager().getFriend(actNo);
        if (f == null) {
            return "好友信息错误";
        }
        String name = f.getNickname();
        String markName = f.getMarkName();
        if (StringUtils.isEmpty(markName)) {
            return name;
        } else {
            return markName;
        }
    }
    /**
     * 获取动态作者昵称
     */
    public String getDynamicsAuthorNickName(MyDynamicsBean dynamicsBean, String actNo){
        String authorNickName = dynamicsBean.getAuthorNickName();
        String showName = getDynamicsName(actNo);
        // The post's own author nickname is kept only when no friend name resolves, and if that is
        // empty too the error text is returned.
        if (StringUtils.isEmpty(showName) || showName.equals("好友信息错误")) {
            if (StringUtils.isEmpty(authorNickName)) {
                authorNickName = "好友信息错误";
            }
        } else {
            authorNickName = showName;
        }
        return authorNickName;
    }
    /**
     * 获取发表动态用户个人头像的url
     */
    public String getDynamicsAvatarUrl(String actNo){
        // Returns an empty string, never null, when the friend row or its avatar is missing.
        User f = DbManager.getInstance().getFriendTbManager().getFriend(actNo);
        if (f == null) {
            return "";
        }
        String imgUrl = f.getAvatarUrl();
        if(imgUrl==null){
            return "";
        }
        return imgUrl;
    }
    /**
     * 处理发表动态的时间
     */
    public String handleDynamicTime(String dynamicTime){
        // The pattern must match the dynamicTime layout, because both strings are sliced at fixed
        // offsets: 0 to 4 is the year, 0 to 10 the date, 5 to 10 the month-day and 11 onward the
        // time.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            String currentTime = sdf.format(System.currentTimeMillis());
            String currHours = currentTime.substring(11, currentTime.length());
            String realHD = dynamicTime.substring(0, 10);
            String realHours = dynamicTime.substring(5, 10);
            String realMinutes = dynamicTime.substring(11, dynamicTime.length());
            String realSpecialYear = dynamicTime.substring(0, 4);
            // Each count from Utils is negated, and only the negated values are compared below.
            int hours = Utils.daysBetweenDate(currentTime, realHD);
            int hours_ = -hours;
            int hours__ = Utils.hoursBetweenTime(currHours, realMinutes);
            int hours___ = -hours__;
            int minutes = Utils.minutesBetweenHour(currHours, realMinutes);
            int minutes_ = -minutes;
            // Only a post from the current year gets a relative label. For example, a negated day
            // count of 12 returns the month-day slice such as 03-15, and 3 returns 3 followed by
            // the day_before text. A count of 0 goes on to the hour count and then the minute
            // count. Any other year, a negative day count, or an hour count outside 0 to 24 falls
            // through to the yyyy-MM-dd slice.
            if (currentTime.substring(0, 4).equals(realSpecialYear)) {
                if (hours_ > 10) {
                    return realHours;
                } else if (hours_ >= 1) {
                    return hours_ + ResUtils.getString(R.string.day_before);
                } else if (hours_ == 0) {
                    if (hours___ >= 1 && hours___ <= 24) {
                        return hours___ + ResUtils.getString(R.string.hour_before);
                    } else if (hours___ == 0) {
                        if (minutes_ >= 1 && minutes_ <= 59) {
                            return minutes_ + ResUtils.getString(R.string.minute_before);
                        } else {
                            // Reached when the hour count is zero and the minute count is zero,
                            // negative or above 59.
                            return ResUtils.getString(R.string.just);
                        }
                    }
                }
            }
            return realHD;//其余情况返回年月日
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when something in the try throws, for example a null dynamicTime or one
        // shorter than eleven characters.
        return null;
    }
    /**
     * 跳转到个人信息页面
     */
    public void jumpToPersonalInfo(String userId) {
        // Does nothing when init was never called or its Activity has been collected.
        Activity context = activity();
        if (context == null) {
            return;
        }
        if (KeyboardUtils.isSoftInputVisible(context)) {
            KeyboardUtils.hideSoftInput(context);
        }
        // The fast-click check runs after the keyboard is hidden, so a filtered tap still closes
        // the keyboard.
        if (Utils.isFastClick()) {
            //双击过滤
            return;
        }
        UserInformationActivity.start(context, userId);
    }

    //设置点赞人的点击事件
    public void setClickableSpanLike(String commentStr, ArrayList<String> zanAllName, final ArrayList<String> zanAllId, TextView commentText, final boolean isMax) {
        if(TextUtils.isEmpty(commentStr)){
            return;
        }
        SpannableString spannableString = new SpannableString(AppUtils.ToDBC(commentStr));
        int startIndex = 0;
        int endIndex = 0;

        // Spans are laid end to end from index 0, so commentStr must list the names in order with
        // a three-character separator before every name but the first; when isMax the last entry
        // gets no separator. For names abc, de, fg the spans are [0,3), [3,8) and [8,13), and with
        // isMax the last becomes [8,10). An end index beyond the converted text makes setSpan
        // throw.
        for (int i = 0; i < zanAllName.size(); i++) {
            if (i == 0) {
                endIndex = zanAllName.get(i).length();
                startIndex = 0;
            } else if (isMax && i == zanAllName.size() - 1) {
                endIndex = startIndex + zanAllName.get(i).length();
            } else {
                endIndex = startIndex + zanAllName.get(i).length() + 3;
            }
            // Copied into an effectively final local so each span's handlers keep their own index.
            final int finalI = i;
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Activity context = activity();
                    if (context == null) {
                        return;
                    }
                    if (KeyboardUtils.isSoftInputVisible(context)) {
                        KeyboardUtils.hideSoftInput(context);
                    }
                    //去除点击后的背景
                    TextView textView = (TextView) widget;
                    Selection.removeSelection((Spannable) textView.getText());
                    // With isMax the last entry opens the full liker list carrying every id
                    // instead of a single profile, and it bypasses the fast-click filter.
                    if (isMax && finalI == zanAllName.size() - 1) {
                        Intent intent = new Intent(context, ShowAllLikeActivity.class);
                        intent.putStringArrayListExtra("zanAllId", zanAllId);
                        context.startActivity(intent);
                    } else {
                        jumpToPersonalInfo(zanAllId.get(finalI));
                    }

                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                    // The same index test draws that entry in black and every name span in blue.
                    if (isMax && finalI == zanAllName.size() - 1) {
                        ds.setColor(ResUtils.getColor(com.ixvivex.kimui.R.color.black));
                    } else {
                        ds.setColor(ResUtils.getColor(R.color.blue_6e));
                    }
                }
            };
            spannableString.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            startIndex = endIndex;
        }
        // The SPANNABLE buffer type makes getText return a Spannable, which the click handlers
        // cast it to.
        commentText.setText(spannableString, TextView.BufferType.SPANNABLE);
        //设置了MovementMethod将会导致父布局的点击和长按失效
        commentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //该方法用于为转发认昵称设置点击事件
    public Spannable setClickableSpan(String commentStr,int markLength,String userId, final boolean isForwardDynamic){
        // Returns null for empty text; otherwise one span over [0, markLength) opens userId's
        // profile through jumpToPersonalInfo.
        if(TextUtils.isEmpty(commentStr)){
            return null;
        }
        SpannableString spannableString = new SpannableString(AppUtils.ToDBC(commentStr));
        final int startIndex = 0;
        final int endIndex = markLength;
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                //去除点击后的背景
                TextView textView = (TextView) widget;
                Selection.removeSelection((Spannable) textView.getText());
                jumpToPersonalInfo(userId);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
                if (isForwardDynamic) {//文字颜色为51
                    ds.setColor(ResUtils.getColor(R.color.blue_51));
                } else {
                    ds.setColor(ResUtils.getColor(R.color.blue_6e));
                }
            }
        };
        // Unlike setClickableSpanLike, this sets no text or movement method, so the caller's
        // TextView needs LinkMovementMethod for taps to reach the span. markLength must stay
        // within the converted text or setSpan throws.
        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Returns null for empty text; otherwise [0, firstMarkLength) opens actNo's profile and
     * [secondStartLength, secondEndLength) opens targetActNo's, with the second pair used directly
     * as indices. For the text ab replied cd the arguments would be 2, 11 and 13.
     */
    public Spannable setTwoClickableSpan(String commentStr,int firstMarkLength,int secondStartLength,int secondEndLength,String actNo,String targetActNo) {
        if (TextUtils.isEmpty(commentStr)) {
            return null;
        }
        SpannableString spannableString = new SpannableString(AppUtils.ToDBC(commentStr));
        final int firstStartIndex = 0;
        final int firstEndIndex = firstMarkLength;
        final int secondStartIndex = secondStartLength;
        final int secondEndIndex = secondEndLength;
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                //去除点击后的背景
                TextView textView = (TextView) widget;
                Selection.removeSelection((Spannable) textView.getText());
                jumpToPersonalInfo(actNo);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(ResUtils.getColor(R.color.blue_6e));
            }
        };
        spannableString.setSpan(clickableSpan, firstStartIndex, firstEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                //去除点击后的背景
                TextView textView = (TextView) widget;
                Selection.removeSelection((Spannable) textView.getText());
                jumpToPersonalInfo(targetActNo);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(ResUtils.getColor(R.color.blue_6e));
            }
        };
        // Both ranges must lie within the converted text, and the second must not end before it
        // starts, or setSpan throws.
        spannableString.setSpan(clickableSpan1, secondStartIndex, secondEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
