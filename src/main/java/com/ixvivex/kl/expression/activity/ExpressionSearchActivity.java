/*
 * Searches expression packages by keyword and shows the paged results in a list backed by expList.
 * Each text change resets to page 1 and requests it. Pull-up load-more asks for the next page with
 * the same trimmed keyword, and each successful page that returns items moves currentPage on by
 * one. The hint line shows the server's total count with the keyword highlighted. A download click
 * arrives through ItemListener at save, which stores the package for the user, marks it
 * downloaded, posts a RefreshExpressionEvent and then syncs its files locally; this activity also
 * listens for that event to redraw.
 */
package com.ixvivex.kl.expression.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivex.kimui.event.RefreshExpressionEvent;
import com.ixvivex.kl.data.http.api.ExpressionService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.expression.ExpDataManager;
import com.ixvivex.kl.expression.adapter.ExpressionAdapter;
import com.ixvivex.kl.expression.bean.ExpressionPackageResultBean;
import com.ixvivex.kl.view.rv.decoration.SpaceItemDecoration;
import com.ixvivex.ixvivex.R;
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 表情搜索
 */

public class ExpressionSearchActivity extends BaseActivity {

    private TwinklingRefreshLayout refreshLayout;

    private RecyclerView rvExpContent;//表情内容
    private EditText searchEt;//搜索表情
    private TextView tvNumHint;//显示搜索表情结果
    private ImageView clearIv;//清空输入框内容

    private ExpressionAdapter adapter;
    /**
     * Passed to the adapter in initView; every change here is followed by notifyDataSetChanged so
     * the list redraws.
     */
    private List<ExpressionPackageBean> expList = Collections.synchronizedList(new ArrayList<>());
    /**
     * One-based number of the next page to request: set to 1 on each text edit and raised by one
     * after each page that returns items, so after pages 1 and 2 load it is 3.
     */
    private int currentPage;//查询第几页

    @Override
    protected int layoutId() {
        return R.layout.activity_expression_search;
    }

    @Override
    protected void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        rvExpContent = findViewById(R.id.rvExpContent);
        searchEt = findViewById(R.id.searchEt);
        tvNumHint = findViewById(R.id.tvNumHint);
        clearIv = findViewById(R.id.clearIv);

        adapter = new ExpressionAdapter(expList);
        adapter.setChangeTvColor(true);
        adapter.setListener(new ItemListener(this));
        adapter.setRemoveExpression(false);

        rvExpContent.setLayoutManager(new LinearLayoutManager(this));
        rvExpContent.addItemDecoration(new SpaceItemDecoration(2));
        rvExpContent.setAdapter(adapter);

        // Pull-down refresh is off, so only load-more at the bottom fetches further pages.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setBottomView(new LoadingView(this));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // With a blank keyword there is nothing to page through, so the loading footer is
                // closed at once instead of being left running.
                if (TextUtils.isEmpty(searchEt.getText().toString().trim())) {
                    refreshLayout.finishLoadmore();
                    return;
                }
                getData();
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Blank or whitespace-only input clears the results and hides the hint rather than
                // sending a query.
                if (TextUtils.isEmpty(charSequence.toString().trim())) {
                    clearIv.setVisibility(View.INVISIBLE);
                    setNumHint("", 0);
                    expList.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    clearIv.setVisibility(View.VISIBLE);
                    // The adapter gets the untrimmed text, while the query in getData uses the
                    // trimmed text.
                    adapter.setKeyStr(charSequence.toString());
                    // Every edit starts a new search from the first page; replies to earlier
                    // keywords are dropped by the check in getData.
                    currentPage = 1;
                    getData();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Setting empty text fires onTextChanged, which hides this button and empties the list.
        clearIv.setOnClickListener(v -> searchEt.setText(""));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initRxBus();
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initRxBus() {
        // Redraws the list on any RefreshExpressionEvent, including the one save posts; errors
        // from the stream are ignored.
        RxBus.get().toObservable(RefreshExpressionEvent.class)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refreshExpressionEvent -> {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }, throwable -> {
                });
    }

    /**
     * An empty matchStr hides the hint. Otherwise the count and the HTML-escaped keyword go into
     * the text, so a query containing characters like < shows as typed instead of being read as
     * markup; for 12 results and "cat" it reads 搜索结果 共12个表情与"cat"有关, with cat in color.
     */
    private void setNumHint(String matchStr, int num) {
        if (TextUtils.isEmpty(matchStr)) {
            tvNumHint.setText("");
            tvNumHint.setVisibility(View.GONE);
        } else {
            tvNumHint.setText(Html.fromHtml("搜索结果 共" + num + "个表情与\"<span style='color:#00BBFE'>" + TextUtils.htmlEncode(matchStr) + "</span>\"有关"));
            tvNumHint.setVisibility(View.VISIBLE);
        }
    }

    private void getData() {
        // The keyword and page are captured when the request is sent, so the reply can be compared
        // with the state at the time it arrives.
        final String keyWord = searchEt.getText().toString().trim();
        final int page = currentPage;
        // Pages hold at most 10 items, as set by pageSize.
        ExpressionService.Factory.api().queryExpressionByText(new KDataBody.Builder()
                .put("keyWord", keyWord)
                .put("pageNo", page)
                .put("pageSize", 10)
                .build())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<ExpressionPackageResultBean>() {
                    @Override
                    protected void onSuccess(ResultBean<ExpressionPackageResultBean> resultBean) {
                        if (refreshLayout == null) {
                            return;
                        }
                        // Both indicators are closed before the staleness check, so a dropped
                        // reply still stops the spinner.
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                        // A response for a keyword or page that is no longer current is dropped.
                        if (!keyWord.equals(searchEt.getText().toString().trim()) || page != currentPage) {
                            return;
                        }
                        // A reply with no data empties the list only on the first page; on later
                        // pages the items already loaded stay.
                        if (resultBean == null || resultBean.data == null) {
                            if (currentPage == 1) {
                                setNumHint("", 0);
                                expList.clear();
                            }
                        } else {
                            // The count shown is the server's total, not the number of items
                            // loaded so far.
                            setNumHint(searchEt.getText().toString().trim(), resultBean.data.total);
                            if (currentPage == 1) {
                                // On the first page the old search's items are removed before the
                                // new ones are added.
                                expList.clear();
                            }
                            expList.addAll(resultBean.data.list);
                            // The page only advances when this reply had items, so an empty page
                            // leaves currentPage as it was and the next load-more asks for the
                            // same page again.
                            if (!expList.isEmpty() && resultBean.data.list.size() > 0) {
                                currentPage++;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // On failure only the indicators stop; the list and currentPage stay, so
                        // the next load-more retries the same page.
                        if (refreshLayout == null) {
                            return;
                        }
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
    final void save(ExpressionPackageBean data) {
        loadingDialog().setContent("正在下载中...");
        loadingDialog().show();
        ExpressionService.Factory.api().saveUserExpression(new KDataBody.Builder()
                .put("id", data.id)
                .build())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<UserExpressionResultBean>() {
                    @Override
                    protected void onSuccess(ResultBean<UserExpressionResultBean> resultBean) {
                        // The flag is set on the bean held in expList, so the redraw right after
                        // shows the item as downloaded.
                        data.isDownLoad = true;
                        adapter.notifyDataSetChanged();
                        // Posted before the local sync starts, so listeners, this activity
                        // included, redraw at once.
                        RxBus.get().post(new RefreshExpressionEvent());
                        download(resultBean.data);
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
