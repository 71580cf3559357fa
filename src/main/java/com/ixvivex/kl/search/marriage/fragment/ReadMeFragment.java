/*
 * Lists the users who viewed the current user, grouped under date headers in a pull-to-refresh
 * RecyclerView. initData wires the adapter and listeners and fetches page 1; pull-down refetches
 * page 1, and pull-up fetches pageNum + 1 with the id of the last shown row as lastIndex.
 * postWhoQueryMe runs the request off the main thread and, back on the main thread, either
 * replaces the list (page 1) or appends to it, then setListType marks which rows start a new day.
 * readMeModelList is shared by the adapter and the item click handler, so it is reassigned and
 * handed to the adapter together.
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
import com.ixvivex.kl.search.adapter.ReadMeAdapter;
import com.ixvivex.kl.search.marriage.MarriageDetailActivity;
import com.ixvivex.kl.search.model.ReadMeModel;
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
 * 感觉看了我的fragment
 */

public class ReadMeFragment extends BaseFragment {

    private Context context;
    private TwinklingRefreshLayout mRefreshLayout;
    private BlankPageView mBlankView;
    private RecyclerView mRvReadme;
    private UserInfo userInfo;
    private ReadMeAdapter readMeAdapter;
    /**
     * Last page that loaded successfully; only a successful response moves it, so a failed or
     * empty load-more retries the same page next time.
     */
    private int pageNum = 0;
    /**
     * Page size sent to the server and the threshold for enabling load-more.
     */
    private int count = 10;
    /**
     * Id of the last row shown, sent with every page after the first.
     */
    private String lastIndex;
    /**
     * Backing list shared with readMeAdapter; every successful load replaces it with the copy from
     * setListType.
     */
    private List<ReadMeModel> readMeModelList = new ArrayList<>();

    public static ReadMeFragment newInstance() {
        ReadMeFragment fragment = new ReadMeFragment();
        return fragment;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_readme;
    }

    @Override
    protected void initView(View view) {
        context = getActivity();
        mRvReadme = (RecyclerView) view.findViewById(R.id.rv_readme);
        mRefreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refresh_layout);
        mBlankView = (BlankPageView) view.findViewById(R.id.blank_view);
        // The header and footer views need an activity context, so they are only set when one is
        // attached.
        if (getActivity() != null) {
            mRefreshLayout.setHeaderView(new SinaRefreshView(getActivity()));
            mRefreshLayout.setBottomView(new LoadingView(getActivity()));
        }
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        userInfo = UserDataManager.getUserinfoModel();
        readMeAdapter = new ReadMeAdapter(context, readMeModelList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvReadme.setLayoutManager(linearLayoutManager);
        mRvReadme.setAdapter(readMeAdapter);
        initListener();
        // The first page is requested as soon as the view is set up, since lazyLoad does nothing.
        postWhoQueryMe(1);
    }

    private void initListener() {
        readMeAdapter.setOnItemClickListener(onItemClickListener);
        // A blank-page button click, routed through the click aspect, reloads page 1.
        mBlankView.setButtonClickListener(new ReadMeFragment$1(this));
    }


    private RefreshListenerAdapter mRefreshListener = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            super.onRefresh(refreshLayout);
            postWhoQueryMe(1);
        }

        @Override
        public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
            super.onLoadMore(refreshLayout);
            // With no rows, lastIndex keeps its previous value.
            if (!readMeModelList.isEmpty() && readMeModelList.get(readMeModelList.size() - 1) != null) {
                lastIndex = readMeModelList.get(readMeModelList.size() - 1).getId();
            }
            postWhoQueryMe(pageNum + 1);
        }

    };

    final void postWhoQueryMe(final int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        params.put("count", count);
        // Page 1 omits lastIndex so a refresh always starts from the top.
        if (page != 1) {
            params.put("lastIndex", lastIndex);
        }
        KDataBody kDataBody = new KDataBody.Builder()
                .setData(params)
                .build();
        // bindToLifecycle ends the request with the fragment; the call runs on an io thread and
        // results come back on the main thread because they update views.
        MateService.Factory.api().whoQueryMe(kDataBody)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<List<ReadMeModel>>() {
                    @Override
                    protected void onSuccess(ResultBean<List<ReadMeModel>> bean) {
                        LogUtils.i(JSON.toJSONString(bean.data, true));
                        if (page == 1) {
                            mRefreshLayout.finishRefreshing();
                            // A null body shows the empty blank page; a non-null empty list
                            // instead shows an empty list with load-more off, since 0 is under
                            // count.
                            if (bean.data == null) {
                                mBlankView.showEmpty();
                                mBlankView.setVisibility(View.VISIBLE);
                                mRefreshLayout.setVisibility(View.GONE);
                            } else {
                                mBlankView.setVisibility(View.GONE);
                                mRefreshLayout.setVisibility(View.VISIBLE);
                                readMeModelList = setListType(bean.data);
                                // Fewer rows than count means the last page: 7 rows with count 10
                                // turns load-more off, while 10 rows leaves it on.
                                if (readMeModelList.size() < count) {
                                    mRefreshLayout.setEnableLoadmore(false);
                                } else {
                                    mRefreshLayout.setEnableLoadmore(true);
                                }
                                readMeAdapter.setNewData(readMeModelList);
                            }
                            pageNum = page;
                        } else {
                            // An empty later page leaves pageNum and the list unchanged.
                            if (bean.data == null || bean.data.isEmpty()) {
                                ToastManager.getInstance().shortToast(context.getString(R.string.no_load_more_data));
                            } else {
                                pageNum = page;
                                readMeModelList.addAll(bean.data);
                                // Types are recomputed over the whole list because the header of
                                // the first appended row depends on the last row already shown.
                                readMeModelList = setListType(readMeModelList);
                                readMeAdapter.setNewData(readMeModelList);
                                ToastManager.getInstance().shortToast(context.getString(R.string.load_succeed));
                            }
                            mRefreshLayout.finishLoadmore();
                        }
                        readMeAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        if (page == 1) {
                            mRefreshLayout.finishRefreshing();
                        } else {
                            mRefreshLayout.finishLoadmore();
                            // A failed load-more keeps the rows already shown.
                            ToastManager.getInstance().shortToast(e.getMessage());
                            return;
                        }
                        // A failure of the first page swaps the list for the blank page with a retry text.
                        mBlankView.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                        mBlankView.showEmpty(e.getMessage(), context.getString(com.ixvivex.kimui.R.string.again_refresh));
                    }
                });
    }

    /**
     * position indexes readMeModelList, which matches the adapter data because both are set from
     * the same list in onSuccess.
     */
    BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            MarriageDetailActivity.start(context, readMeModelList.get(position).getUserNo(), readMeModelList.get(position).getUserName(), readMeModelList.get(position).getHeadPortrait(), true);
        }
    };

    @Override
    protected void lazyLoad() {

    }

    /**
     * 按查看日期设置条目类型
     *
     * @param list 转换的集合
     * @return list
     */
    public List<ReadMeModel> setListType(List<ReadMeModel> list) {
        // Sets the type on the items of the passed list itself, then returns a new list holding
        // the same items, which callers hand to the adapter.
        List<ReadMeModel> books = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (needTitle(i, list)) {
                list.get(i).setItemType(0);//0为时间标签布局
            } else {
                list.get(i).setItemType(1);//1为头像布局
            }
        }
        books.addAll(list);
        return books;
    }

    /**
     * Returns true when row i starts a new day: row 0 always does; otherwise both rows' queryDate
     * strings are reformatted as yyyy-MM-dd and compared, so two views at different times on the
     * same day share one header.
     */
    private boolean needTitle(int i, List<ReadMeModel> listItems) {
        if (i == 0) {
            return true;
        }
        if (i < 0) {
            return false;
        }
        ReadMeModel item = listItems.get(i);
        ReadMeModel preItem = listItems.get(i - 1);

        // A null row, or a null reformatted date string for either row, counts as the same day, so
        // no header is added.
        if (item != null && preItem != null) {
            String time = item.getQueryDate();
            String preTime = preItem.getQueryDate();

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = TimeUtils.string2Date(time, format);
            time = TimeUtils.date2String(date, format);
            Date preDate = TimeUtils.string2Date(preTime, format);
            preTime = TimeUtils.date2String(preDate, format);
            if (time != null && preTime != null) {
                return !preTime.equals(time);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
