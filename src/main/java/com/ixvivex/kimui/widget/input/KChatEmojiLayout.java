/*
 * Inflates the emoji panel layout into itself when constructed and exposes the PandaEmoView found
 * in it, which KChatInputMainLayout then binds to its edit text.
 */
package com.ixvivex.kimui.widget.input;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvivex.kimui.R;
import com.pandaq.emoticonlib.view.PandaEmoView;

/**
 * 表情布局
 */
public class KChatEmojiLayout extends LinearLayout {
    private PandaEmoView emojiLayout;
    public KChatEmojiLayout(Context context) {
        this(context,null);
    }

    public KChatEmojiLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public KChatEmojiLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // With attachToRoot set to true, inflate returns this layout itself, so the lookup below
        // searches the newly added children.
        View emojiView = LayoutInflater.from(getContext()).inflate(R.layout.k_chat_input_emoji_layout, this, true);
        emojiLayout = (PandaEmoView) emojiView.findViewById(R.id.emoticonView);
    }

    public PandaEmoView getPandaEmoView() {
        return emojiLayout;
    }

}
