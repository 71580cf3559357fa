/*
 * Binds a RecyclerView, its adapter and an optional TwinklingRefreshLayout into a paged list
 * driven by a caller-supplied FetchListener. fetch checks the required parts, wires the views,
 * hooks pull-to-refresh and load-more to listener.fetchData, observes the listener's LiveData and
 * then requests the start page. Every PageData that arrives goes through onDispatcherData. It
 * stops the refresh animations and routes the result to the listener's refresh, load-more or
 * failure callback by comparing the requested page with the start page. The listener's default
 * callbacks write back into the helper's adapter and mCurrentPage through a weak reference set on
 * each dispatch, so the next load-more asks for mCurrentPage + 1.
 */
package com.ixvivex.kuliaobase.base.aac.helper;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.support.annotation.IntRange;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.HttpToast;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import java.lang.ref.WeakReference;

public class PageHelper<D> {

    ///////////////////////////////////////////////////////////////////////////
    //================== 基础信息 ↓=================
    ///////////////////////////////////////////////////////////////////////////

    // 起始页
    private int mStartPage = 1;
    // 当前页
    private int mCurrentPage = mStartPage - 1;
    private RecyclerView mRecyclerView;
    private TwinklingRefreshLayout mRefreshLayout;
    private BaseAdapter<D> mAdapter;
    private RecyclerView.ItemAnimator mItemAnimator;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.ItemDecoration mItemDecoration;
    /**
     * Zero means no empty layout was chosen; the id is only handed to the adapter when a refresh
     * returns an empty list.
     */
    private int mEmptyViewLayoutId = 0;
    /**
     * Read when a load-more gesture fires and when a non-empty refresh decides whether to turn
     * load-more back on.
     */
    private boolean mCanLoadMore = true;

    // 起始页
    public PageHelper setStartPage(int startPage) {
        mStartPage = startPage;
        return this;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
    }

    public PageHelper setRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        return this;
    }

    public PageHelper setRefreshLayout(@NonNull TwinklingRefreshLayout refreshLayout) {
        mRefreshLayout = refreshLayout;
        return this;
    }

    public PageHelper setAdapter(@NonNull BaseAdapter<D> adapter) {
        mAdapter = adapter;
        return this;
    }

    public PageHelper setItemDecoration(@NonNull RecyclerView.ItemDecoration decoration) {
        mItemDecoration = decoration;
        return this;
    }

    public PageHelper setitemAnimator(@NonNull RecyclerView.ItemAnimator animator) {
        mItemAnimator = animator;
        return this;
    }

    //  LinearLayoutManager
    //  GridLayoutManager
    public PageHelper setLayoutManager(@NonNull RecyclerView.LayoutManager manager) {
        mLayoutManager = manager;
        return this;
    }

    // 设置空 View 布局 id
    public PageHelper setEmptyLayoutId(@LayoutRes int layoutId) {
        mEmptyViewLayoutId = layoutId;
        return this;
    }

    ///////////////////////////////////////////////////////////////////////////
    //================== 基础信息 ↑=================
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 真正的去获取数据开始数据填装
     *
     * @param lifecycleOwner 生命周期观察者
     * @param listener       获取数据监听
     */
    public void fetch(@NonNull LifecycleOwner lifecycleOwner, @NonNull FetchListener<D> listener) {
        // RecyclerView, adapter and layout manager are required; if any is missing, the call logs
        // and returns before touching any view or registering an observer.
        if (mRecyclerView == null) {
            LogManager.e("没有设置目标加载view");
            return;
        }

        if (mAdapter == null) {
            LogManager.e("没有设置目标数据适配器");
            return;
        }

        if (mLayoutManager == null) {
            LogManager.e("没有设置目标布局管理器");
            return;
        }

        // The decoration is added on every call to fetch, so repeated calls on one RecyclerView
        // add it more than once.
        if (mItemDecoration != null) {
            mRecyclerView.addItemDecoration(mItemDecoration);
        }

        if (mItemAnimator == null) {
            mItemAnimator = new DefaultItemAnimator();
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(mItemAnimator);

        mAdapter.attachRecyclerView(mRecyclerView);

        // Without a refresh layout the list still loads the start page but has no refresh or
        // load-more gestures.
        if (mRefreshLayout != null) {
            SinaRefreshView headerView = new SinaRefreshView(mRefreshLayout.getContext());
            mRefreshLayout.setHeaderView(headerView);

            LoadingView bottomView = new LoadingView(mRefreshLayout.getContext());
            mRefreshLayout.setBottomView(bottomView);

            mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                    super.onRefresh(refreshLayout);
                    // A pull always requests the start page, so its result is dispatched as a
                    // refresh.
                    listener.fetchData(mStartPage);
                }

                @Override
                public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                    super.onLoadMore(refreshLayout);
                    // When load-more is off, nothing is fetched and the footer is finished at once.
                    if (mCanLoadMore) {
                        listener.fetchData(mCurrentPage + 1);
                    } else {
                        refreshLayout.finishLoadmore();
                    }
                }
            });
        }

        // Observation is tied to lifecycleOwner; null values are ignored and every non-null
        // PageData is dispatched.
        listener.getLiveData().observe(lifecycleOwner, pageData -> {
            if (pageData == null) {
                return;
            }
            onDispatcherData(pageData, listener);
        });

        // start Fetch
        listener.fetchData(mStartPage);
    }

    // 分发数据
    private void onDispatcherData(@NonNull PageData<D> data, @NonNull FetchListener<D> listener) {
        // The helper reference is set again before any callback runs, so the default success
        // callbacks can reach the adapter and mCurrentPage.
        listener.setHelper(this);
        // Both animations are finished whatever the outcome, since the result may answer either a
        // pull or a load-more.
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefreshing();
            mRefreshLayout.finishLoadmore();
        }

        if (data.isSuccess()) {
            // The case is chosen by the requested page, not by the gesture: with start page 1, a
            // result for page 1 is a refresh and one for page 3 is a load-more.
            if (data.getRequestPage() == mStartPage) {
                listener.fetchDataRefreshSuccess(data, mRefreshLayout);
            } else {
                listener.fetchDataLoadMoreSuccess(data, mRefreshLayout);
            }
        } else {
            listener.fetchDataFailed(data.getException());
        }
    }

    /**
     * 数据获取监听,理论上不应该是全部实现的,但是如果有某些特殊情况的话,可以根据情况重写
     *
     * @param <D> 数据类型
     */
    public abstract static class FetchListener<D> {

        /**
         * Held weakly so the listener does not keep the helper alive; it stays null until the
         * first PageData is dispatched.
         */
        private WeakReference<PageHelper<D>> pageHelperWeakReference;

        private void setHelper(PageHelper<D> helper) {
            pageHelperWeakReference = new WeakReference<>(helper);
        }

        // 获取数据
        public abstract void fetchData(@IntRange(from = 0) int currentPage);

        @NonNull
        public abstract LiveData<PageData<D>> getLiveData();

        public void fetchDataFailed(ApiException e) {
            HttpToast.showFailureToast(e);
        }

        public void fetchDataRefreshSuccess(@NonNull PageData<D> data, @Nullable TwinklingRefreshLayout refreshLayout) {
            // Before any dispatch, or once the helper has been collected, a refresh result is
            // dropped.
            if (pageHelperWeakReference == null || pageHelperWeakReference.get() == null) {
                return;
            }
            // 刷新数据成功,分页回到第一页
            if (data.getData().isEmpty()) {
                // An empty refresh sets the adapter's empty layout, clears its data and disables
                // load-more. mCurrentPage is not reset.
                pageHelperWeakReference.get().mAdapter.setEmptyLayoutId(pageHelperWeakReference.get().mEmptyViewLayoutId);
                pageHelperWeakReference.get().mAdapter.setData(data.getData());
                if (refreshLayout != null) {
                    refreshLayout.setEnableLoadmore(false);
                }
            } else {
                pageHelperWeakReference.get().mAdapter.setData(data.getData());
                // Remembering the page just loaded makes the next load-more request it plus one,
                // so a refresh of page 1 leads to page 2.
                pageHelperWeakReference.get().mCurrentPage = data.getRequestPage();
                // Load-more is only switched back on when the helper allows it, undoing an earlier
                // empty refresh or exhausted load-more.
                if (pageHelperWeakReference.get().mCanLoadMore && refreshLayout != null) {
                    refreshLayout.setEnableLoadmore(true);
                }
            }
        }

        /**
         * An empty page stops paging until a refresh re-enables it; a non-empty page is appended
         * and becomes the current page, so with current page 2 a filled page 3 sets mCurrentPage
         * to 3.
         */
        public void fetchDataLoadMoreSuccess(@NonNull PageData<D> data, @Nullable TwinklingRefreshLayout refreshLayout) {
            if (data.getData().isEmpty()) {
                // 数据没有了
                ToastManager.getInstance().noMoreData();
                if (refreshLayout != null) {
                    refreshLayout.setEnableLoadmore(false);
                }
            } else {
                // 加载更多数据成功
                pageHelperWeakReference.get().mAdapter.add(data.getData());
                pageHelperWeakReference.get().mCurrentPage = data.getRequestPage();
            }
        }
    }

}
