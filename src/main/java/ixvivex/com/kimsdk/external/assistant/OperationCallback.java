/*
 * Generic completion callback that passes a result code and a message string.
 */
package ixvivex.com.kimsdk.external.assistant;

public interface OperationCallback {

     void operationComplete(int code, String message);
}
