/*
 * Integer codes for how a call ended. The sending side uses 0 to 4 and the receiving side uses 5
 * to 7, and each outcome is described by its own comment.
 */
package com.ixvivex.kimui.ui.model;

public interface MediaMessageType {
    /**
     * 等待发送方接听取消
     * 接听方已拒绝接听
     */
    int SEND_MEDIA_WAIT_CONNECT_CANCEL = 0;

    /**
     * 等待接听超时
     */
    int SEND_MEDIA_WAIT_CONNECT_TIME_OUT = 1;

    /**
     * 等待接听方接听取消(被动)
     */
    int SEND_MEDIA_WAIT_CONNECT_CANCEL_PASSIVITY = 2;

    /**
     * 接听成功后发送挂断消息
     */
    int SEND_MEDIA_CONNECT_SUCCESS_CANCEL = 3;

    /**
     * 接听成功,通话结束方被动(对方挂断)
     */
    int SEND_MEDIA_CONNECT_SUCCESS_CANCEL_PASSIVITY = 4;

    /**
     * 等待接听方接听时自己取消
     */
    int RECEIVE_MEDIA_WAIT_CANCEL = 5;

    /**
     * 已接通后挂断
     */
    int RECEIVE_MEDIA_CONNECT_SUCCESS_CANCEL = 6;

    /**
     * 等待接听方接听时取消(被动)
     * 通话超时自动取消
     * 发送消息方取消
     * 发送消息方在等待时间内挂断
     */
    int RECEIVE_MEDIA_WAIT_CONNECT_CANCEL_PASSIVITY = 7;


}
