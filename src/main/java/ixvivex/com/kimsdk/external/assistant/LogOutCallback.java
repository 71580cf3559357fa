/*
 * Completion callback that passes a result code and a message.
 */
package ixvivex.com.kimsdk.external.assistant;

public interface LogOutCallback {

     void operationComplete(int code, String message);
}
