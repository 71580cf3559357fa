/*
 * Abstract fragment that inflates layoutId and creates its loading dialog in onCreateView, then in
 * onActivityCreated sets isPrepared and calls initView, initData and lazyLoad in that order.
 * Visibility comes from the user visible hint, which is checked in both setUserVisibleHint and
 * onResume. Each visible report calls onVisible, which calls lazyLoad, so lazyLoad can run several
 * times and must be repeatable. Nothing here checks isPrepared before lazyLoad, so a subclass
 * should test isPrepared and isVisible itself.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvivex.kuliaobase.R;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;

public abstract class BaseFragment extends RxBaseFragment {
    
    private LoadProgressDialog progressDialog;
    private Fragment currentFragment;
    private View contentView;
    
    /**
     * Mirrors getUserVisibleHint as of the last setUserVisibleHint or onResume call.
     */
    protected boolean isVisible;
    /**
     * 判断View是否已经被加载
     */
    protected boolean isPrepared;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before lazyLoad runs below, so a lazyLoad that checks isPrepared sees the view as
        // ready.
        isPrepared = true;
        initView(contentView);
        initData(savedInstanceState);
        // Runs whether or not the fragment is visible. Example: a fragment that is visible when it
        // starts gets lazyLoad here and again from onResume, which makes two calls.
        lazyLoad();
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept so that onActivityCreated can pass it to initView.
        contentView = inflater.inflate(layoutId(), container, false);
        progressDialog = new LoadProgressDialog(getContext(), getString(R.string.loading));
        initRxBus();
        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super has stored it, so isVisible matches what the framework
        // holds.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks on every resume, so returning to a visible fragment triggers lazyLoad again.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
        }
    }

    protected void onVisible() {
        lazyLoad();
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
        Intent intent = new Intent(getContext(), cls);
        if(bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public LoadProgressDialog loadingDialog() {
        return progressDialog;
    }

    public LoadProgressDialog loadingDialog(String message) {
        if (progressDialog != null) {
            progressDialog.setContent(message);
        }
        return progressDialog;
    }

    protected void showLoadingDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Like the other show overloads, this leaves the text unchanged if the dialog is already
     * showing.
     */
    protected void showLoadingDialog(@StringRes int resId) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setContent(getString(resId));
            progressDialog.show();
        }
    }

    protected void showLoadingDialog(String message) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setContent(message);
            progressDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void switchFragment(Fragment fragment, @IdRes int frameId) {
        // Uses the child fragment manager, so the switched fragments live inside this fragment's
        // own view, in the frame given by frameId.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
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

    private void initRxBus(){

    }

    /**
     * 需要些懒加载业务的Fragment需要重写这个函数并在此加载数据，该数据需要具备刷新特性
     */
    protected abstract void lazyLoad();

    protected abstract int layoutId();

    protected abstract void initView(View root);

    protected abstract void initData(Bundle savedInstanceState);
    
}
