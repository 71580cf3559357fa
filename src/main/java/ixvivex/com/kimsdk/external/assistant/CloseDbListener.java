/*
 * CloseDbDispatcher calls this once after its queued closes run, ignores the boolean, and then
 * drops the listener.
 */
package ixvivex.com.kimsdk.external.assistant;

public interface CloseDbListener {
    boolean onDbclosed();
}
