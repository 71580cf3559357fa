/*
 * String keys for message attributes, covering blocking, blacklisting, sender details, media
 * streams, system messages, expressions, friend events, group membership changes and personal
 * info. Every value starts with attr_. Several values differ from their constant names, so code
 * that matches raw strings must use the value, not a guess based on the name.
 */
package ixvivex.com.kimsdk.external.assistant;

public class MessageAttrs {
    /**
     * 是否屏蔽对方消息
     */
    public static final String MSG_ATTR_BLOCKED = "attr_shield_message";
    /**
     * 接收对方消息
     */
    public static final String MSG_ATTR_BLOCK_ACCEPT = "attr_accept_message";
    /**
     * 悄悄话的接收者是被屏蔽的
     */
    public static final String MSG_ATTR_BLOCK_SEND_FAIL = "attr_shield_send_fail";
    /**
     * 消息被黑名单
     */
    public static final String MSG_ATTR_BLACKED = "attr_pulled_black";
    /**
     * 悄悄话的接收者是被拉黑的
     */
    public static final String MSG_ATTR_BLACK_SEND_FAIL = "attr_black_send_fail";
    /**
     * 悄悄话配置的消息发送者昵称
     */
    public static final String MSG_ATTR_SENDER_NAME = "attr_sender_name";
    /**
     * 悄悄话配置的消息发送者头像
     */
    public static final String MSG_ATTR_SENDER_AVATAR = "attr_sender_avatar";
    public static final String MSG_ATTR_GROUP_AVATAR = "attr_group_avatar";
    /**
     * 语音留言为流的部分
     */
    public static final String MSG_ATTR_AUDIO_STREAM = "attr_audio_stream";
    public static final String MSG_ATTR_AUDIO_STREAM_TYPE = "attr_audio_stream_type"; //两种类型 AAC  pcm
    public static final String MSG_ATTR_VIDEO_STREAM_TYPE = "attr_video_stream_type";
    public static final String MSG_ATTR_VIDEO_STREAM = "attr_video_stream";

    public static final String MSG_ATTR_SYSTEM_MSG_TYPE = "attr_system_msg_type";
    public static final String MSG_ATTR_SYSTEM_MSG_CONTENT = "attr_system_msg_content";
    public static final String MSG_ATTR_SYSTEM = "attr_system";

    public static final String MSG_ATTR_EXPRESSION_CONTENT = "attr_expression_content";
    public static final String MSG_ATTR_EXPRESSION = "attr_expression";
    /**
     * 群创建人ID
     */
    public static final String MSG_ATTR_GROUP_CREATED = "attr_group_created";
    /**
     * 群名称
     */
    public static final String MSG_ATTR_GROUP_NAME = "attr_group_name";

    /**
     * The value is attr_friend_added_info, which is close to MSG_ATTR_FRIEND_ADDED's
     * attr_friend_added, so the two are easy to mix up.
     */
    public static final String MSG_ATTR_FRIEND_MEET = "attr_friend_added_info";
    public static final String MSG_ATTR_FRIEND_ADDED = "attr_friend_added";
    /** 当前好友的信息变化了，仅用于处理好友信息变化 */
    public static final String MSG_ATTR_FRIEND_INFO_CHANGE = "attr_friend_info_change";

    /** 新成员加入群的(谁邀请，邀请了谁): 1000-1-12 表示1000邀请12,parentID为邀请者的ID，merberID为被邀请者的ID */
    public static final String MSG_ATTR_GROUP_NEW_MEMBER_COME_IN = "attr_group_new_member_come_in";
    /** 新成员加入群的(谁邀请,邀请了谁) attrs中的member */
    public static final String  MSG_ATTR_GROUP_NEW_MEMBER_COME_IN_INFO = "attr_group_new_member_come_in_userId";
    /**
     * The value ends in _type although the constant name does not.
     */
    public static final String MSG_ATTR_GROUP_ADMIN_CHANGED = "attr_group_admin_changed_type";
    public static final String MSG_ATTR_GROUP_ADMIN_CHANGED_INFO = "attr_group_admin_changed_info";
    public static final String MSG_ATTR_GROUP_OWNER_CHANGED = "attr_group_owner_changed";
    public static final String MSG_ATTR_GROUP_OWNER_CHANGED_INFO = "attr_group_owner_changed_info";
    public static final String MSG_ATTR_GROUP_SELF_KICKED_OUT = "attr_group_self_kicked_out";
    public static final String MSG_ATTR_GROUP_SELF_KICKED_OUT_INFO = "attr_group_self_kicked_out_info";
    public static final String MSG_ATTR_GROUP_MEMBER_KICKED_OUT = "attr_group_member_kicked_out";
    /**
     * The value ends in _userid, while the next key ends in _userinfo. The quit key below uses
     * _userId with a capital I, and string matching is case-sensitive.
     */
    public static final String MSG_ATTR_GROUP_MEMBER_KICKED_OUT_INFO = "attr_group_member_kicked_out_userid";
    public static final String MSG_ATTR_GROUP_MEMBER_KICKED_OUT_USER_INFO = "attr_group_member_kicked_out_userinfo";
    public static final String MSG_ATTR_GROUP_MEMBER_QUIT = "attr_group_member_quit";
    public static final String MSG_ATTR_GROUP_MEMBER_QUIT_INFO = "attr_group_member_quit_userId";
    public static final String MSG_ATTR_GROUP_MEMBER_QUIT_NAME = "attr_group_member_quit_userName";
    public static final String MSG_ATTR_GROUP_CHANGE_TYPE ="attr_group_change_type" ;

    //not im chat type
    public static final String MSG_ATTR_NOT_IM_CHAT_TYPE = "attr_friend_not_im_chat_type";

    /**
     * These personal-info values keep mixed case, as in avatarUrl, so comparisons must match case
     * exactly.
     */
    public static final String MSG_ATTR_PERSONAL_INFO_AVATARURL = "attr_personal_info_avatarUrl";
    public static final String MSG_ATTR_PERSONAL_INFO_MD5 = "attr_personal_info_md5";
    public static final String MSG_ATTR_PERSONAL_INFO_NICKNAME = "attr_personal_info_nickname";
    public static final String MSG_ATTR_PERSONAL_INFO_USERNO = "attr_personal_info_userno";
    //处理人的id 可能是被踢人，可能是加好友人，可能是管理员
    public static final String MSG_ATTR_HANDLER_USERID = "attr_handler_id";
}
