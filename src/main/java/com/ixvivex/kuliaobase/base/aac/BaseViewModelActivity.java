/*
 * Base activity that wraps the subclass layout in a full-size FrameLayout and obtains the
 * subclass's view model from ViewModelProviders. It shows or hides a loading dialog whenever the
 * view model's progress flag changes. Subclasses supply the layout, the view model class, initView
 * and initData, which onCreate calls in a fixed order.
 */
package com.ixvivex.kuliaobase.base.aac;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvivex.kuliaobase.view.LoadProgressDialog;

public abstract class BaseViewModelActivity<V extends BaseViewModel> extends AppCompatActivity {

    private FrameLayout contentView;

    private V viewModel;

    private ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
            .MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    private LoadProgressDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so work that must happen before the framework builds the
        // activity goes in this hook.
        beforeOnCreate();
        super.onCreate(savedInstanceState);
        contentView = new FrameLayout(this);
        contentView.setLayoutParams(params);
        // The inflated layout has no parent when inflated, so the FrameLayout's default params
        // apply to it.
        contentView.addView(View.inflate(contentView.getContext(), getLayout(), null));
        setContentView(contentView);

        dialog = new LoadProgressDialog(this, "加载中...");
        // The view model is set before initView and initData run, so requireViewModel works inside
        // both.
        viewModel = ViewModelProviders.of(this).get(getViewModelClass());
        initView(savedInstanceState);
        initData();
        // The observer is registered last, but LiveData still delivers the latest value once the
        // activity becomes active, so a flag posted during initData is not lost.
        initDialogCall();
    }

    private void initDialogCall() {
        viewModel.progressLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean showProgress) {
                // Nothing has been posted yet, or null was posted; leave the dialog as it is.
                if (showProgress == null) {
                    return;
                }
                if (showProgress) {
                    showLoadingDialog();
                } else {
                    dismissLoadingDialog();
                }
            }
        });
    }

    @NonNull
    protected V requireViewModel(){
        if (viewModel == null){
            throw new RuntimeException("类：" + getClass() + "获取 viewModel 为空");
        }
        return viewModel;
    }

    protected void beforeOnCreate() {

    }

    @LayoutRes
    protected abstract int getLayout();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData();

    @NonNull
    protected abstract Class<V> getViewModelClass();

    protected void showLoadingDialog() {
        dialog.show();
    }

    /**
     * Unlike show and dismiss, this checks for null, so it can be called before onCreate has
     * created the dialog.
     */
    protected void setDialogContent(String content) {
        if (dialog != null) {
            dialog.setContent(content);
        }
    }

    protected void dismissLoadingDialog() {
        dialog.dismiss();
    }
}
