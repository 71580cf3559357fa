/*
 * Picks the string-resource ids shown in long-press menus, for session list items and for chat
 * messages by message kind. Stream attributes override the message type, and for received messages
 * any revoke entry is filtered out.
 */
package com.ixvivex.kimui.app;

import com.ixvivex.kimui.R;
import com.ixvivex.kimui.util.MessageUtils;
import com.ixvivex.kimui.widget.dialog.KSimpleListDialog;

import java.util.Arrays;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;

public class KimUILongClickConstant {

    private static final int[] EDIT_RECENT_MESSAGE_MENU = {R.string.session_top_chat_cancel, R.string.session_delete_chat, R.string.session_delete_session_message};
    private static final int[] EDIT_RECENT_MESSAGE_MENU_TOP = {R.string.session_top_chat, R.string.session_delete_chat, R.string.session_delete_session_message};
    private static final int[] TEXT = {R.string.msg_item_copy, R.string.msg_item_delete, R.string.msg_item_forward, R.string.msg_item_collect, R.string.msg_item_revoke};
    private static final int[] EXPRESSION = {R.string.msg_item_delete, R.string.msg_item_forward, R.string.msg_item_collect_expression, R.string.msg_item_revoke};
    private static final int[] IMAGE = {R.string.msg_item_delete, R.string.msg_item_forward, R.string.msg_item_collect, R.string.msg_item_collect_expression, R.string.msg_item_revoke};
    private static final int[] LOCATION = {R.string.msg_item_delete, R.string.msg_item_revoke};
    private static final int[] VIDEO = {R.string.msg_item_forward, R.string.msg_item_delete, R.string.msg_item_collect, R.string.msg_item_revoke};
    private static final int[] FILE = {R.string.msg_item_forward, R.string.msg_item_delete, R.string.msg_item_collect, R.string.msg_item_revoke};
    private static final int[] VOICE = {R.string.msg_item_play, R.string.msg_item_delete, R.string.msg_item_collect, R.string.msg_item_revoke};
    private static final int[] STREAM = {R.string.msg_item_delete};


    /**
     * isTop true means the session is already pinned, so the menu offers cancel-pin first;
     * otherwise it offers pin.
     */
    public static int[] getRecentMessageItems(boolean isTop) {
        if (isTop) {
            return EDIT_RECENT_MESSAGE_MENU;
        }
        return EDIT_RECENT_MESSAGE_MENU_TOP;
    }

    public static int[] getChatMenuItems(KMessage message) {
        int[] items = null;
        // Audio or video stream messages only offer delete, whatever their msgType.
        if (message.hasAttr("attr_audio_stream") ||
                message.hasAttr("attr_video_stream")) {
            items = STREAM;
        } else {
            // 1:文本 5:位置 2:图片 3:语音 4:视频 6:文件
            if (message.msgType() == 1) {
                // Text messages that MessageUtils marks as expressions get the expression menu,
                // which has no copy entry.
                if (MessageUtils.isExpressionMessage(message)) {
                    items = EXPRESSION;
                } else {
                    items = TEXT;
                }
            } else if (message.msgType() == 5) {
                items = LOCATION;
            } else if (message.msgType() == 2) {
                items = IMAGE;
            } else if (message.msgType() == 3) {
                items = VOICE;
            } else if (message.msgType() == 4) {
                items = VIDEO;
            } else if (message.msgType() == 6) {
                items = FILE;
            } else {
                items = TEXT;
            }
        }

        // 收到的消息不能撤回
        if (message.direction() == 2) {
            // Copies every entry except those equal to KSimpleListDialog.REVOKE into a same-sized
            // array, counting kept entries in revokeIndex, then trims to that count; e.g. five
            // entries with one match give revokeIndex 4 and a four-entry menu.
            int[] new_items = new int[items.length];
            int revokeIndex = 0;
            for (int i = 0; i < items.length; i++) {
                if (items[i] == KSimpleListDialog.REVOKE) {
                    continue;
                }
                new_items[revokeIndex] = items[i];
                revokeIndex += 1;
            }
            return Arrays.copyOf(new_items, revokeIndex);
        }
        // Otherwise the shared static array itself is returned, so callers must not modify it.
        return items;
    }
}
