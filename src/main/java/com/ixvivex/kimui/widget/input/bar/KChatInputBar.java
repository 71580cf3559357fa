/*
 * Chat input bar that switches between a text field and a hold-to-record voice button. It shows a
 * send or a more button depending on mode and content, and toggles between two emoji icons. Button
 * taps go through onClick to AspectViewClickManager, after which onClickAroundBody dispatches by
 * view id; switching to voice passes through AspectPermissionManager the same way. User actions
 * are reported to the inherited KChatInputBarBaseListener, and host code drives the bar back
 * through setModeKeyboard, setSimpleInputBar, onTextInsert and onExtendMenuContainerHide.
 */
package com.ixvivex.kimui.widget.input.bar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvivex.kimui.R;
import com.ixvivex.kimui.widget.voice.AudioRecorderButton;
import com.ixvivex.kuliaobase.aspect.AspectPermissionManager;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.aspect.annotation.RequestPermission;
import com.ixvivex.kuliaobase.network.KIMNetWorkManager;
import com.ixvivex.kuliaobase.toast.ToastManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 聊天输入栏
 *
 */
public class KChatInputBar extends KChatInputBarBase implements View.OnClickListener {
    /**
     * Built once per class load in initJoinPoints and shared by every instance; one describes
     * onClick, the other switchToVoice.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;
    private static JoinPoint.StaticPart voiceJoinPoint = null;

    private EditText edtContent;
    private ImageView imgVoice;
    private ImageView imgKeyboard;
    private FrameLayout flEmojiIcon;
    private ImageView imgEmojiNormal;
    private ImageView imgEmojiChecked;
    private ImageView imgMore;
    private AudioRecorderButton btnVoice;
    private Button btnSend;

    /**
     * Simple mode hides the voice and more buttons, always shows send, and adds a network check
     * before sending.
     */
    private boolean isSimpleInputBar = false;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("KChatInputBar.java", KChatInputBar.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kimui.widget.input.bar.KChatInputBar", "android.view.View", "v", "", "void"), 152);
        voiceJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "switchToVoice", "com.ixvivex.kimui.widget.input.bar.KChatInputBar", "", "", "", "void"), 185);
    }

    /**
     * Every constructor ends here, so init() runs exactly once per instance.
     */
    public KChatInputBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public KChatInputBar(Context context) {
        this(context, null);
    }

    public KChatInputBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        // Inflates into this view, so each findViewById below must find its id in that layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.k_chat_input_bar_layout, this, true);
        //文字输入栏
        edtContent = view.findViewById(R.id.edtContent);
        imgVoice = view.findViewById(R.id.imgAudio);
        imgKeyboard = view.findViewById(R.id.imgKeyboard);
        imgEmojiNormal = view.findViewById(R.id.imgEmojiNormal);
        imgEmojiChecked = view.findViewById(R.id.imgEmojiChecked);
        flEmojiIcon = view.findViewById(R.id.flEmojiIcon);
        imgMore = view.findViewById(R.id.imgMore);
        btnVoice = view.findViewById(R.id.btnVoice);
        btnSend = view.findViewById(R.id.btnSend);
        //按钮监听事件设置
        imgVoice.setOnClickListener(this);
        imgKeyboard.setOnClickListener(this);
        flEmojiIcon.setOnClickListener(this);
        imgMore.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        // Gaining focus resets the emoji toggle to its normal icon and tells the listener through
        // onEditTextTouch.
        edtContent.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showNormalFaceImage();
                if (listener != null) {
                    listener.onEditTextTouch();
                }
            }
        });

        // Only a press on an already focused field is reported here; the tap that gives focus is
        // reported by the focus listener, so one tap does not fire onEditTextTouch twice.
        // Returning false leaves normal cursor and keyboard handling to the EditText.
        edtContent.setOnTouchListener((v, event) -> {
            if (edtContent.hasFocus() && event.getAction() == MotionEvent.ACTION_DOWN) {
                if (listener != null) {
                    listener.onEditTextTouch();
                }
            }
            return false;
        });

        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isSimpleInputBar) {
                    imgMore.setVisibility(GONE);
                    btnSend.setVisibility(VISIBLE);
                } else {
                    // Spaces and newlines are stripped first, so text made only of them counts as
                    // empty: "  \n" keeps the more button, while "a" swaps in send.
                    if (TextUtils.isEmpty(s.toString().replace(" ", "").replace("\n", ""))) {
                        imgMore.setVisibility(VISIBLE);
                        btnSend.setVisibility(GONE);
                    } else {
                        imgMore.setVisibility(GONE);
                        btnSend.setVisibility(VISIBLE);
                    }
                }
                // Fires on every change, including the clear after sending and text added by
                // onTextInsert.
                if(listener != null){
                    listener.onTyping(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //完成接收音频
        btnVoice.setOnAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
            @Override
            public void onFinish(String filePath, long length) {
                if (listener != null) {
                    listener.onAudioFinish(filePath, length);
                }
            }
        });

        // Runs for every touch event on the record button, not only the first press, so
        // onAudioStart can fire many times per gesture; returning false lets AudioRecorderButton
        // still handle the touch.
        btnVoice.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null) {
                    listener.onAudioStart();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            // This bar, the view and the join point are packed in the order
            // KChatInputBarClickClosure.run unpacks them; the dispatch below runs only when the
            // advice runs that closure.
            AspectViewClickManager.aspectOf().methodAroundClick(new KChatInputBarClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Dispatches by view id; any other id does nothing.
     */
    static final void onClickAroundBody(KChatInputBar bar, View v, JoinPoint joinPoint) {
        int id = v.getId();

        if (id == R.id.imgAudio) {
            // Calls the public method rather than its body, so taps also pass through the
            // permission advice.
            bar.switchToVoice();
        } else if (id == R.id.imgKeyboard) {
            bar.setModeKeyboard();
            bar.showNormalFaceImage();
            if (bar.listener != null) {
                // The same callback fires when entering voice mode, so it tells the listener only
                // that the mode flipped.
                bar.listener.onToggleVoiceBtnClicked();
            }
        } else if (id == R.id.flEmojiIcon) {
            bar.toggleFaceImage();
            if (bar.listener != null) {
                bar.listener.onToggleEmojiClicked();
            }
        } else if (id == R.id.imgMore) {
            bar.showNormalFaceImage();
            if (bar.listener != null) {
                bar.listener.onToggleMoreClicked();
            }
        } else if (id == R.id.btnSend) {
            // Only simple mode checks the network; on failure it shows a toast and returns,
            // leaving the typed text in the field.
            if (bar.isSimpleInputBar && !KIMNetWorkManager.getInstance().isActive()) {
                ToastManager.getInstance().shortToast("网络不可用，请稍后重试");
                return;
            }
            if (bar.listener != null) {
                // The text is sent as typed, untrimmed, and the field is cleared only when a
                // listener took it, so with no listener the text stays.
                bar.listener.onSendBtnClicked(bar.edtContent.getText().toString());
                bar.edtContent.setText("");
            }
        }

    }

    /**
     * Declares storage and audio-recording permissions for AspectPermissionManager, which receives
     * a closure whose run() applies voice mode.
     */
    @RequestPermission(permissions = {Manifest.permission_group.STORAGE, Manifest.permission.RECORD_AUDIO})
    public void switchToVoice() {
        try {
            JoinPoint joinPoint = Factory.makeJP(voiceJoinPoint, this, this);
            AspectPermissionManager.aspectOf().processMethod(new KChatInputBarVoiceClosure(new Object[]{this, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Switches the views to voice mode, resets the emoji icon and tells the listener through
     * onToggleVoiceBtnClicked.
     */
    static final void switchToVoiceAroundBody(KChatInputBar bar, JoinPoint joinPoint) {
        bar.setModeVoice();
        bar.showNormalFaceImage();
        if (bar.listener != null) {
            bar.listener.onToggleVoiceBtnClicked();
        }

    }


    /**
     * 切换表情按钮
     */
    private void toggleFaceImage() {
        // isShown also requires every ancestor to be visible, so while the bar is hidden the
        // toggle always goes to the normal icon.
        if (imgEmojiNormal.isShown()) {
            showSelectedFaceImage();
        } else {
            showNormalFaceImage();
        }
    }

    private void showNormalFaceImage() {
        imgEmojiNormal.setVisibility(VISIBLE);
        imgEmojiChecked.setVisibility(GONE);
    }

    private void showSelectedFaceImage() {
        imgEmojiNormal.setVisibility(GONE);
        imgEmojiChecked.setVisibility(VISIBLE);
    }


    /**
     * More stays visible and send hidden whatever is typed, and the field loses focus.
     */
    private void setModeVoice() {
        edtContent.setVisibility(GONE);
        imgKeyboard.setVisibility(VISIBLE);
        imgVoice.setVisibility(GONE);
        btnSend.setVisibility(GONE);
        imgMore.setVisibility(VISIBLE);
        btnVoice.setVisibility(VISIBLE);
        edtContent.clearFocus();
    }

    /**
     * Returns to text mode and recomputes which right-hand button shows.
     */
    public void setModeKeyboard() {
        if (isSimpleInputBar) {
            edtContent.setVisibility(VISIBLE);
            imgKeyboard.setVisibility(GONE);
            imgVoice.setVisibility(GONE);
            btnVoice.setVisibility(GONE);
            imgMore.setVisibility(GONE);
            btnSend.setVisibility(VISIBLE);
        } else {
            edtContent.setVisibility(VISIBLE);
            imgKeyboard.setVisibility(GONE);
            imgVoice.setVisibility(VISIBLE);
            btnVoice.setVisibility(GONE);
            // This check does not strip spaces or newlines, so text such as "  " shows send here.
            if (TextUtils.isEmpty(edtContent.getText().toString())) {
                imgMore.setVisibility(VISIBLE);
                btnSend.setVisibility(GONE);
            } else {
                imgMore.setVisibility(GONE);
                btnSend.setVisibility(VISIBLE);
            }
        }

    }

    /**
     * Only true changes the views. Passing false later leaves voice hidden until setModeKeyboard
     * shows it again, and more hidden until a text change or setModeKeyboard picks more or send.
     */
    public void setSimpleInputBar(boolean isSimpleInputBar) {
        this.isSimpleInputBar = isSimpleInputBar;
        //简约模式，去掉语音、扩展栏
        if (this.isSimpleInputBar) {
            imgVoice.setVisibility(GONE);
            imgMore.setVisibility(GONE);
            btnSend.setVisibility(VISIBLE);
        }
    }

    @Override
    public EditText getEditText() {
        return edtContent;
    }

    @Override
    public void onEmojiInputEvent(CharSequence chars) {

    }

    @Override
    public void onEmojiDeleteEvent() {

    }

    @Override
    public void onExtendMenuContainerHide() {
        // Only resets the emoji icon to its unselected state.
        showNormalFaceImage();
    }

    @Override
    public void onTextInsert(CharSequence text) {
        // Inserts at the cursor start. setModeKeyboard then leaves voice mode and refreshes the
        // buttons, and the insert itself reaches onTyping through the text watcher.
        int index = edtContent.getSelectionStart();
        Editable editable = edtContent.getEditableText();
        editable.insert(index, text);
        setModeKeyboard();
    }

    public ImageView getImgVoice() {
        return imgVoice;
    }

    public void resetRecord() {
        // Skips the reset when the layout had no btnVoice.
        if (btnVoice != null) {
            btnVoice.recordTerminationReset();
        }
    }

    /**
     * 原样抛出异常，不做包装
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the caught Throwable leaves unchanged; the
        // RuntimeException return type exists only for the throw rethrow(...) form.
        throw (T) thrown;
    }
}
