/*
 * Delivers a batch of SystemMessage objects, using the same method shape as RecSysMessageListener.
 */
package ixvivex.com.kimsdk.external.assistant;

import java.util.List;

import ixvivex.com.kimsdk.external.personnel.SystemMessage;

public interface RecNewFriendListener {
    void onSysMessageReceived(List<SystemMessage> messages);
}
