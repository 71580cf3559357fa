/*
 * Send callback that ignores every result, error code, message and timestamp passed to it.
 */
package ixvivex.com.kimsdk.SendAndRec;

import ixvivex.com.kimsdk.protocol.message.InnerMessage;

public class DefaultSendMessageCallback implements SendMessageCallback {
    @Override
    public void operationComplete(long msgId, int errorCode, String errorMsg, InnerMessage secondary, long sendingTimestamp) {

    }
}
