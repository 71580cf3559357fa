/*
 * Lists recommended sticker packages in pages of 10, with pull-to-refresh and load-more. Tapping a
 * row opens ExpressionInfoActivity by id, and its download button calls save. currentPage is the
 * state the refresh callbacks and getData share: refresh resets it to 1 so the next result
 * replaces the list, and each non-empty page moves it forward. save marks the item downloaded and
 * posts RefreshExpressionEvent, which this activity also listens for to redraw its rows.
 */
package com.ixvivex.kl.expression.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.ixvivex.kimui.event.RefreshExpressionEvent;
import com.ixvivex.kl.data.http.api.ExpressionService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.expression.ExpDataManager;
import com.ixvivex.kl.expression.adapter.ExpressionAdapter;
import com.ixvivex.kl.view.rv.decoration.SpaceItemDecoration;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.annotation.IgnoreNoDoubleClick;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.data.bean.ExpressionPackageBean;
import com.ixvivex.kuliaobase.data.bean.UserExpressionResultBean;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情推荐
 */

public class ExpressionRecommendActivity extends BaseActivity {

    private RecyclerView rvRecommendExp;
    private TwinklingRefreshLayout refreshLayout;
    private ExpressionAdapter adapter;


    /**
     * Number of the next page to request; it starts at 1 and is reset to 1 by pull-to-refresh.
     */
    private int currentPage = 1;

    /**
     * Backing list shared with the adapter; getData clears or appends to it and then notifies.
     */
    private List<ExpressionPackageBean> list = new ArrayList<>();

    @Override
    protected int layoutId() {
        return R.layout.activity_expression_recommend;
    }

    @Override
    protected void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        rvRecommendExp = findViewById(R.id.rvRecommendExp);
        adapter = new ExpressionAdapter(list);
        adapter.setRemoveExpression(false);


        adapter.setListener(new ExpressionAdapter.OnItemListener() {
            @Override
            public void onItemClick(ExpressionPackageBean item, int position) {
                // Opens the detail screen with only the id, so that screen shows no remove option
                // for this row.
                ExpressionInfoActivity.startWithExpressionId(ExpressionRecommendActivity.this, item.id);
            }

            @IgnoreNoDoubleClick(false)
            @Override
            public void onDownloadClick(ExpressionPackageBean item, int position) {
                save(item);
            }
        });
        rvRecommendExp.setLayoutManager(new LinearLayoutManager(this));
        rvRecommendExp.addItemDecoration(new SpaceItemDecoration(2));
        rvRecommendExp.setAdapter(adapter);

        refreshLayout.setHeaderView(new SinaRefreshView(this));
        refreshLayout.setBottomView(new LoadingView(this));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Resetting before getData makes the next success clear the list instead of
                // appending.
                currentPage = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more keeps currentPage, which already points past the last loaded page.
                getData();
            }
        });


    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getData();
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initRxBus() {
        // Any RefreshExpressionEvent, including the one save posts, redraws the rows on the main
        // thread while this activity is alive; errors are ignored.
        RxBus.get().toObservable(RefreshExpressionEvent.class)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(smsVerify -> {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }, throwable -> {
                });
    }

    private void getData() {
        // Requests page currentPage with 10 items and shows a loading dialog while the call runs.
        ExpressionService.Factory.api()
                .queryExpressionRecommend(new KDataBody.Builder()
                        .put("pageNo", currentPage)
                        .put("pageSize", 10)
                        .build()).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<List<ExpressionPackageBean>>(loadingDialog("正在加载中...")) {
                    @Override
                    protected void onSuccess(ResultBean<List<ExpressionPackageBean>> result) {

                        // Both refresh and load-more spinners are stopped whichever gesture
                        // started the call.
                        if (refreshLayout == null) return;
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();

                        // An empty or missing page on page 1 clears the list and toasts that there
                        // is no data; past page 1 it toasts that there is no more and keeps the
                        // list.
                        if (result == null || result.data == null || result.data.isEmpty()) {
                            if (currentPage > 1) {
                                ToastManager.getInstance().shortToast("没有更多数据了");
                            } else {
                                list.clear();
                                ToastManager.getInstance().shortToast("暂无数据");
                            }

                        } else {
                            // Example: page 1 returns 10 items, so the list is cleared, 10 are
                            // added and currentPage becomes 2. Load-more then gets 0 items, the
                            // no-more toast appears and currentPage stays 2.
                            if (currentPage == 1) {
                                list.clear();
                            }

                            list.addAll(result.data);

                            if (result.data.size() > 0) {
                                currentPage++;
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // On failure only the spinners stop; the list and currentPage are left as
                        // they were.
                        if (refreshLayout == null) return;
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                });


    }


    @SuppressLint("CheckResult")
    private void download(UserExpressionResultBean data) {
        ExpDataManager.ins().syncExpFileToLocal(data, new ExpDataManager.OnDownloadCallback() {

            @Override
            public void onSuccess() {
                loadingDialog().dismiss();
            }

            @Override
            public void onFailed() {
                loadingDialog().dismiss();
            }
        });
    }

    @SuppressLint("CheckResult")
    final void save(ExpressionPackageBean item) {
        loadingDialog().setContent("正在下载中...");
        loadingDialog().show();
        ExpressionService.Factory.api().saveUserExpression(new KDataBody.Builder().
                put("id", item.id).build()).compose(bindToLifecycle()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new CommonSubscriber<UserExpressionResultBean>() {
                    @Override
                    protected void onSuccess(ResultBean<UserExpressionResultBean> result) {
                        item.isDownLoad = true;
                        adapter.notifyDataSetChanged();
                        RxBus.get().post(new RefreshExpressionEvent());
                        download(result.data);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        loadingDialog().dismiss();
                        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                            ToastManager.getInstance().shortToast(e.getMessage());
                        }

                    }
                });
    }
}
