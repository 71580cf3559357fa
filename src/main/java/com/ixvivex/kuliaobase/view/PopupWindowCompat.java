/*
 * PopupWindow subclass whose constructors forward to the platform ones. Its gravity variant of
 * showAsDropDown limits the popup height to the space below the anchor on Android 7.0 and later.
 * It gets the hosting Activity's content height through WindowUtils and subtracts the anchor's
 * bottom edge on screen. It shrinks the popup to that space when needed, then shows it through a
 * version-aware helper.
 */
package com.ixvivex.kuliaobase.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixvivex.kuliaobase.utils.WindowUtils;

public class PopupWindowCompat extends PopupWindow {
    public PopupWindowCompat(Context context) {
        super(context);
    }

    public PopupWindowCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupWindowCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PopupWindowCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PopupWindowCompat() {
        super();
    }

    public PopupWindowCompat(View contentView) {
        super(contentView);
    }

    public PopupWindowCompat(int width, int height) {
        super(width, height);
    }

    public PopupWindowCompat(View contentView, int width, int height) {
            super(contentView, width, height);
        }

    public PopupWindowCompat(View contentView, int width, int height, boolean focusable) {
            super(contentView, width, height, focusable);
        }

    @SuppressLint("NewApi")
    @Override
    public void showAsDropDown(final View anchor, final int xoff, final int yoff, final int gravity) {
        // android 7.0以上：将弹窗高度限制为锚点下方的可用高度
        if (Build.VERSION.SDK_INT >= 24 && getHeight() != ViewGroup.LayoutParams.WRAP_CONTENT) {
            // 计算view的可用高度
            if (getContentView().getContext() instanceof Activity) {
                // 计算内容的高度
                int contentHeight = WindowUtils.getContentHeight((Activity) getContentView().getContext());
                int[] position = new int[2];
                anchor.getLocationOnScreen(position);
                // 可用高度
                int sureHeight = contentHeight - position[1] - anchor.getHeight();
                // A positive height below the available room is kept. In the example, MATCH_PARENT
                // (−1), 0, or any height of 1400 or more is replaced by 1400.
                if (getHeight() > 0 && getHeight() < sureHeight) {
                    showCompatSuper(anchor, xoff, yoff, gravity);
                }else{
                    setHeight(sureHeight);
                    showCompatSuper(anchor, xoff, yoff, gravity);
                }
            } else {
                showCompatSuper(anchor, xoff, yoff, gravity);
            }
        } else {
            showCompatSuper(anchor, xoff, yoff, gravity);
        }
    }

    private void showCompatSuper(View anchor, int xoff, int yoff, int gravity) {
        // The overload that takes gravity exists only from API 19, so older releases drop gravity
        // and use the three-argument form.
        if (Build.VERSION.SDK_INT > 18) {
            super.showAsDropDown(anchor, xoff, yoff, gravity);
        } else {
            super.showAsDropDown(anchor, xoff, yoff);
        }
    }
}
