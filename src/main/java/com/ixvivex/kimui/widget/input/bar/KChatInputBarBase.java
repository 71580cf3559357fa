/*
 * Abstract base for chat input bars. It holds the single listener a subclass uses to report sends,
 * toggles, typing and recording, and declares the calls the host makes back into the bar, such as
 * inserting text and reporting that the menu panel was hidden.
 */
package com.ixvivex.kimui.widget.input.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;

public abstract class KChatInputBarBase extends RelativeLayout {

    /**
     * One listener per bar. It may be null, since KChatInputBar checks it before each call.
     */
    protected KChatInputBarBaseListener listener;

    public KChatInputBarBase(Context context) {
        this(context, null);
    }

    public KChatInputBarBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KChatInputBarBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any earlier listener.
     */
    public void setKChatInputBarBaseListener(KChatInputBarBaseListener listener) {
        this.listener = listener;
    }

    public abstract EditText getEditText();

    public abstract void onEmojiInputEvent(CharSequence chars);

    public abstract void onEmojiDeleteEvent();

    public abstract void onExtendMenuContainerHide();

    public abstract void onTextInsert(CharSequence text);

    public interface KChatInputBarBaseListener {
        void onSendBtnClicked(String content);

        void onToggleEmojiClicked();

        void onToggleMoreClicked();

        void onToggleVoiceBtnClicked(); //切换语音点击

        void onEditTextTouch(); //文本框编辑点击

        /**
         * Same arguments as TextWatcher.onTextChanged, passed through unchanged.
         */
        void onTyping(CharSequence s, int start, int before, int count);

        void onAudioStart();

        /**
         * Receives the file path and length from the record button's finish callback.
         */
        void onAudioFinish(String filePath, long length);
    }
}
