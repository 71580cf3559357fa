/*
 * Keeps the application context for the UI module, runs one-time setup of helper and sticker
 * components, and stores the measured soft-keyboard height in preferences. context() returns null
 * until init has run, and the keyboard-height methods read and write preferences through that
 * context.
 */
package com.ixvivex.kimui.app;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ixvivex.kimui.util.DensityUtils;
import com.ixvivex.kimui.util.KMHelper;
import com.ixvivex.kimui.util.KeyboardUtils;
import com.ixvivex.kimui.util.SPUtils;
import com.ixvivex.kimui.util.StickerManager;

public class KimUI {

    private static final class KimUIHolder {
        private static final KimUI INSTANCE = new KimUI();
    }

    public static KimUI ins() {
        return KimUIHolder.INSTANCE;
    }

    private Context appContext;
    private boolean sdkInited;

    /**
     * Because the flag check is synchronized, repeated or concurrent calls run setup once, and
     * later calls return true at once.
     */
    public synchronized boolean init(Context context) {
        if (sdkInited) {
            return true;
        }

        appContext = context.getApplicationContext();
        KMHelper.instance().init(context);
        StickerManager.ins().configPandaEmoView(appContext);

        sdkInited = true;
        return true;
    }

    public Context context() {
        return appContext;
    }


    /**
     * 注册软键盘变化监听，记录软键盘高度
     */
    public void regActivityGetKeyboardHeight(Activity activity) {
        if (!sdkInited) {
            Log.e("KeyboardHeight", "Please initialize in Application");
        }
        KeyboardUtils.registerSoftInputChangedListener(activity, new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
                // Only positive heights are stored, so a report of height 0 keeps the last
                // measured value.
                if (height > 0) {
                    setSoftKeyboardHeight(height);
                }
            }
        });
    }

    /**
     * 获取软键盘高度
     */
    public int getSoftKeyboardHeight() {
        // Falls back to 350 dp when nothing is stored, and also when a stored value is zero or
        // negative.
        int height = (int) SPUtils.get(context(), KimUIConfig.SOFT_KEY_BOARD_HEIGHT, DensityUtils.dp2px(350.0F));
        if (height <= 0) {
            height = DensityUtils.dp2px(350.0F);
        }
        return height;
    }

    /**
     * 记录软键盘高度
     */
    public void setSoftKeyboardHeight(int height) {
        SPUtils.put(context(), KimUIConfig.SOFT_KEY_BOARD_HEIGHT, height);
    }

}
