package ixvivex.com.kimsdk.external.assistant;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;

/**
 * 有文件的发送结果回调
 */
public interface MsgWithFileStatusCallBack extends MessageStatusCallBack {
    /**
     * 文件上传成功
     * */
   void onFileUploadSuccess(KMessage message);
}
