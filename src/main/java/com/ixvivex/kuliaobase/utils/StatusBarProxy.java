/*
 * Declares the status bar and navigation bar choices a screen reports, with BaseProxy as a
 * ready-made default to extend.
 */
package com.ixvivex.kuliaobase.utils;

/**
 * status bar proxy
 */
public interface StatusBarProxy {
    /**
     * 是否使用 setFitsSystemWindows
     */
    boolean enableFitsSystemWindows();

    /**
     * 是否使用亮色状态栏
     */
    boolean enableLightStatusBar();

    /**
     * 是否使用透明状态栏
     */
    boolean enableTranslucentStatusBar();

    /**
     * 是否使用透明导航栏
     */
    boolean enableTranslucentNavBar();

    /**
     * 状态栏的颜色
     */
    int statusBarColor();


    /**
     * Defaults: fit system windows, light and translucent status bar, no translucent navigation
     * bar, status bar color 0; subclasses override only what differs.
     */
    class BaseProxy implements StatusBarProxy {

        @Override
        public boolean enableFitsSystemWindows() {
            return true;
        }

        @Override
        public boolean enableLightStatusBar() {
            return true;
        }

        @Override
        public boolean enableTranslucentStatusBar() {
            return true;
        }

        @Override
        public boolean enableTranslucentNavBar() {
            return false;
        }

        @Override
        public int statusBarColor() {
            return 0;
        }
    }
}
