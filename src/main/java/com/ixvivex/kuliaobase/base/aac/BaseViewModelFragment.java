/*
 * Base fragment that keeps one FrameLayout as its root view and inflates the subclass layout into
 * it only the first time. The view model and the loading-dialog observer are set up in onCreate,
 * with the fragment itself as lifecycle owner. Each time a view is created, onViewCreated fills
 * the container if it is empty and then calls initView and initData. findViewById searches that
 * retained container.
 */
package com.ixvivex.kuliaobase.base.aac;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvivex.kuliaobase.view.LoadProgressDialog;

public abstract class BaseViewModelFragment<V extends BaseViewModel> extends Fragment {

    private FrameLayout contentView;

    private V viewModel;

    private ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
            .MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    private LoadProgressDialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireContext throws if the fragment is not attached; onCreate runs only after attach,
        // so it is available here.
        dialog = new LoadProgressDialog(requireContext(), "加载中...");
        viewModel = ViewModelProviders.of(this).get(getViewModelClass());
        initDialogCall();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container outlives view destruction: when the fragment returns from the back stack,
        // the same FrameLayout, still holding its children, is returned again.
        if (contentView == null) {
            contentView = new FrameLayout(inflater.getContext());
            contentView.setLayoutParams(params);
        }
        return contentView;
    }

    private void setContentView(@LayoutRes int layoutRes) {
        setContentView(View.inflate(requireContext(), layoutRes, null));
    }

    private void setContentView(View view) {
        // Only an empty container takes a child, so the layout is inflated into it once and the
        // original views are reused on later onViewCreated calls.
        if (contentView != null && contentView.getChildCount() == 0) {
            contentView.addView(view);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setContentView(layoutId());
        // The view passed on is the FrameLayout container, not the inflated layout root.
        initView(view);
        initData(savedInstanceState);
    }

    private void initDialogCall() {
        // Observing with the fragment as owner ties the observer to the fragment's lifecycle
        // rather than to its view's lifecycle.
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

    @LayoutRes
    protected abstract int layoutId();

    protected abstract void initView(View view);

    protected abstract void initData(Bundle savedInstance);

    @NonNull
    protected abstract Class<V> getViewModelClass();

    protected void showLoadingDialog() {
        dialog.show();
    }

    protected void dismissLoadingDialog() {
        dialog.dismiss();
    }

    /**
     * Fragment has no findViewById of its own; this one looks inside the container and throws if
     * onCreateView has not yet created it.
     */
    protected <T extends View> T findViewById(@IdRes int id) {
        if (contentView == null) {
            throw new RuntimeException("sure " + getClass().getName() + "called onCreateView ");
        }
        return contentView.findViewById(id);
    }
}
