package com.ixvivex.kuliaobase.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏工具：透明/沉浸状态栏，并给内容留出状态栏高度的着色区域
 */
public class BarUtils {

    public static void clearActionBarShadow(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setElevation(0);
            }
        }
    }

    /** 内容延伸到状态栏下，状态栏设为 color；lightStatusBar 为 true 时状态栏文字为深色 */
    public static void fullScreen(Activity activity, int color, boolean translucentNavBar, boolean lightStatusBar) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (translucentNavBar) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (lightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(color);
    }

    /** 内容视图（contentId 为 0 时是 android.R.id.content）顶部加状态栏高度的 padding，并在状态栏位置放一块 color 色块 */
    public static void addPaddingViewWithColor(Activity activity, int color, boolean isDrawerLayout, int contentId) {
        View content = activity.findViewById(contentId != 0 ? contentId : android.R.id.content);
        if (isDrawerLayout && content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            content = ((ViewGroup) content).getChildAt(0);
        }
        int height = getStatusBarHeight();
        if (content != null) {
            content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + height,
                    content.getPaddingRight(), content.getPaddingBottom());
        }
        View bar = new View(activity);
        bar.setBackgroundColor(color);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(bar,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
