/*
 * Shows a paged list of the records this user has viewed, grouped under date headers, with
 * pull-to-refresh, load-more and a blank page for empty or failed loads. initData sets up the
 * adapter and requests page 1. Refresh, the blank page's button and load-more all go through
 * postMeQueryWho, which sends pageNum and count, and past page 1 also the id of the last shown row
 * as lastIndex. Its callback replaces the list on page 1 and appends on later pages. Every list it
 * keeps passes through setListType, so each row carries a header or plain item type.
 */
package com.ixvivex.kl.search.marriage.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.MateService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.search.adapter.IsawAdapter;
import com.ixvivex.kl.search.marriage.MarriageDetailActivity;
import com.ixvivex.kl.search.model.IsawModel;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.view.BlankPageView;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseFragment;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：我看过过的
 *
 */
public class IsawFragment extends BaseFragment {

    private RecyclerView mRvIsaw;
    private TwinklingRefreshLayout mRefreshLayout;
    private BlankPageView mBlankView;
    private Context context;
    /**
     * Last page that loaded, 0 until the first reply; load-more asks for pageNum + 1.
     */
    private int pageNum = 0;
    /**
     * Page size sent with every request; a page-1 reply shorter than this turns load-more off.
     */
    private int count = 10;
    /**
     * Replaced with a new list whenever a reply is applied and handed to the adapter each time, so
     * the click handler's positions index the same rows the adapter shows.
     */
    private List<IsawModel> isawModelList = new ArrayList<>();
    private IsawAdapter isawAdapter;
    private UserInfo userInfo;

    /**
     * 分页用的最后一条记录 id
     */
    private String lastIndex;
    /**
     * 新的实例
     * @return IsawFragment 实例
     */
    public static IsawFragment newInstance() {
        return new IsawFragment();
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_isaw;
    }

    @Override
    protected void initView(View view) {
        context = getActivity();
        mRvIsaw = view.findViewById(R.id.rv_isaw);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mBlankView = view.findViewById(R.id.blank_view);

        // The header and footer views are built from the activity, so they are set only while it
        // exists; the refresh listener is set either way.
        if (getActivity() != null) {
            mRefreshLayout.setHeaderView(new SinaRefreshView(getActivity()));
            mRefreshLayout.setBottomView(new LoadingView(getActivity()));
        }
        mRefreshLayout.setOnRefreshListener(mRefreshListener);

    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        userInfo = UserDataManager.getUserinfoModel();
        isawAdapter = new IsawAdapter(context, isawModelList);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvIsaw.setLayoutManager(manager);
        mRvIsaw.setAdapter(isawAdapter);
        initListener();
        // Initial load; page 1 replaces whatever the list holds and decides whether the blank page
        // shows.
        postMeQueryWho(1);
    }

    private void initListener() {
        isawAdapter.setOnItemClickListener(onItemClickListener);
        // The blank page's button retries through the same page-1 request as pull-to-refresh.
        mBlankView.setButtonClickListener(new BlankPageClickListener(this));
    }

    /**
     * 下拉刷新与加载更多的监听
     */
    private RefreshListenerAdapter mRefreshListener = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
            super.onRefresh(refreshLayout);
            postMeQueryWho(1);
        }

        @Override
        public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
            super.onLoadMore(refreshLayout);
            // lastIndex becomes the id of the last row now shown; if the list is empty or its last
            // row is null, the previous value stays.
            if (!isawModelList.isEmpty() && isawModelList.get(isawModelList.size() - 1) != null) {
                lastIndex = isawModelList.get(isawModelList.size() - 1).getId();
            }
            // Asks for the page after the last one loaded, e.g. after pages 1 and 2 succeeded
            // pageNum is 2 and this requests page 3.
            postMeQueryWho(pageNum + 1);
        }
    };

    final void postMeQueryWho(final int page){
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", page);
        map.put("count", count);

        // Page 1 is sent without a cursor, so a refresh starts from the top even when lastIndex is
        // set.
        if(page != 1){
            map.put("lastIndex", lastIndex);
        }

        KDataBody body = new KDataBody.Builder()
                .setData(map)
                .build();
        // The request runs on an io thread and the callbacks on the main thread, where the views
        // and the list are touched.
        MateService.Factory.api().meQueryWho(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<List<IsawModel>>() {
                    @Override
                    protected void onSuccess(ResultBean<List<IsawModel>> data) {
                        LogUtils.i(JSON.toJSONString(data.data, true));
                        if (page == 1) {
                            mRefreshLayout.finishRefreshing();
                            // Only a null body shows the empty page; an empty list takes the else
                            // branch, shows no rows and turns load-more off.
                            if (data.data == null) {
                                mBlankView.showEmpty();
                                mBlankView.setVisibility(View.VISIBLE);
                                mRefreshLayout.setVisibility(View.GONE);
                            } else {
                                mBlankView.setVisibility(View.GONE);
                                mRefreshLayout.setVisibility(View.VISIBLE);
                                isawModelList = setListType(data.data);
                                // Example: with count 10, a first page of 7 rows means no further
                                // page, so load-more is disabled, while exactly 10 rows leaves it
                                // on.
                                if (isawModelList.size() < count) {
                                    // 底部显示没有更多
                                    mRefreshLayout.setEnableLoadmore(false);
                                } else {
                                    mRefreshLayout.setEnableLoadmore(true);
                                }
                                isawAdapter.setNewData(isawModelList);
                            }
                            // pageNum resets to 1 on any successful page-1 reply, even an empty
                            // one, so the next load-more asks for page 2.
                            pageNum = page;
                        } else {
                            // An empty or null later page leaves pageNum unchanged, so the next
                            // load-more asks for the same page number again.
                            if (data.data != null && !data.data.isEmpty()) {
                                pageNum = page;
                                isawModelList.addAll(data.data);
                                // The whole list is typed again after appending, because the
                                // header of the first appended row depends on the last row of the
                                // previous page.
                                isawModelList = setListType(isawModelList);
                                isawAdapter.setNewData(isawModelList);
                                ToastManager.getInstance().shortToast(context.getString(R.string.load_succeed));
                            } else {
                                ToastManager.getInstance().shortToast(context.getString(R.string.no_load_more_data));
                            }
                            mRefreshLayout.finishLoadmore();
                        }
                        isawAdapter.notifyDataSetChanged();

                    }

                    @Override
                    protected void onFailure(ApiException ex) {
                        // A failed page 1 replaces the list area with the blank page, showing the
                        // error message and a retry label; a failed later page only shows a toast.
                        if (page == 1) {
                            mRefreshLayout.finishRefreshing();
                        } else {
                            mRefreshLayout.finishLoadmore();
                            // A failed load-more keeps the rows already shown.
                            ToastManager.getInstance().shortToast(ex.getMessage());
                            return;
                        }
                        mBlankView.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                        mBlankView.showEmpty(ex.getMessage(), context.getString(com.ixvivex.kimui.R.string.again_refresh));
                    }
                });
    }

    // 与上一条日期不同的条目标记为带标题的类型（0），其余为普通类型（1）
    public List<IsawModel> setListType(List<IsawModel> list) {
        // Item types are set in place on the given list and a shallow copy is returned. Example:
        // rows dated A, A, B get types 0, 1, 0.
        List<IsawModel> newList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (needTitle(i, list)) {
                list.get(i).setItemType(0);
            } else {
                list.get(i).setItemType(1);
            }
        }
        newList.addAll(list);
        return newList;
    }

    private boolean needTitle(int position, List<IsawModel> pinyinExtras) {
        // The first row always starts a group; a negative position never does.
        if (position == 0) {
            return true;
        } else if (position < 0) {
            return false;
        }
        IsawModel currentExtra = pinyinExtras.get(position);
        IsawModel preExtra = pinyinExtras.get(position - 1);

        if (currentExtra != null && preExtra != null) {
            String currentData = currentExtra.getQueryDate();
            String preData = preExtra.getQueryDate();
            // Both dates are parsed and formatted with the same day-only pattern, so rows are
            // compared by calendar day and rows on the same day share one header.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date currentDate = TimeUtils.string2Date(currentData, format);
            Date preDate = TimeUtils.string2Date(preData, format);
            String currentFormat = TimeUtils.date2String(currentDate, format);
            String preFormat = TimeUtils.date2String(preDate, format);
            // If either formatted date is null, the row joins the previous group and gets no
            // header.
            if (currentFormat == null || preFormat == null) {
                return false;
            }
            return !preFormat.equals(currentFormat);
        } else {
            return false;
        }
    }

    /**
     * The position indexes isawModelList, the same list last handed to the adapter, so the detail
     * opened belongs to the user on the tapped row.
     */
    BaseQuickAdapter.OnItemClickListener onItemClickListener = (adapter, view, position) -> {

        MarriageDetailActivity.start(context,
                    isawModelList.get(position).getByUserNo(),
                    isawModelList.get(position).getByUserName(),
                    isawModelList.get(position).getByHeadPortrait(),
                    true);
    };
}
