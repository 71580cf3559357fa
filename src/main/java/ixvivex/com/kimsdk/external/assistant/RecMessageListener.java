package ixvivex.com.kimsdk.external.assistant;

import java.util.List;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;

/**
 * 消息接收
 */
public interface RecMessageListener {
    /** 收到消息(此方法是收到在线消息)                */

    void onMessageReceived(String belongId, int chatType, List<KMessage> messages);


    /** 收到透传类型消息(用于业务指令的处理)           */
    void onCmdMessageReceived(List<KMessage> messages);

    /**
     * 收到撤回消息
     *
     * @param msg    撤回消息
     */
    void onMessageRecalled(String belongId, int chatType , List<KMessage> msg);

}
