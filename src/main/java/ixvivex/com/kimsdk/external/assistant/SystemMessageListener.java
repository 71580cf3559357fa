/*
 * Delivers a batch of SystemMessage objects through onSystemMessageReceived, with no return value.
 */
package ixvivex.com.kimsdk.external.assistant;

import java.util.List;

import ixvivex.com.kimsdk.external.personnel.SystemMessage;

public interface SystemMessageListener {

     void onSystemMessageReceived(List<SystemMessage> messages);
}
