/*
 * Shows the expression store: getData fetches the store content when the screen starts and again
 * whenever a RefreshExpressionEvent arrives on RxBus. The response fills a banner and two vertical
 * lists. In both lists, tapping an item opens the detail screen for its id, and tapping download
 * calls save. save records the package on the server, reloads the store, then syncs the returned
 * files to local storage through ExpDataManager before closing the loading dialog. The two backing
 * lists are never reassigned; getData clears and refills them in place and then calls
 * notifyDataSetChanged on the matching adapter.
 */
package com.ixvivex.kl.expression.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ixvivex.kimui.event.RefreshExpressionEvent;
import com.ixvivex.kl.data.http.api.ExpressionService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.expression.ExpDataManager;
import com.ixvivex.kl.expression.adapter.ExpressionAdapter;
import com.ixvivex.kl.expression.bean.ExpressionStoreBean;
import com.ixvivex.kl.view.banner.GlideImageLoader;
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
import com.youth.banner.Banner;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ExpressionStoreActivity extends BaseActivity {
    private Banner banner;
    private RecyclerView rvNewExp;
    private RecyclerView rvRecommendExp;

    private ExpressionAdapter newsAdapter;
    private ExpressionAdapter recommendAdapter;
    /**
     * Passed to newsAdapter at construction; because the field is never reassigned, the list
     * getData refills is the same object the adapter was given.
     */
    private List<ExpressionPackageBean> newsList = new ArrayList<>();
    private List<ExpressionPackageBean> recommendList = new ArrayList<>();


    @Override
    protected void initView() {
        banner = findViewById(R.id.banner);
        rvNewExp = findViewById(R.id.rvNewExp);
        rvRecommendExp = findViewById(R.id.rvRecommendExp);
        findViewById(R.id.img_setting).setOnClickListener(view -> startActivity(new Intent(this, ExpressionSettingActivity.class)));
        newsAdapter = new ExpressionAdapter(newsList);
        newsAdapter.setRemoveExpression(false);
        newsAdapter.setListener(new ExpressionAdapter.OnItemListener() {
            @Override
            public void onItemClick(ExpressionPackageBean expressionPackageBean, int position) {
                ExpressionInfoActivity.startWithExpressionId(ExpressionStoreActivity.this, expressionPackageBean.id);
            }

            @Override
            @IgnoreNoDoubleClick(false)
            public void onDownloadClick(ExpressionPackageBean expressionPackageBean, int position) {
                // The whole bean is passed on, but save sends only its id field.
                save(expressionPackageBean);
            }
        });
        rvNewExp.setLayoutManager(new LinearLayoutManager(this));
        rvNewExp.addItemDecoration(new SpaceItemDecoration(1));
        rvNewExp.setAdapter(newsAdapter);

        // Configured exactly like newsAdapter; the two sections differ only in their backing list
        // and RecyclerView.
        recommendAdapter = new ExpressionAdapter(recommendList);
        recommendAdapter.setRemoveExpression(false);
        recommendAdapter.setListener(new ExpressionAdapter.OnItemListener() {
            @Override
            public void onItemClick(ExpressionPackageBean expressionPackageBean, int position) {
                ExpressionInfoActivity.startWithExpressionId(ExpressionStoreActivity.this, expressionPackageBean.id);
            }

            @Override
            @IgnoreNoDoubleClick(false)
            public void onDownloadClick(ExpressionPackageBean expressionPackageBean, int position) {
                save(expressionPackageBean);
            }
        });
        rvRecommendExp.setLayoutManager(new LinearLayoutManager(this));
        rvRecommendExp.addItemDecoration(new SpaceItemDecoration(1));
        rvRecommendExp.setAdapter(recommendAdapter);

        findViewById(R.id.llSearch).setOnClickListener(view -> startActivity(new Intent(this, ExpressionSearchActivity.class)));
        findViewById(R.id.expressionMoreTv).setOnClickListener(view -> startActivity(new Intent(this, ExpressionRecommendActivity.class)));

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getData();
    }

    @Override
    @SuppressLint("CheckResult")
    protected void initRxBus() {
        // Any RefreshExpressionEvent posted through RxBus triggers a full reload of banner and
        // lists; bindToLifecycle stops delivery once the activity's lifecycle ends.
        RxBus.get().toObservable(RefreshExpressionEvent.class)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refreshEvent -> {
                    getData();
                }, throwable -> {
                });
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_expression_store;
    }

    /**
     * 轮播
     */
    private void showBanner(List<ExpressionStoreBean.BannerBean> cover) {
        // Runs on every successful load that has covers, so the banner is released before it is
        // given the new image list and click listener.
        banner.releaseBanner();
        List<String> list = new ArrayList<>();
        for (ExpressionStoreBean.BannerBean bean : cover) {
            list.add(bean.imgUrl);
        }
        //设置轮播间隔时间
        banner.setDelayTime(3000);
        //设置banner样式 Style
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片源
        banner.setImages(list);
        // pos indexes cover in the same order the URLs were added to list, so tapping the third
        // image opens cover.get(2).id.
        banner.setOnBannerListener(pos -> ExpressionInfoActivity.startWithExpressionId(ExpressionStoreActivity.this, cover.get(pos).id));
        //启动banner
        banner.start();
    }


    private void getData() {
        // Empty body: the store query sends no parameters.
        KDataBody kDataBody = new KDataBody.Builder().build();
        ExpressionService.Factory.api()
                .queryExpressionStore(kDataBody)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<ExpressionStoreBean>(loadingDialog()) {
                    @Override
                    protected void onSuccess(ResultBean<ExpressionStoreBean> t) {
                        if (t == null || t.data == null) {
                            return;
                        }
                        // A null or empty cover list hides the banner completely instead of
                        // showing an empty carousel.
                        if (t.data.cover != null && t.data.cover.size() > 0) {
                            banner.setVisibility(View.VISIBLE);
                            showBanner(t.data.cover);
                        } else {
                            banner.setVisibility(View.GONE);
                        }

                        // Each list is replaced only when the new data is non-empty; a missing or
                        // empty newPut or recommend keeps the previous items on screen.
                        if (t.data.newPut != null && t.data.newPut.size() > 0) {
                            newsList.clear();
                            newsList.addAll(t.data.newPut);
                            newsAdapter.notifyDataSetChanged();
                        }
                        if (t.data.recommend != null && t.data.recommend.size() > 0) {
                            recommendList.clear();
                            recommendList.addAll(t.data.recommend);
                            recommendAdapter.notifyDataSetChanged();
                        }
                    }

                    // Failures are silent and leave the current banner and lists unchanged.
                    @Override
                    protected void onFailure(ApiException ex) {
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void download(UserExpressionResultBean userExpressionResultBean) {
        // Both callbacks only close the dialog that save opened, so the dialog stays up from the
        // save request until the file sync ends, whether it succeeds or fails.
        ExpDataManager.ins().syncExpFileToLocal(userExpressionResultBean, new ExpDataManager.OnDownloadCallback() {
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
    final void save(ExpressionPackageBean id) {
        // Shown here and closed either in onFailure or by download's callbacks, so it covers both
        // the server save and the local file sync.
        loadingDialog().setContent("正在下载中...");
        loadingDialog().show();
        KDataBody kDataBody = new KDataBody.Builder()
                .put("id", id.id)
                .build();

        ExpressionService.Factory.api()
                .saveUserExpression(kDataBody)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<UserExpressionResultBean>() {
                    @Override
                    protected void onSuccess(ResultBean<UserExpressionResultBean> t) {
                        // Redraws the rows at once, then getData fetches fresh store data while
                        // download starts syncing the saved package's files.
                        newsAdapter.notifyDataSetChanged();
                        recommendAdapter.notifyDataSetChanged();
                        getData();
                        download(t.data);
                    }

                    @Override
                    protected void onFailure(ApiException ex) {
                        loadingDialog().dismiss();
                        // Shows a toast only when the exception carries a non-empty message;
                        // otherwise the failure only closes the dialog.
                        if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                            ToastManager.getInstance().shortToast(ex.getMessage());
                        }
                    }
                });
    }
}
