/*
 * Pairs of hint codes and display texts: each int type from 1 to 10 has a matching _DES string.
 */
package ixvivex.com.kimsdk.external.assistant;

public class MessageHint {
    /**
     * 被加为好友，提示
     */
    public static final int HINT_FRIEND_ADDED_TYPE =1;
    public static final String HINT_FRIEND_ADDED_DES ="我们已经是好友了，一起来聊天吧！";

    /**
     * 被打招呼，提示
     */
    public static final int HINT_FRIEND_MEET_TYPE =2;
    public static final String HINT_FRIEND_MEET_DES ="以上是打招呼内容";

    /**
     * 通知 "你被邀请***加入群聊"
     */
    public static final int HINT_GROUP_MEMBER_ADD = 3;
    /**
     * The *** marker is not a format specifier, so String.format leaves it unchanged; filling it
     * needs plain text replacement.
     */
    public static final String HINT_GROUP_MEMBER_ADD_DES = "***欢迎进群";

    /**
     * 通知"群已被群主解散"	通知内的群内昵称优先显示备注，无备注显示昵称
     */
    public static final int HINT_GROUP_DISSOLVE = 4;
    public static final String HINT_GROUP_DISSOLVE_DES = "群已被群主解散";

    /**
     * "你被群主移出群"
     */
    public static final int HINT_GROUP_KICK = 5;
    public static final String HINT_GROUP_KICK_DES = "***被移出群";

    /**
     * 通知"管理员变化"
     */
    public static final int HINT_GROUP_ADMIN_CHANGE = 6;
    public static final String HINT_GROUP_ADMIN_CHANGE_DES = "***管理员变化";


    /**
     * "群主变化"
     */
    public static final int HINT_GROUP_MASTER_CHANGE = 7;
    public static final String HINT_GROUP_MASTER_CHANGE_DES = "***为新群主";

    /**
     * 群创建成功
     */
    public static final int HINT_GROUP_CREATE_SUCESS = 8;
    public static final String HINT_GROUP_CREATE_SUCESS_DES = "群创建成功";

    /**
     * 群更名成功
     */
    public static final int HINT_GROUP_NAME_CHANGE_SUCESS = 9;
    /**
     * Two %s slots for String.format: the first takes who renamed the group, the second the new
     * name. For example, format with "A" and "B" yields "A" 修改群名为 "B".
     */
    public static final String HINT_GROUP_NAME_CHANGE_SUCESS_DES = "\"%s\" 修改群名为 \"%s\"";

    /**
     * 退出群
     */
    public static final int HINT_GROUP_QUIT = 10;
    public static final String HINT_GROUP_QUIT_DES = "***退出群";
}
