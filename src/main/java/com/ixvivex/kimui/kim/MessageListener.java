package com.ixvivex.kimui.kim;

import java.util.List;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;

/**
 * EventDispatcher honours a true return only from onMessageReceived and onMessageRecalled, and
 * only from the tiers it checks. The other results are ignored.
 */
public interface MessageListener {
    /**
     * 处理收到的新消息
     *
     * @param conversationType 会话类型
     * @param conversationId   会话id
     * @param list             消息列表
     * @return 返回 true 将拦截消息传递
     */
    boolean onMessageReceived(int conversationType, String conversationId, List<KMessage> list);


    /**
     * 命令消息
     *
     * @param list 消息列表
     */
    boolean onCmdMessageReceived(List<KMessage> list);


    /**
     * 已读消息
     *
     * @param conversationType 会话类型
     * @param conversationId   会话id
     * @param list             消息列表
     */
    boolean onMessageRead(int conversationType, String conversationId, List<KMessage> list);


    /**
     * 消息撤回
     *
     * @param conversationType 会话类型
     * @param conversationId   会话id
     * @param message          消息
     * @return 返回 true 将拦截消息传递
     */
    boolean onMessageRecalled(int conversationType, String conversationId, KMessage message);
}
