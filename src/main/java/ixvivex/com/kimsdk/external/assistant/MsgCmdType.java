/*
 * Int codes for command message types, running without gaps from 11 to 29, each a distinct value.
 * A new code must avoid that whole range.
 */
package ixvivex.com.kimsdk.external.assistant;

public class MsgCmdType {
    /**
     * 被服务器踢掉
     */
    public static final int CMD_KICKED_OUT = 11;

    /**新增好友透传 验证*/
    public static final int CMD_ADD_FRIEND_UN_VERIFY = 12;
    /**新增好友申请验证*/
    public static final int CMD_ADD_FRIEND_APPLY = 13;
    /**新增好友申请验证结果*/
    public static final int CMD_ADD_FRIEND_APPLY_RESPONSE = 14;
    /**删好友*/
    public static final int CMD_DELETE_FRIEND = 15;
    /**群信息变化*/
    public static final int CMD_CHATGROUP_INFO_CHANGE = 16;
    /** 邀请成员进群*/
    public static final int CMD_CHATGROUP_INVITE = 17;
    /**成员加入群*/
    public static final int CMD_CHATGROUP_MEMBER_ADD = 18;
    /**群申请*/
    public static final int CMD_CHATGROUP_APPLY = 19;
    /**成员退出群*/
    public static final int CMD_CHATGROUP_QUIT = 20;
    /**群 踢人*/
    public static final int CMD_CHATGROUP_KICK = 21;
    /**群 管理员添加、移除*/
    public static final int CMD_CHATGROUP_MANAGER_CHANGE = 22;
    /**群主转让群*/
    public static final int CMD_CHATGROUP_MASTER_CHANGE = 23;
    /**群发公告*/
    public static final int CMD_CHATGROUP_NOTICE = 24;
    public static final int CMD_DYNAMIC_NUM_CHANGE = 25;
    public static final int CMD_PRAISE_CHANGE = 26;
    public static final int CMD_REVIEWED_CHANGE = 27;
    /** 用户被屏蔽了*/
    public static final int CMD_USER_BELOCKED_NOTIFY = 28;
    /** 以前屏蔽了对方，对方不接收我的消息*/
    public static final int CMD_USER_LOCKED_RESPONSE = 29;
}
