/*
 * Base activity that sets up status-bar styling, the action bar or toolbar with back navigation,
 * and a shared loading dialog. onCreate runs the subclass hook inCreate first, then applies
 * translucent status-bar settings from a lazily created StatusBarProxy shared by all instances,
 * then creates the loading dialog. Every setContentView overload calls onSetContentView, which
 * wires the toolbar named by toolbarId and the back button. setTitle prefers a custom title
 * TextView when one is configured. Toolbar navigation clicks go through BackClickListener, which
 * hands the back action to AspectViewClickManager as an around closure.
 */
package com.ixvivex.kuliaobase.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivex.kuliaobase.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.BarUtils;
import com.ixvivex.kuliaobase.utils.StatusBarProxy;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;
import com.orhanobut.dialogplus.DialogPlus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * @see RxBaseActivity
 * The kuliaoactivity base class is provided to facilitate the management of statusBar
 */

public class KLActivity extends RxBaseActivity {
    /**
     * This is read in onCreate right after inCreate, so initStatusBar(false) only has an effect
     * when it is called from inCreate or earlier.
     */
    private boolean initStatusBar = true;
    private DialogPlus mProgressDialog;
    private LoadProgressDialog progressDialog;

    /**
     * This is static, so one proxy serves every KLActivity in the process.
     */
    private static StatusBarProxy statusBarProxy;

    /**
     * The first call creates a BaseProxy, and later calls return that same instance.
     */
    private static StatusBarProxy statusBarProxy() {
        if (statusBarProxy == null) {
            statusBarProxy = new StatusBarProxy.BaseProxy();
        }
        return statusBarProxy;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // inCreate runs before progressDialog exists, so loading-dialog calls made from inCreate
        // do nothing because of the null checks.
        inCreate(savedInstanceState);
        if (initStatusBar) {
            initStatusBar();
        }
        progressDialog = new LoadProgressDialog(this, getString(R.string.loading));
    }

    protected void inCreate(@Nullable Bundle savedInstanceState) {
    }


    public void initStatusBar(boolean enable) {
        this.initStatusBar = enable;
    }


    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        onSetContentView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onSetContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onSetContentView();
    }

    protected void onSetContentView() {
        initActionBar();
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // moveTaskToBack(false) only moves the task when this activity is the task root and
        // returns false otherwise, so the root activity sends the app to the background while
        // other activities fall through to normal back handling.
        if (!moveTaskToBack(false)) super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that a visible dialog is not left
        // attached to a destroyed window.
        dismissLoadingDialogBase();
        super.onDestroy();
    }

    public LoadProgressDialog loadingDialog() {
        return progressDialog;
    }

    public void showLoadingDialogBase() {
        // These show methods skip when the dialog is already visible, so a second call does not
        // replace the text of a showing dialog.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void showLoadingDialogBase(@StringRes int resId) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setContent(getString(resId));
            progressDialog.show();
        }
    }

    /**
     * cancelOnTouchOutside sets whether a touch outside the dialog cancels it.
     */
    public void showLoadingDialogBase(@StringRes int resId,boolean cancelOnTouchOutside) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setContent(getString(resId));
            progressDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            progressDialog.show();
        }
    }


    public void showLoadingDialogBase(String msg) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setContent(msg);
            progressDialog.show();
        }
    }

    public void dismissLoadingDialogBase() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id arrives here from the up button enabled in initActionBar, and the returned
        // value still comes from super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    public void showFailedInfo(String msg) {
        ToastManager.getInstance().shortToast(msg);
    }

    public void showFailedInfo(int resId) {
        ToastManager.getInstance().shortToast(resId);
    }

    protected boolean enableActionBarBackButton() {
        return true;
    }

    protected boolean showToolBarNavIcon() {
        return false;
    }

    protected void initActionBar() {
        // A toolbarId of 0 leaves whatever action bar the theme provides, which may be none, and
        // then the back and title setup is skipped.
        if (toolbarId() != 0) {
            setSupportActionBar((Toolbar) findViewById(toolbarId()));
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (enableActionBarBackButton()) {
                // With a toolbar and showToolBarNavIcon, the navigation click goes through
                // BackClickListener; otherwise the standard up button is enabled and its clicks
                // reach onOptionsItemSelected as android.R.id.home.
                if (toolbarId() != 0 && showToolBarNavIcon()) {
                    ((Toolbar) findViewById(toolbarId())).setNavigationOnClickListener(new BackClickListener(this));
                } else {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
            // The custom title TextView takes the place of the action-bar title, which matches how
            // setTitle writes into that view.
            if (toolbarId() != 0 && toolbarTitleTextViewId() != 0) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }


    protected int contentId() {
        return 0;
    }


    protected int toolbarId() {
        return 0;
    }

    protected int toolbarTitleTextViewId() {
        return 0;
    }

    protected boolean isDrawerLayout() {
        return false;
    }


    @Override
    public void setTitle(int titleId) {
        setTitle(getText(titleId));
    }


    @Override
    public void setTitle(CharSequence title) {
        // This falls back to super when no title view id is set or the view is not found yet, for
        // example before setContentView.
        if (toolbarTitleTextViewId() != 0) {
            TextView textView = (TextView) findViewById(toolbarTitleTextViewId());
            if (textView != null) {
                textView.setText(title);
                return;
            }
        }
        super.setTitle(title);
    }


    protected void initStatusBar() {
        if (!translucentStatusBar()) {
            return;
        }
        initTranslucentStatusBar();
    }

    protected boolean translucentStatusBar() {
        return statusBarProxy().enableTranslucentStatusBar();
    }

    protected void initTranslucentStatusBar() {

        BarUtils.clearActionBarShadow(this);
        BarUtils.fullScreen(this, statusBarColor(), translucentNavBar(), lightStatusBar());
        // The padding view gets the same colour as the status bar, and the drawer flag and
        // contentId are passed on so BarUtils knows where to insert it.
        if (fitsSystemWindows()) {
            BarUtils.addPaddingViewWithColor(this, statusBarColor(), isDrawerLayout(), contentId());
        }
    }

    protected int statusBarColor() {
        return statusBarProxy().statusBarColor();
    }

    protected boolean translucentNavBar() {
        return statusBarProxy().enableTranslucentNavBar();
    }

    protected boolean lightStatusBar() {
        return statusBarProxy().enableLightStatusBar();
    }

    protected boolean fitsSystemWindows() {
        return statusBarProxy().enableFitsSystemWindows();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Toolbar navigation listener; its onClick runs through the around advice of AspectViewClickManager.
     */
    static class BackClickListener implements View.OnClickListener {
        /**
         * This is built once when the class loads and describes the execution of onClick; each
         * click creates a fresh JoinPoint from it.
         */
        private static JoinPoint.StaticPart clickJoinPoint = null;
        final KLActivity activity;

        static {
            initJoinPoint();
        }

        private static void initJoinPoint() {
            Factory factory = new Factory("KLActivity.java", BackClickListener.class);
            clickJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.ixvivex.kuliaobase.base.KLActivity$BackClickListener", "android.view.View",
                            "v", "", "void"), 180);
        }

        BackClickListener(KLActivity activity) {
            this.activity = activity;
        }

        /**
         * This holds the actual back action and ignores the view and the join point.
         */
        static final void onClickAroundBody(BackClickListener listener, View view, JoinPoint point) {
            listener.activity.onBackPressed();
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, view);
                AspectViewClickManager manager = AspectViewClickManager.aspectOf();
                // The order listener, view, join point must match the casts at indexes 0–2 in
                // KLActivityClickClosure.run.
                Object[] state = {this, view, point};
                // onBackPressed runs only when the manager's around advice runs this closure.
                manager.methodAroundClick(new KLActivityClickClosure(state).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                // Any throwable, including a checked one, is rethrown as is, without being
                // wrapped.
                throw rethrow(throwable);
            }
        }

        // Rethrows any throwable unchecked
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
