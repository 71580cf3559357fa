package com.ixvivex.kl.constant;

/**
 * describe:数量限制
 */
public class NumLimit {

    //用户加入的群数量上限
    public static final int GROUP_NUM_LIMIT = 100;

    //群的成员数量上限
    public static final int GROUP_MEMBER_LIMIT = 500;

    //群的管理员数量上限
    public static final int GROUP_ADMIN_LIMIT = 5;

    //好友数量上限
    public static final int FRIEND_NUM_LIMIT = 5001;


}
