/*
 * Abstract activity that runs a fixed setup order in onCreate: set the layout from layoutId,
 * create the loading dialog, optionally style the status bar, then call initRxBus, initView and
 * initData. Status bar choices come from overridable hooks that default to one shared, lazily
 * created StatusBarProxy.BaseProxy. The loading dialog helpers act only when the dialog exists and
 * its showing state calls for it. switchFragment keeps fragments added and swaps them by hiding
 * and showing.
 */
package com.ixvivex.kuliaobase.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.blankj.utilcode.util.KeyboardUtils;
import com.ixvivex.kuliaobase.R;
import com.ixvivex.kuliaobase.utils.BarUtils;
import com.ixvivex.kuliaobase.utils.StatusBarProxy;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;

public abstract class BaseActivity extends RxBaseActivity {

    protected LoadProgressDialog progressDialog;
    /**
     * Static, so every activity shares one proxy; the only assignment in this class is the lazy
     * BaseProxy created in statusBarProxy().
     */
    private static StatusBarProxy statusBarProxy;
    protected Fragment currentFragment;

    /**
     * onCreate reads this flag, so a subclass must call initStatusBar(false) before super.onCreate
     * to skip status bar setup.
     */
    private boolean initStatusBar = true;

    private static StatusBarProxy statusBarProxy() {
        if (statusBarProxy == null) {
            statusBarProxy = new StatusBarProxy.BaseProxy();
        }
        return statusBarProxy;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so that initView and the status bar padding code can find views
        // in the content.
        setContentView(layoutId());
        progressDialog = new LoadProgressDialog(this, getString(R.string.loading));
        // Status bar styling runs before initView, and initRxBus runs before initView and
        // initData, so subclasses see a styled window and their registrations are in place.
        if(initStatusBar) initStatusBar();
        initRxBus();
        initView();
        initData(savedInstanceState);
    }

    public void initStatusBar(boolean isInitStatusBar){
        this.initStatusBar = isInitStatusBar;
    }

    /**
     * Takes a View so it matches the signature of a layout onClick handler; the soft keyboard is
     * hidden before finishing.
     */
    public void back(View view) {
        if (KeyboardUtils.isSoftInputVisible(this)) {
            KeyboardUtils.hideSoftInput(this);
        }
        finish();
    }

    /**
     * 初始化状态栏，状态栏初始化在onCreate()中执行
     */
    protected void initStatusBar() {
        // The proxy or a subclass override can turn off all further styling here.
        boolean allowTranslucentStatusBar = translucentStatusBar();
        if (!allowTranslucentStatusBar) {
            return;
        }
        initTranslucentStatusBar();
    }

    /**
     * 跳转Activity
     *
     * @param cls 待跳转Activity
     */
    protected void startActivity(Class<? extends Activity> cls) {
        startActivity(cls, null);
    }

    /**
     * 跳转Activity
     *
     * @param cls    待跳转Activity
     * @param bundle 传递数据bundle
     */
    protected void startActivity(Class<? extends Activity> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // With a null bundle the intent is sent with no extras.
        if(bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected abstract int layoutId();

    protected abstract void initView();

    protected abstract void initData(Bundle savedInstanceState);

    /**
     * Empty hook that subclasses may override; it runs after status bar setup and before initView.
     */
    protected void initRxBus(){

    }

    public LoadProgressDialog loadingDialog() {
        return progressDialog;
    }

    /**
     * Changes the text even when the dialog is already showing; returns null if called before
     * onCreate has created the dialog.
     */
    public LoadProgressDialog loadingDialog(String message) {
        if (progressDialog != null) {
            progressDialog.setContent(message);
        }
        return progressDialog;
    }

    protected void showLoadingDialogBase() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * If the dialog is already showing, the message is not changed; use loadingDialog(String) to
     * update visible text.
     */
    public void showLoadingDialogBase(@StringRes int resId) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setContent(getString(resId));
            progressDialog.show();
        }
    }

    protected void showLoadingDialogBase(String message) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setContent(message);
            progressDialog.show();
        }
    }

    public void dismissLoadingDialogBase() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    /**
     * Fragments stay added once shown, so their state survives switching. Example: switching to A
     * adds A; switching to B hides A and adds B; switching back to A hides B and shows A. Passing
     * the current fragment does nothing. commitAllowingStateLoss commits even after state is
     * saved, but the change may be lost if the activity is restored.
     */
    protected void switchFragment(Fragment fragment, @IdRes int frameId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragment != currentFragment) {
            if (currentFragment == null) {
                ft.add(frameId, fragment).commitAllowingStateLoss();
            } else {
                if (!fragment.isAdded()) {
                    ft.hide(currentFragment).add(frameId, fragment).commitAllowingStateLoss();
                } else {
                    ft.hide(currentFragment).show(fragment).commitAllowingStateLoss();
                }
            }
            currentFragment = fragment;
        }
    }

    /**
     * 是否启用透明状态栏
     */
    protected boolean translucentStatusBar() {
        return statusBarProxy().enableTranslucentStatusBar();
    }

    protected void initTranslucentStatusBar() {
        /*
            去除 ActionBar 的 Shadow
         */
        BarUtils.clearActionBarShadow(this);
        // Passes the hook values, so a subclass overriding statusBarColor, translucentNavBar or
        // lightStatusBar changes only its own screen.
        BarUtils.fullScreen(this, statusBarColor(), translucentNavBar(), lightStatusBar());
        // The coloured padding view is added only when fitsSystemWindows is on; contentId defaults
        // to 0 and isDrawerLayout to false.
        if (fitsSystemWindows()) {
            boolean isDrawerLayout = isDrawerLayout();
            BarUtils.addPaddingViewWithColor(this, statusBarColor(), isDrawerLayout, contentId());
        }
    }

    /**
     * StatusBar 颜色
     */
    protected int statusBarColor() {
        return statusBarProxy().statusBarColor();
    }

    /**
     * StatusBar 透明基础上是否微透 NavBar
     */
    protected boolean translucentNavBar() {
        return statusBarProxy().enableTranslucentNavBar();
    }

    /**
     * StatusBar 暗黑色字体
     */
    protected boolean lightStatusBar() {
        return statusBarProxy().enableLightStatusBar();
    }

    /**
     * CoordinatorLayout、DrawerLayout fitsSystemWindows
     */
    protected boolean fitsSystemWindows() {
        return statusBarProxy().enableFitsSystemWindows();
    }

    /**
     * 是否为 DrawerLayout 布局
     */
    protected boolean isDrawerLayout() {
        return false;
    }

    /**
     * 填充 StatusBar Resource Id
     */
    protected int contentId() {
        return 0;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 可以被子类复写
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive the activity
        // window.
        dismissLoadingDialogBase();
        super.onDestroy();
    }

}
