package com.ixvivex.kl.event;

/**
 * 删除好友响应事件
 */
public class DeleteFriendByMe {
}
