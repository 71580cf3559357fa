/*
 * Lists the user's downloaded expression packages page by page and lets the user remove one.
 * initView hands the shared list to the adapter and wires pull-to-refresh and load-more to
 * getData, which fetches pages of 10 and merges them into that list according to currentPage. A
 * button tap reaches dialogShowForRemove through ExpressionItemListener, and its confirm button
 * calls del. del asks the server to delete the package and, when the response carries the success
 * code, deletes the local sticker files and drops the entry from the list before the adapter and
 * sticker views refresh. A DelExpressionEvent from RxBus also removes an entry by position.
 */
package com.ixvivex.kl.expression.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixvivex.kimui.event.DelExpressionEvent;
import com.ixvivex.kimui.event.RefreshExpressionEvent;
import com.ixvivex.kl.data.http.api.ExpressionService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.expression.ExpDataManager;
import com.ixvivex.kl.expression.ExpHelper;
import com.ixvivex.kl.expression.adapter.ExpressionAdapter;
import com.ixvivex.kl.view.rv.decoration.SpaceItemDecoration;
import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.data.bean.ExpressionPackageBean;
import com.ixvivex.kuliaobase.data.bean.UserExpressionResultBean;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExpressionSettingActivity extends BaseActivity{
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView rvDownloadExp;
    private ExpressionAdapter adapter;
    /**
     * The next page to request, starting at 1; refresh resets it, and it advances only after a
     * non-empty page.
     */
    private int currentPage = 1;
    /**
     * Backing data handed to the adapter; each change to it is followed by notifyDataSetChanged.
     */
    private List<ExpressionPackageBean> list = new ArrayList<>();

    @Override
    protected int layoutId() {
        return R.layout.activity_expression_setting;
    }

    @Override
    protected void initView() {
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        rvDownloadExp = (RecyclerView) findViewById(R.id.rvDownloadExp);
        adapter = new ExpressionAdapter(list);
        adapter.setRemoveExpression(true);
        adapter.setListener(new ExpressionItemListener(ExpressionSettingActivity.this));
        rvDownloadExp.setLayoutManager(new LinearLayoutManager(ExpressionSettingActivity.this));
        // 间隔
        rvDownloadExp.addItemDecoration(new SpaceItemDecoration(2));
        rvDownloadExp.setAdapter(adapter);

        refreshLayout.setHeaderView(new SinaRefreshView(this));
        refreshLayout.setBottomView(new LoadingView(this));

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Restarting at page 1 makes onSuccess clear the list before adding the fresh
                // page.
                currentPage = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more reuses currentPage, which the previous non-empty page already
                // advanced.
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
        // Events are handled on the main thread, where the list and adapter are otherwise changed,
        // and the subscription ends with the activity lifecycle.
        RxBus.get().toObservable(DelExpressionEvent.class).compose(bindToLifecycle()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(delExpressionEvent -> {
                    list.remove(delExpressionEvent.position);
                    adapter.notifyDataSetChanged();
                }, throwable -> {
                });
    }

    private void getData() {
        // Sends pageNo as currentPage and a fixed pageSize of 10; the subscriber shows a loading
        // dialog while the request runs.
        ExpressionService.Factory.api().queryExpressionDownloaded(new KDataBody.Builder().
                put("pageNo", currentPage).
                put("pageSize", 10).
                build()).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<List<ExpressionPackageBean>>(loadingDialog("正在加载中...")) {
                    @Override
                    protected void onSuccess(ResultBean<List<ExpressionPackageBean>> resultBean) {
                        // Returns without touching the list or adapter if the layout field is
                        // unset.
                        if (refreshLayout == null) return;
                        // Both indicators are closed because the same request serves refresh and
                        // load-more.
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                        if (resultBean != null && resultBean.data != null && !resultBean.data.isEmpty()) {
                            // Page 1 replaces the list and later pages append; for example,
                            // refreshing 10 shown items with a 4-item reply leaves 4 items and
                            // sets currentPage to 2.
                            if (currentPage == 1) {
                                list.clear();
                            }
                            list.addAll(resultBean.data);
                            if (resultBean.data.size() > 0) {
                                currentPage++;
                            }
                        } else {
                            // For an empty reply, currentPage stays the same, so the next
                            // load-more asks for the same page again; past page 1 the items
                            // already shown are kept.
                            if (currentPage > 1) {
                                ToastManager.getInstance().shortToast("没有更多数据了");
                            } else {
                                list.clear();
                                ToastManager.getInstance().shortToast("暂无数据");
                            }
                        }
                        // Runs in every success branch, so an emptied list is redrawn as well.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        if (refreshLayout == null) return;
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                });
    }

    // 删除表情
    @SuppressLint("CheckResult")
    private void del(final ExpressionPackageBean expbean) {
        // A non-cancelable dialog is handed to the subscriber, so the user can't leave it while
        // the removal runs.
        final LoadProgressDialog dialog = loadingDialog();
        dialog.setContent("正在移除...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ExpressionService.Factory.api().delUserExpression(new KDataBody.Builder().
                put("id", expbean.id).build()
        ).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).doOnNext(response -> {
            // The local data is removed only when the HTTP call succeeded, a body exists and its
            // code equals the success code.
            if (response != null && response.isSuccessful() && response.body() != null) {
                if (response.body().code.equals(ResultBean.SUCCESS_CODE)) {
                    // 删除本地数据 列表区
                    ExpHelper.delSticker(expbean.id);

                    // Matching uses ==, so only the same instance passed to the dialog is removed;
                    // Iterator.remove avoids a ConcurrentModificationException during the loop.
                    Iterator<ExpressionPackageBean> iterator = list.iterator();
                    while (iterator.hasNext()){
                        if(iterator.next() == expbean){
                            iterator.remove();
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<UserExpressionResultBean>(dialog) {
                    @Override
                    protected void onSuccess(ResultBean<UserExpressionResultBean> userExpressionResultBeanResultBean) {
                        ToastManager.getInstance().shortToast(R.string.expression_remove_success);
                        // Redraws after doOnNext has already dropped the item from the list.
                        adapter.notifyDataSetChanged();
                        // 刷新底部表情列表
                        ExpDataManager.ins().refreshStickerView();
                        ExpDataManager.ins().syncExpFileToLocal(userExpressionResultBeanResultBean.data);
                        //刷新添加的表情
                        RxBus.get().post(new RefreshExpressionEvent());
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });
    }

    // 删除dialog
    public void dialogShowForRemove(final ExpressionPackageBean exp) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle(getResources().getString(R.string.expression_remove_dialog))
                .withMessage(getResources().getString(R.string.expression_remove_dialog_info) + "\n")
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(Effectstype.Shake)
                .withButton1Text(getResources().getString(com.ixvivex.kimui.R.string.ok))
                .withButton2Text(getResources().getString(R.string.cancel))
                .setButton1Click(v -> {
                    dialogBuilder.dismiss();
                    del(exp);
                })
                .setButton2Click(v -> dialogBuilder.dismiss())
                .show();
    }
}
