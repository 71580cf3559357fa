/*
 * Fans message events out to listeners held in three priority lists, HIGH, MEDIUM and LOW, which
 * are walked in that order. For new messages, a HIGH or MEDIUM listener that returns true stops
 * delivery to everyone after it. For recalls only HIGH listeners can stop delivery, and command
 * messages reach HIGH listeners alone. Listeners are registered and removed per priority, and one
 * listener may sit in several lists.
 */
package com.ixvivex.kimui.kim;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;

public class EventDispatcher {
    private List<MessageListener> messageListenerHigh = new ArrayList<>();
    private List<MessageListener> messageListenerMedium = new ArrayList<>();
    private List<MessageListener> messageListenerLow = new ArrayList<>();


    /**
     * A listener already in the chosen list is not added twice, and an unknown priority value is
     * ignored without error.
     */
    public void addMessageListener(@EventPriority int priority, MessageListener listener) {
        switch (priority) {
            case EventPriority.HIGH:
                if (!messageListenerHigh.contains(listener)) {
                    messageListenerHigh.add(listener);
                }
                break;
            case EventPriority.MEDIUM:
                if (!messageListenerMedium.contains(listener)) {
                    messageListenerMedium.add(listener);
                }
                break;
            case EventPriority.LOW:
                if (!messageListenerLow.contains(listener)) {
                    messageListenerLow.add(listener);
                }
                break;
            default:
        }
    }

    public void removeMessageListener(@EventPriority int priority, MessageListener listener) {
        switch (priority) {
            case EventPriority.HIGH:
                messageListenerHigh.remove(listener);
                break;
            case EventPriority.MEDIUM:
                messageListenerMedium.remove(listener);
                break;
            case EventPriority.LOW:
                messageListenerLow.remove(listener);
                break;
            default:
        }
    }

    /**
     * Arguments arrive as id then type and are passed on as type then id, the order that
     * MessageListener declares.
     */
    public void onMessageReceived(String conversationId, int conversationType, List<KMessage> list) {
        for (MessageListener listener : messageListenerHigh) {
            if (listener.onMessageReceived(conversationType, conversationId, list)) {
                return;
            }
        }

        for (MessageListener listener : messageListenerMedium) {
            if (listener.onMessageReceived(conversationType, conversationId, list)) {
                return;
            }
        }

        // The return values of LOW listeners are ignored, since no later list remains to skip.
        for (MessageListener listener : messageListenerLow) {
            listener.onMessageReceived(conversationType, conversationId, list);
        }
    }

    /**
     * MEDIUM and LOW listeners never receive command messages, and every return value here is
     * ignored.
     */
    public void onCmdMessageReceived(List<KMessage> list) {
        for (MessageListener listener : messageListenerHigh) {
            listener.onCmdMessageReceived(list);
        }
    }

    public void onMessageRecalled(String conversationId, int conversationType, KMessage message) {
        for (MessageListener listener : messageListenerHigh) {
            if (listener.onMessageRecalled(conversationType, conversationId, message)) {
                return;
            }
        }

        // Once past the HIGH list, every MEDIUM and LOW listener is called, whatever it returns.
        for (MessageListener listener : messageListenerMedium) {
            listener.onMessageRecalled(conversationType, conversationId, message);
        }

        for (MessageListener listener : messageListenerLow) {
            listener.onMessageRecalled(conversationType, conversationId, message);
        }
    }

    /**
     * Source retention means the IntDef only drives compile-time lint checks on the priority
     * arguments; at runtime they are plain ints.
     */
    @IntDef({EventPriority.HIGH, EventPriority.LOW, EventPriority.MEDIUM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventPriority {
        int HIGH = 1;
        int MEDIUM = 2;
        int LOW = 3;
    }

}
