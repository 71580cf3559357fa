/*
 * Single callback, onFriendInfoChange, that passes a long id.
 */
package ixvivex.com.kimsdk.external.assistant;

public interface FriendInfoListener {
    void onFriendInfoChange(long id);
}
