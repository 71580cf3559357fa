/*
 * Single callback that reports connection state as a raw int status.
 */
package ixvivex.com.kimsdk.external.assistant;

public interface ConnectListener {
     void connectStatus(int status);
}
