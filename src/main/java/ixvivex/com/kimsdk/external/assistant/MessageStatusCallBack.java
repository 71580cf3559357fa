package ixvivex.com.kimsdk.external.assistant;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;

/**
 * 消息状态回调
 */
public interface MessageStatusCallBack {
    /** 消息开始发送时回调 */
    void onAttach(KMessage Message);
    /** 发送成功回调 */
    void onSuccess(KMessage Message);
    /** 发送失败回调 */
    void onFailed(KMessage Message, int code, String message);
}
