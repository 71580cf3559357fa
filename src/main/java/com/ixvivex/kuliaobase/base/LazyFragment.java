/*
 * Fragment base that builds its real content only once the fragment has been created and is
 * visible to the user. onCreateView returns an empty FrameLayout that is kept for the fragment's
 * life. Both setUserVisibleHint and onActivityCreated call checkCanInit, which runs lazyLoad once:
 * init, inflate layoutId into the container, then initView and initData with the bundle saved in
 * onCreate. The first content added also gets a hidden loading overlay that showDialog and
 * dismmissDialog toggle.
 */
package com.ixvivex.kuliaobase.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivex.kuliaobase.R;
import com.ixvivex.kuliaobase.utils.KGlideHelper;

public abstract class LazyFragment extends RxBaseFragment {

    private boolean hasCreate = false;
    /**
     * This turns false after the first load and is never reset, so lazyLoad runs at most once per
     * instance.
     */
    private boolean noLoad = true;
    private Bundle mBundle;
    private View dialog;
    private ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private FrameLayout contentView;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkCanInit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = savedInstanceState;
        hasCreate = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is created once and the same FrameLayout is returned on later calls.
        if (contentView == null) {
            contentView = new FrameLayout(inflater.getContext());
            contentView.setLayoutParams(params);
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkCanInit();

    }

    public void showDialog() {
        showDialog("");
    }

    public void showDialog(String tips) {

        if (dialog != null) {
            dialog.setVisibility(View.VISIBLE);
            TextView textView = (TextView) dialog.findViewById(R.id.loadingTv);
            // An empty string keeps the text from the layout, and tips must not be null because
            // isEmpty is called on it.
            if (!tips.isEmpty()) {
                textView.setText(tips);
            }
            // The GIF is loaded again on every show call, and the lookup searches the whole
            // container, including the overlay.
            ImageView imageView = findViewById(R.id.dialog_load);
            KGlideHelper.with().asGif().load(R.drawable.dialog_load).into(imageView);
        }
    }

    public void dismmissDialog() {
        if (dialog != null) {
            dialog.setVisibility(View.GONE);
        }
    }

    private void checkCanInit() {
        // If visibility arrives before onCreate, nothing happens here; the later onActivityCreated
        // check loads the content once the hint is true.
        if (hasCreate && getUserVisibleHint() && noLoad) {
            noLoad = false;
            hasCreate = false;
            lazyLoad(mBundle);
        }
    }


    private void lazyLoad(Bundle savedInstanceState) {
        init();
        setContentView(layoutId());
        initView(contentView);
        initData(savedInstanceState);
    }

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView(View root);

    protected abstract
    @LayoutRes
    int layoutId();

    @CallSuper
    protected void init() {

    }

    public void setContentView(@LayoutRes int resId) {
        setContentView(View.inflate(requireContext(), resId, null));
    }

    public void setContentView(View view) {
        // Only the first view is attached, because later calls find children already present, and
        // a call made while the container is still null is ignored.
        if (contentView != null) {
            if (contentView.getChildCount() == 0) {
                contentView.addView(view, params);
                if (dialog == null) {
                    dialog = View.inflate(contentView.getContext(), R.layout.dialog_loadprogress, null);
                    FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    dialogParams.gravity = Gravity.CENTER;
                    dialog.setVisibility(View.GONE);
                    // The overlay is added after the content, so it sits on top of it in the
                    // FrameLayout.
                    contentView.addView(dialog, dialogParams);
                }
            }
        }
    }

    public <T extends View> T findViewById(@IdRes int viewId) {
        // This only works after onCreateView, since it searches the retained container.
        return contentView.findViewById(viewId);
    }
}
