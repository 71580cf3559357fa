/*
 * App-facing callback handing over received chat messages and system messages, each delivered as a
 * list batch.
 */
package ixvivex.com.kimsdk.SendAndRec;

import java.util.List;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;

/**
 * 收到消息的回调api
 */

public interface ReceiveMessageListener {
    void onMessageReceived(List<KMessage> kMessages);
    void onSystemMessageReceived(List<SystemMessage> systemMessages);

}
