package ixvivex.com.kimsdk.protocol.BodyInfo;

/**
 * 消息CmdMsg的cmd字段取值
 **/
public class CmdType {

    /**
     * 我的信息变更
     **/
    public static final int MY_INFO_CHANGE = 10;
    /**
     * 对方同意将自己添加为好友 同意时对方应该以json返回对方的相关信息.
     **/
    public static final int ADD_FRIEND_INFORM = 12;
    /**
     * 自己向对方应用添加好友
     **/
    public static final int ADD_FRIEND_APPLY_VERTIFY = 13;
    /**
     * 对方主动加自己为好友 可以同意也可以不同意。
     **/
    public static final int REPLY_FRIEND_APPLY_VERTIFY = 14;
    /**
     * 对方被对方删除好友.
     **/
    public static final int DELETE_FRIEND_INFORM = 15;
    /**
     * 群信息被修改.
     **/
    public static final int GROUP_INFO_CHANGE = 16;
    /**
     * 群邀请.
     **/
    public static final int INVEITE_JOIN_GROUP = 17;
    /**
     * 群内某人同意或者拒绝了某人加群.
     **/
    public static final int JOIN_GROUP_RESULT_NOTIFY = 18;
    /**
     * 管理员同意某人加群申请.
     **/
    public static final int APPLY_JOIN_GROUP_VERTIFY = 19;
    /**
     * 群主剔除群成员.
     **/
    public static final int GROUP_MEMBER_REDUCE_KICKED = 21;

    /**
     * 群成员退群.
     **/
    public static final int GROUP_MEMBER_REDUCE_QUIT = 20;
    /**
     * 群管理员变更.
     **/
    public static final int GROUP_ADMIN_CHANGE = 22;

    /**
     * 群主变更.
     **/
    public static final int GROUP_MASTER_CHANGE = 23;
    /**
     * 群公告更新.
     **/
    public static final int GROUP_NOTICE_CHANGE = 24;
    /**
     * 动态变化
     **/
    public static final int DYNAMIC_CHANGE = 25;

    /**
     * 动态回复变化
     **/
    public static final int DYNAMIC_REPLY_CHANGE = 26;

    /**
     * 用户被锁定
     **/
    public static final int USER_LOCKED = 28;

    /**
     * 用户被锁定回复
     **/
    public static final int USER_LOCKED_REPLY = 29;

    /**
     * 申请加入未验证群
     **/
    public static final int APPLY_JOIN_GROUP_UN_VERTIFY = 30;

    /**
     * 群主解散群
     **/
    public static final int GROUP_DISSOLVE = 31;

    /**
     * 被邀请加入回复.
     **/
    public static final int GROUP_INVITED_REPLY = 32;

}
