/*
 * Callback that receives a conversation after it changes.
 */
package ixvivex.com.kimsdk.external.conversation;

public interface ConversationListener {
    void onUpdate(KConversation conversation);
}
