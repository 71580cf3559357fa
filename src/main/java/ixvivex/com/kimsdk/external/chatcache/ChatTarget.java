/*
 * Common view of a chat partner, either a user or a group, that the chat target cache stores and
 * sizes.
 */
package ixvivex.com.kimsdk.external.chatcache;

public interface ChatTarget {

    String getKey();

    String getAvatar();

    String getName();

    int size();
}
