/*
 * Adds the view model and the loading-dialog link to LazyFragment. When LazyFragment calls init,
 * the dialog and view model are created and the progress observer is registered. Subclasses supply
 * only the view model class.
 */
package com.ixvivex.kuliaobase.base.aac;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixvivex.kuliaobase.base.LazyFragment;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;

public abstract class BaseViewModelLazyFragment<V extends BaseViewModel> extends LazyFragment {

    private V viewModel;

    private LoadProgressDialog dialog;

    @Override
    protected void init() {
        // The parent's init runs first; the view model, and so requireViewModel, exists only after
        // this method has run.
        super.init();
        dialog = new LoadProgressDialog(requireContext(), "加载中...");
        viewModel = ViewModelProviders.of(this).get(getViewModelClass());
        initDialogCall();
    }

    private void initDialogCall() {
        // Unlike the other base screens, setup happens in init, so the dialog responds to the flag
        // only from that point.
        viewModel.progressLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean showProgress) {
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
    protected V requireViewModel() {
        if (viewModel == null) {
            throw new RuntimeException("类：" + getClass() + "获取 viewModel 为空");
        }
        return viewModel;
    }

    @NonNull
    protected abstract Class<V> getViewModelClass();

    protected void showLoadingDialog() {
        dialog.show();
    }

    protected void dismissLoadingDialog() {
        dialog.dismiss();
    }
}
