package com.ixvivex.kuliaobase.utils;

import android.app.Activity;
import android.graphics.Rect;

/**
 * 窗口工具
 */
public class WindowUtils {

    /** 窗口可见区域的底部坐标（屏幕坐标），即内容可用到的高度 */
    public static int getContentHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.bottom;
    }
}
