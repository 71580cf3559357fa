/*
 * Task queued in CloseDbDispatcher; the dispatcher ignores closeDb's boolean result.
 */
package ixvivex.com.kimsdk.external.assistant;

public interface CloseDbFutureListener {
    boolean closeDb();
}
