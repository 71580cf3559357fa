/*
 * Chat input area made of an input bar and a shared panel, flEmojiMoreView, that shows either the
 * emoji view or the more-actions view in place of the soft keyboard. The listener set in
 * initChatInputBar forwards text, send and audio events to KChatInputMainListener and turns toggle
 * clicks into switches between keyboard, emoji and more. The panel takes KimUI's stored keyboard
 * height, and during a switch the bound content view's height is locked and its weight restored
 * 200 ms later, so the content does not jump. bindToContent must be called before any switch that
 * locks the height, because lockContentHeight dereferences flContent. Keyboard height is measured
 * from the window's visible frame, the root height and the root's stable bottom inset.
 */
package com.ixvivex.kimui.widget.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.KeyboardUtils;
import com.ixvivex.kimui.R;
import com.ixvivex.kimui.app.KimUI;
import com.ixvivex.kimui.app.KimUIConfig;
import com.ixvivex.kimui.util.KCommonUtils;
import com.ixvivex.kimui.util.SPUtils;
import com.ixvivex.kimui.widget.input.bar.KChatInputBar;
import com.ixvivex.kimui.widget.input.bar.KChatInputBarBase;
import com.ixvivex.kuliaobase.utils.ThreadUtils;
import com.pandaq.emoticonlib.PandaEmoManager;
import com.pandaq.emoticonlib.listeners.IEmoticonMenuClickListener;
import com.pandaq.emoticonlib.listeners.IStickerSelectedListener;
import com.pandaq.emoticonlib.view.PandaEmoView;

import java.lang.reflect.Field;

/**
 * 聊天输入主布局
 */
public class KChatInputMainLayout extends LinearLayout {
    /**
     * 输入框布局
     */
    private KChatInputBar kChatInputBar;
    /**
     * 表情布局
     */
    private KChatEmojiLayout kChatEmojiLayout;
    /**
     * The same view instance as kChatEmojiLayout.getPandaEmoView(), assigned in initEmojiLayout
     * during construction.
     */
    private PandaEmoView emojiLayout;
    /**
     * 更多布局
     */
    private KChatMoreLayout kChatMoreLayout;

    /**
     * 简单输入布局
     */
    private boolean isSimpleInputBar = false;

    public KChatInputMainLayout(Context context) {
        this(context, null);
    }

    public KChatInputMainLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KChatInputMainLayout(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public void init(AttributeSet attrs) {

        //获取是Kchat输入布局属性集合
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.KChatInputMainLayout);

        //获取输入布局  是否是简单布局
        isSimpleInputBar = typedArray.getBoolean(R.styleable.KChatInputMainLayout_isSimpleInputBar, false);
        // Recycled only after the last attribute has been read, because values cannot be read from
        // the array once it is recycled.
        typedArray.recycle();

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.k_chat_input_main_layout, this, true);

        //文字输入布局控件
        kChatInputBar = (KChatInputBar) rootView.findViewById(R.id.kChatInputBar);
        //点击文字输入布局  表情一体布局控件
        kChatEmojiLayout = (KChatEmojiLayout) rootView.findViewById(R.id.kChatEmojiLayout);
        //点击文字输入布局  更多控件
        kChatMoreLayout = (KChatMoreLayout) rootView.findViewById(R.id.kChatMoreLayout);
        //表情更多一体布局
        flEmojiMoreView = (FrameLayout) rootView.findViewById(R.id.flEmojiMoreView);

        // The order matters: initEmojiLayout attaches the emoji view to the input bar's edit text,
        // so both views must already have been found above.
        initChatInputBar();

        initEmojiLayout();

        initChatMoreLayout();
    }

    /**
     * 初始化聊天文字输入框布局
     */
    private void initChatInputBar() {
        kChatInputBar.setKChatInputBarBaseListener(new KChatInputBarBase.KChatInputBarBaseListener() {
            @Override
            public void onSendBtnClicked(String message) {
                if (kChatInputMainListener != null) {
                    kChatInputMainListener.onSendBtnClicked(message);
                }
            }

            @Override
            public void onTyping(CharSequence text, int start, int before, int count) {
                if (kChatInputMainListener != null) {
                    kChatInputMainListener.onTyping(text, start, before, count);
                }
            }

            @Override
            public void onAudioStart() {
                if (kChatInputMainListener != null) {
                    kChatInputMainListener.onAudioStart();
                }
            }

            @Override
            public void onAudioFinish(String filePath, long durationMs) {
                if (kChatInputMainListener != null) {
                    kChatInputMainListener.onAudioFinish(filePath, durationMs);
                }
            }

            // The panel is closed first, and the keyboard then follows the voice image: if it is
            // visible the keyboard is raised and focused, otherwise it is hidden.
            @Override
            public void onToggleVoiceBtnClicked() {
                hideEmojiMoreView();

                if(kChatInputBar.getImgVoice().isShown()){
                    showSoftInput();
                }else{
                    hideSoftInput();
                }
            }

            @Override
            public void onToggleMoreClicked() {
                //输入框选中“更多图标“时
                toggleMore();
                // The panel state is switched before the outer listener is told, so that listener
                // sees the new layout.
                onTouchEditText();
            }

            @Override
            public void onToggleEmojiClicked() {
                //输入框选中“表情图标“
                toggleEmoji();
                onTouchEditText();
            }

            @Override
            public void onEditTextTouch() {
                // Only when the panel is open: the content height is locked while the panel is
                // swapped for the keyboard, so the message area keeps its size during the swap.
                if (flEmojiMoreView.isShown()) {
                    lockContentHeight();
                    hideEmojiMoreView();
                    showSoftInput();
                    unlockContentHeight();//解锁内容高度
                }

                onTouchEditText();
            }
        });
        // Applies the isSimpleInputBar attribute read in init, after the listener is in place.
        kChatInputBar.setSimpleInputBar(isSimpleInputBar);
    }

    /**
     * 设置表情布局—额外点击操作
     */
    public void setEmotionExtClickListener(IEmoticonMenuClickListener listener) {
        // A null listener is ignored, so the one registered earlier stays in effect.
        if (listener != null) {
            emojiLayout.setEmoticonMenuClickListener(listener);
        }
    }

    /**
     * 设置表情布局—点击事件
     */
    public void setEmotionSelectedListener(IStickerSelectedListener listener) {
        if (listener != null) {
            emojiLayout.setEmoticonSelectedListener(listener);
        }
    }

    /**
     * 初始化表情布局
     */
    private void initEmojiLayout() {
        emojiLayout = kChatEmojiLayout.getPandaEmoView();
        //开启表情自动解析管理
        PandaEmoManager.getInstance().manage(emojiLayout);
        //绑定 EditText
        emojiLayout.attachEditText(kChatInputBar.getEditText());
    }

    /**
     * 初始化更多布局
     */
    private void initChatMoreLayout() {
        kChatMoreLayout.setMoreItemListener(new KChatMoreLayout.MoreItemListener() {
            @Override
            public void onItemClick(int index) {
                if (kChatInputMainListener != null) {
                    kChatInputMainListener.onMoreItemClick(index);
                }
            }
        });
    }

    /**
     * Stays null until setKChatInputMainListener is called; every forward checks for null, so
     * events are dropped until then.
     */
    private KChatInputMainListener kChatInputMainListener;

    /**
     * 监听
     */
    public interface KChatInputMainListener {
        void onSendBtnClicked(String message);

        /**
         * 点击更多布局中的条目时
         */
        void onMoreItemClick(int index);

        /**
         * 点击“文字输入框”时
         */
        void onTouchEditText();

        void onTyping(CharSequence text, int start, int before, int count);

        /**
         * 开始录音
         */
        void onAudioStart();

        /**
         * 结束录音
         */
        void onAudioFinish(String filePath, long durationMs);
    }

    public void setKChatInputMainListener(KChatInputMainListener kChatInputMainListener) {
        this.kChatInputMainListener = kChatInputMainListener;
    }

    /**
     * Holds both panels; whether it is shown decides which branch toggleMore and toggleEmoji take,
     * and isShown is also false while any ancestor is hidden.
     */
    private FrameLayout flEmojiMoreView;

    /**
     * 输入框选中“更多图标“时
     */
    protected void toggleMore() {
        // Three cases: the panel is open with the more view, so it goes back to the keyboard; the
        // panel is open with the emoji view, so it switches to the more view in place at the same
        // height; or the panel is closed, so it opens with the more view, locking the content only
        // when the keyboard is up, because the panel then takes the keyboard's place.
        if (flEmojiMoreView.isShown()) {
            if (kChatMoreLayout.isShown()) {
                lockContentHeight();//锁定内容高度
                hideEmojiMoreView();
                showSoftInput();//隐藏表情和更多布局  弹出键盘
                unlockContentHeight();
            } else {
                hideSoftInput();

                kChatEmojiLayout.setVisibility(GONE);
                kChatMoreLayout.setVisibility(VISIBLE);//隐藏键盘，显示更多布局
                kChatInputBar.setModeKeyboard();
            }
        } else {
            if (isSoftInputShown()) {
                lockContentHeight();
                showEmojiMoreView(false);
                unlockContentHeight();
            } else {
                showEmojiMoreView(false);
            }
        }
    }

    /**
     * 输入框选中“表情图标“时
     */
    protected void toggleEmoji() {
        // Mirrors toggleMore with the emoji and more views swapped.
        if (flEmojiMoreView.isShown()) {
            if (kChatEmojiLayout.isShown()) {
                lockContentHeight();//锁定内容高度
                hideEmojiMoreView();
                showSoftInput();//隐藏表情和更多布局  弹出键盘
                unlockContentHeight();
            } else {
                hideSoftInput();

                kChatMoreLayout.setVisibility(GONE);
                kChatEmojiLayout.setVisibility(VISIBLE);//隐藏键盘，显示表情布局
                kChatInputBar.setModeKeyboard();
            }
        } else {
            if (isSoftInputShown()) {
                lockContentHeight();
                showEmojiMoreView(true);
                unlockContentHeight();
            } else {
                showEmojiMoreView(true);
            }
        }
    }

    /**
     * 点击“文字输入框”时
     */
    private void onTouchEditText() {
        if (kChatInputMainListener != null) {
            kChatInputMainListener.onTouchEditText();
        }
    }

    /**
     * 显示表情更多布局
     *
     * @param shouldDisplayEmojiLayout true 显示表情布局，false 显示更多布局
     */
    private void showEmojiMoreView(boolean shouldDisplayEmojiLayout) {
        if (shouldDisplayEmojiLayout) {
            //显示表情布局
            kChatEmojiLayout.setVisibility(VISIBLE);
            kChatMoreLayout.setVisibility(GONE);
        } else {
            //显示更多布局
            kChatEmojiLayout.setVisibility(GONE);
            kChatMoreLayout.setVisibility(VISIBLE);
        }
        hideSoftInput();
        // The height is assigned before the visibility change, so the layout pass that the change
        // triggers uses the keyboard height.
        flEmojiMoreView.getLayoutParams().height = KimUI.ins().getSoftKeyboardHeight();//设置布局高度为原本键盘高度
        flEmojiMoreView.setVisibility(VISIBLE);
        kChatInputBar.setModeKeyboard();
    }

    /**
     * 隐藏表情更多布局
     */
    private void hideEmojiMoreView() {
        // The child views are hidden and the bar is notified even when the panel is already
        // hidden, so repeated calls leave the same state.
        if (flEmojiMoreView.isShown()) {
            flEmojiMoreView.setVisibility(GONE);
        }
        kChatEmojiLayout.setVisibility(GONE);
        kChatMoreLayout.setVisibility(GONE);
        kChatInputBar.onExtendMenuContainerHide();
    }

    /**
     * 模拟点击语音图标
     */
    public void performClickVoiceIco() {
        kChatInputBar.getImgVoice().performClick();
    }

    /**
     * 设置会话类型
     */
    public void setSessionType(int sessionType) {
        kChatMoreLayout.setSessionType(sessionType).create();
    }

    /**
     * 判断输入软件盘是否显示
     */
    public boolean isSoftInputShown() {
        // Below API 21, a frame-based height is used, which also stores positive results; from API
        // 21 on, the height accounts for the status bar and the stable inset. A result of 0 means
        // no keyboard.
        return Build.VERSION.SDK_INT < 21 ? this.getSupportSoftInputHeight() != 0 : this.getSoftInputHeight() != 0;
    }

    /**
     * 获取软件盘的高度
     *
     * @return 软件盘的高度
     */
    private int getSupportSoftInputHeight() {
        Rect r = new Rect();
        this.getWindowVisibleDisplayFrame(r);
        int screenHeight = this.getRootView().getHeight();
        // Example: a root height of 1920 with the visible frame ending at 1080 gives 840, and on
        // API 20 a 120 px virtual bar lowers that to 720.
        int softInputHeight = screenHeight - r.bottom;
        if (Build.VERSION.SDK_INT >= 20) {
            // When SDK Level >= 20, the softInputHeight will contain the height of softButtonsBar (if has)
            softInputHeight = softInputHeight - KCommonUtils.getVirtualBarHeight(getContext());
        }
        // Only positive heights are stored under SOFT_KEY_BOARD_HEIGHT, so measuring while the
        // keyboard is hidden does not overwrite the last value.
        if (softInputHeight > 0) {
            SPUtils.put(getContext(), KimUIConfig.SOFT_KEY_BOARD_HEIGHT, softInputHeight);
        }
        return softInputHeight;
    }

    /**
     * 获取软件盘的高度
     *
     * @return 软件盘的高度
     */
    public int getSoftInputHeight() {
        Rect r = new Rect();
        //1、获取main在窗体的可视区域
        View rootView = getRootView();
        this.getWindowVisibleDisplayFrame(r);
        int statusBarHeight = 0;
        // The status bar is subtracted only when the visible frame starts below the top of the
        // window.
        if (r.top != 0) {
            statusBarHeight = KCommonUtils.getStatusBarHeight(getContext());
        }
        //2、不可视区域高度 = 根布局高度 - 状态栏高度 - 底部内边距 - 可视区域高度
        int inputPanelHeight = rootView.getHeight() - statusBarHeight - getViewInset(rootView) - (r.bottom - r.top);
        return inputPanelHeight;
    }

    /**
     * 获取根布局底部的稳定内边距
     *
     * @param view 根布局
     * @return 底部内边距
     */
    public int getViewInset(View view) {
        // Before API 21 the root is assumed to have no bottom inset.
        if (null == view || Build.VERSION.SDK_INT < 21) return 0;
        Point screenSize = new Point();
        DisplayMetrics dm = new DisplayMetrics();
        Display display;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
            if (null != display) {
                display.getMetrics(dm);
                display.getSize(screenSize);
            }
        }
        //根布局高度等于屏幕高度（或屏幕高度减虚拟按键栏高度）时没有底部内边距
        if (view.getHeight() == screenSize.y || view.getHeight() == screenSize.y - KCommonUtils.getVirtualBarHeight(getContext()))
            return 0;
        // The inset is read by reflection from the hidden View.mAttachInfo and its mStableInsets
        // fields; any failure yields 0. The Field objects are cached in static fields shared by
        // all instances.
        try {
            if (null == mAttachInfoField) {
                mAttachInfoField = View.class.getDeclaredField("mAttachInfo");
                mAttachInfoField.setAccessible(true);
            }

            Object attachInfo = mAttachInfoField.get(view);
            if (null != attachInfo) {
                if (null == mStableInsetsField) {
                    mStableInsetsField = attachInfo.getClass().getDeclaredField("mStableInsets");
                    mStableInsetsField.setAccessible(true);
                }

                Rect insets = (Rect) mStableInsetsField.get(attachInfo);
                return insets.bottom;
            }

        } catch (Exception ignore) {
        }
        return 0;
    }

    private static Field mAttachInfoField;
    private static Field mStableInsetsField;

    /**
     * 内容布局
     */
    private View flContent;

    /**
     * 绑定内容布局
     */
    public void bindToContent(View mFlContent) {
        this.flContent = mFlContent;
    }

    /**
     * 锁定内容布局高度
     */
    private void lockContentHeight() {
        // The cast requires flContent to be a child of a LinearLayout; fixing its pixel height
        // with weight 0 stops it growing or shrinking while the keyboard and panel change places.
        LayoutParams params = (LayoutParams) flContent.getLayoutParams();
        params.height = flContent.getHeight();
        params.weight = 0;
    }

    /**
     * 释放被锁定的内容高度
     */
    public void unlockContentHeight() {
        // The weight goes back to 1 only after 200 ms, so the content can refill the space once
        // the keyboard or panel change has settled.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LayoutParams) flContent.getLayoutParams()).weight = 1;
            }
        }, 200L);
    }

    /**
     * 拦截返回键的操作
     */
    public boolean interceptBackPress() {
        // Returns true when the back press was used to close the panel, so the caller should not
        // handle it further.
        if (flEmojiMoreView.isShown()) {
            hideEmojiMoreView();
            hideSoftInput();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 重置布局
     */
    public void reset() {
        // The panels are hidden at once; hiding the keyboard and clearing focus happen 100 ms
        // later on the UI thread.
        flEmojiMoreView.setVisibility(GONE);
        kChatEmojiLayout.setVisibility(GONE);
        kChatMoreLayout.setVisibility(GONE);
        kChatInputBar.onExtendMenuContainerHide();

        ThreadUtils.runOnUIDelayed(new ThreadUtils.UICallBack() {
            @Override
            public void next() {
                hideSoftInput();
                kChatInputBar.getEditText().clearFocus();
            }
        },100);
    }

    /**
     * 获取表情布局
     */
    public PandaEmoView getEmojiLayout() {
        return emojiLayout;
    }

    /**
     * 获取输入框布局
     */
    public KChatInputBar getChatInputBar() {
        return kChatInputBar;
    }

    private void showSoftInput() {
        // The keyboard is requested first and focus then moved to the edit text, so typed input
        // goes there.
        KeyboardUtils.showSoftInput(KChatInputMainLayout.this);
        kChatInputBar.getEditText().requestFocus();
    }

    /**
     * Clearing focus after hiding keeps the edit text from taking keys while the panel is shown.
     */
    private void hideSoftInput() {
        KeyboardUtils.hideSoftInput(KChatInputMainLayout.this);
        kChatInputBar.getEditText().clearFocus();
    }

}
