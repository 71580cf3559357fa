/*
 * Completion for a batch send: result, message and timestamp, plus two long-id lists named
 * invalideIds and invalideKickedIds.
 */
package ixvivex.com.kimsdk.external.assistant;

import java.util.List;

public interface SendBatchMsgCallback {


     void operationComplete(int result, String message, long timestamp, List<Long> invalideIds, List<Long> invalideKickedIds);
}
