/*
 * Single completion callback that carries a result code, a message text and the fetched KMessage
 * list.
 */
package ixvivex.com.kimsdk.external.assistant;

import java.util.List;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;

public interface GetHisMsgCallback {
   void operationComplete(int result, String message, List<KMessage> messages);
}
