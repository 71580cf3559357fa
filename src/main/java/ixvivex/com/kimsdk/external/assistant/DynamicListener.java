/*
 * Two callbacks, each of which passes only a user id as a long.
 */
package ixvivex.com.kimsdk.external.assistant;

public interface DynamicListener {
    void recFriendDynamicChange(long userId);
    void recDynamicReplyChange(long userId);
}
