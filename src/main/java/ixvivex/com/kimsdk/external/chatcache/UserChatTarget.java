/*
 * Holds a user's id, number, avatar, nickname and remark name, and shows the remark name in place
 * of the nickname when one is set.
 */
package ixvivex.com.kimsdk.external.chatcache;

import android.text.TextUtils;

public class UserChatTarget implements ChatTarget {
    private long userId;

    private String userNo;

    private String avatar;

    private String nickName;

    private String markName;

    /**
     * Shared by every instance; while true, getName prefers a non-empty markName.
     */
    private static boolean isDisplayMarkName = true;

    /**
     * Sets avatar and markName to empty strings, so getName returns nickName.
     */
    public UserChatTarget(long userId, String userNo, String nickName) {
        this(userId, userNo, "", nickName, "");
    }

    public UserChatTarget(long userId, String userNo, String avatar, String nickName, String markName) {
        this.userId = userId;
        this.userNo = userNo;
        this.avatar = avatar;
        this.nickName = nickName;
        this.markName = markName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    @Override
    public String getKey() {
        // Decimal text of userId, so 42 gives "42", the id part of the cache key "1_42".
        return userId + "";
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getName() {
        if (isDisplayMarkName && !TextUtils.isEmpty(markName)) {
            return markName;
        } else {
            return nickName;
        }
    }

    @Override
    public int size() {
        // Object's default toString length, independent of the names and avatar held.
        return toString().length();
    }
}
