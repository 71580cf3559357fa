/*
 * Turns incoming and recalled chat messages into system notifications, acting as a listener that
 * the dispatcher calls. For new messages it filters the list, reads an unread count from the
 * database and picks one of two notification forms. For recalls it picks the form by conversation
 * type. Both paths attach a PendingIntent from getSessionIntent that opens the main activity with
 * the conversation type and id as extras, and every callback returns false, so this listener never
 * stops delivery to other listeners.
 */
package com.ixvivex.kimui.kim;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.StringUtils;
import com.ixvivex.kimui.R;
import com.ixvivex.kimui.app.KimUI;
import com.ixvivex.kimui.util.ContactUtils;
import com.ixvivex.kimui.util.MessageUtils;
import com.ixvivex.kimui.util.NotificationUtils;
import com.ixvivex.kuliaobase.base.Common;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ixvivex.com.kimsdk.external.conversation.KConversation;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.storage.DbManager;

public class AppMessageListener implements MessageListener {
    @Override
    public boolean onMessageReceived(int conversationType, String conversationId, List<KMessage> list) {
        // Keeps only the messages that MessageUtils.isHintMessage rejects; the received list
        // itself is left unchanged and is still used below.
        List<KMessage> messageList = new ArrayList<>();
        for (KMessage message : list){
            if (!MessageUtils.isHintMessage(message)) {
                messageList.add(message);
            }
        }

        // Nothing is notified when every message was filtered out, and this return also guarantees
        // the original list is non-empty before its last element is read below.
        if (messageList.isEmpty()) {
            return false;
        }

        KConversation conversation = DbManager.getInstance().getConversationTbManager().searchConversation(conversationId);
        // With no stored conversation, the last read id falls back to 0 before it is passed to the
        // unread count.
        long lastReadMsgId;
        if (conversation != null) {
            lastReadMsgId = conversation.getLastReadMsgAutoId();
        } else {
            lastReadMsgId = 0;
        }

        // Uses the auto id of the last message of the unfiltered list, not of messageList,
        // together with the last read id, so a trailing filtered message still sets this bound.
        long unreadMsgCount = DbManager.getInstance().getMsgTbManager().unreadMsgCount(conversationId, list.get(list.size() - 1).getAutoId(), lastReadMsgId);

        String displayName = ContactUtils.displayName(conversationId, conversationType);
        // More than one unread message gives a generic title and a content string formatted with
        // the display name and the count, for example 3. A count of one or less shows the first
        // kept message's headline under the display name instead.
        if (unreadMsgCount > 1) {
            NotificationUtils.ins().showIMDefault(
                    //tag
                    conversationId,
                    //type
                    conversationType,
                    //title
                    StringUtils.getString(R.string.im_notification_title_new_msg),
                    //content
                    StringUtils.getString(R.string.receive_new_message, displayName,unreadMsgCount),
                    //intent
                    getSessionIntent(conversationType, conversationId)
            );
        } else {
            NotificationUtils.ins().showIMDefault(
                    //tag
                    conversationId,
                    //type
                    conversationType,
                    //title
                    displayName,
                    //content
                    MessageUtils.getSenderNameInGroupChat(messageList.get(0)) + messageList.get(0).headLine(),
                    //intent
                    getSessionIntent(conversationType, conversationId)
            );
        }
        return false;
    }

    @Override
    public boolean onMessageRecalled(int conversationType, String conversationId, KMessage message) {
        String displayName = ContactUtils.displayName(message);
        // Type 1 shows the recall headline alone, while every other type prefixes it with the
        // sender name, matching the single-message form used for new messages.
        if (conversationType == 1) {
            NotificationUtils.ins().showIMDefault(
                    //tag
                    conversationId,
                    //type
                    conversationType,
                    //title
                    displayName,
                    //content
                    MessageUtils.recallMsgHeadline(message),
                    //intent
                    getSessionIntent(conversationType, conversationId)
            );
        } else {
            NotificationUtils.ins().showIMDefault(
                    //tag
                    conversationId,
                    //type
                    conversationType,
                    //title
                    displayName,
                    //content
                    MessageUtils.getSenderNameInGroupChat(message) + MessageUtils.recallMsgHeadline(message),
                    //intent
                    getSessionIntent(conversationType, conversationId)
            );
        }

        return false;
    }

    @Override
    public boolean onMessageRead(int conversationType, String conversationId, List<KMessage> list) {
        return false;
    }

    private PendingIntent getSessionIntent(int conversationType, String conversationId) {
        final KimUI ui = KimUI.ins();
        Context context = ui.context();
        // SINGLE_TOP with CLEAR_TOP brings an existing main activity instance forward and closes
        // the activities above it, instead of stacking a new copy.
        Intent intent = new Intent(context, Common.getCommonProxy().getMainActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("conversationType", conversationType);
        intent.putExtra("conversationId", conversationId);
        // A random request code keeps each notification's PendingIntent separate, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of another pending notification; two
        // equal random values would still share one.
        return PendingIntent.getActivity(context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public boolean onCmdMessageReceived(List<KMessage> messageList) {
        return false;
    }

}
