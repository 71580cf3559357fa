/*
 * Shows a two-column staggered grid of nearby singles, fetched page by page from
 * MateService.screenAll and filtered by the sex, age range and job chosen in a dropdown tab bar.
 * postScreenAll is the one request path: page 1 replaces the list and decides which blank page
 * shows, later pages append using lastIndex as a cursor, and pageNum moves forward only on
 * success. Pull-to-refresh, load-more, filter changes, both blank-page buttons and an RxBus post
 * event all lead into it. Clicks on the floating publish menu pass through
 * AspectViewClickManager's around advice before onClick_aroundBody0 runs.
 */
package com.ixvivex.kl.main.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.MateService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.event.NearSinglePersonPost;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.search.adapter.NearSinglePersonAdapter;
import com.ixvivex.kl.search.marriage.MarriageDetailActivity;
import com.ixvivex.kl.search.marriage.PostMarriageActivity;
import com.ixvivex.kl.search.model.NearSinglePersonModel;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.kl.utils.SpacesItemDecoration;
import com.ixvivex.kl.view.BlankPageView;
import com.ixvivex.kl.view.tab_dropdown.KLDropdownTabBar;
import com.ixvivex.kl.view.tab_dropdown.bean.FilterBean;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelOneBean;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelThreeBean;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelTwoBean;
import com.ixvivex.kl.view.tab_dropdown.bean.ScreenSpModel;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.LazyFragment;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.LoadDialogUtils;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import retrofit2.Response;

/**
 * 附近单身
 */
public class NearSinglePersonFragment extends LazyFragment implements View.OnClickListener {
    /**
     * Static description of onClick, built once by initJoinPoints when the class loads; onClick
     * passes it to Factory.makeJP on every click.
     */
    private static JoinPoint.StaticPart onClickJoinPoint = null;

    //单身列表适配器
    private NearSinglePersonAdapter mAdapter;

    /**
     * Id of the last loaded item, sent as lastIndex on pages after 1; onLoadMore updates it before
     * each next-page request.
     */
    private String lastIndex;
    private KLDropdownTabBar mExpandtabView;
    private View mViewline;
    private RecyclerView mNearList;
    private TwinklingRefreshLayout mRefreshLayout;
    private ImageView mPublishInfoIcon;
    private FrameLayout mFllist;
    private BlankPageView mBlankviewNodata;
    private BlankPageView mBlankviewNoPost;
    private RelativeLayout mRlMypost;
    private RelativeLayout mRlPost;
    /**
     * True while the my-post and post menu entries are shown; the publish icon flips it on each
     * tap.
     */
    private boolean isVisibilityPost = false;

    /**
     * Set by the no-data page button so that the next page-1 success shows a load-succeeded toast
     * once and then clears it.
     */
    boolean isBlank = false;
    private PopupWindow singlePop;
    /**
     * Last page that loaded successfully; onSuccess writes it and onLoadMore asks for pageNum + 1,
     * so a page that failed is asked for again next time.
     */
    private int pageNum = 0;
    /**
     * Page size sent to the server, and the threshold for load-more: a first page shorter than
     * this turns load-more off.
     */
    private int count = 10;
    /**
     * Age range filter; it is only sent when maxAge is not 0, so the default 0/0 means no age
     * filter.
     */
    private int minAge = 0;
    private int maxAge = 0;
    /**
     * Empty means no sex filter; otherwise M or F, set from the level-one dropdown.
     */
    private String sex="";
    /**
     * Empty means no job filter; otherwise the job name picked in the level-two dropdown.
     */
    private String job = "";
    private TextView mTvPostname;
    Context context;
    private LoadProgressDialog dialog;
    private UserInfo userInfo;
    /**
     * Subscription to NearSinglePersonPost events; onDestroy disposes it.
     */
    private Disposable postDisposable;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("NearSinglePersonFragment.java", NearSinglePersonFragment.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.main.fragment.NearSinglePersonFragment", "android.view.View", "v", "", "void"), 437);
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_near_singperson;
    }

    /**
     * Backing list for the adapter; a page-1 success replaces it with the server list, and item
     * clicks look up positions in it.
     */
    private List<NearSinglePersonModel> nearSinglePersonModels = new ArrayList<>();

    @Override
    protected void initView(View view) {
        // Kept for toasts, dialogs, image loading and navigation; later methods and both
        // blank-page listeners read this field.
        context = getActivity();
        mExpandtabView = (KLDropdownTabBar) view.findViewById(R.id.expandtab_view);
        mViewline = view.findViewById(R.id.viewline);
        mNearList = (RecyclerView) view.findViewById(R.id.near_list);
        mRefreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refresh_layout);
        mPublishInfoIcon = (ImageView) view.findViewById(R.id.publish_info_icon);
        mFllist = (FrameLayout) view.findViewById(R.id.fllist);
        mBlankviewNodata = (BlankPageView) view.findViewById(R.id.blank_view);
        mBlankviewNoPost = (BlankPageView) view.findViewById(R.id.blankview_nopost);
        mRlMypost = (RelativeLayout) view.findViewById(R.id.rl_mypost);
        mRlPost = (RelativeLayout) view.findViewById(R.id.rl_post);
        mTvPostname = (TextView) view.findViewById(R.id.tv_postname);
        // Two vertical columns; GAP_HANDLING_NONE turns off the layout manager's moving of items
        // between spans to close gaps.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mNearList.setLayoutManager(manager);
        //设置item之间的间隔
        SpacesItemDecoration decoration = new SpacesItemDecoration(8, 5);
        mNearList.addItemDecoration(decoration);
        mAdapter = new NearSinglePersonAdapter(getActivity(), R.layout.near_person_recycler_item, nearSinglePersonModels);
        mNearList.setAdapter(mAdapter);
        //添加item条目点击监听
        mAdapter.setOnItemClickListener(onItemClickListener);
        // 下拉刷新
        if (getActivity() != null) {
            mRefreshLayout.setHeaderView(new SinaRefreshView(getActivity()));
            // 加载更多
            LoadingView footerView = new LoadingView(getActivity());
            mRefreshLayout.setBottomView(footerView);
        }
        //刷新加载回调
        mRefreshLayout.setOnRefreshListener(mRefreshListener);

    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        // Uses the context and the views assigned in initView, so initView must have run first.
        userInfo = UserDataManager.getUserinfoModel();
        dialog = LoadDialogUtils.netProgressDialog(context, false);
        //设置发布按钮gif
        setGif();
        //下拉选择性别数据
        mExpandtabView.setLevelOneData(0, "dropdown/level_1_sexuality", null);
        //下拉选择工作回调数据
        mExpandtabView.setLevelTwoData(2, "dropdown/level_2_job_list", 0);
        // Listeners are attached before the first load, so a filter picked while page 1 is still
        // loading sends its own page-1 request.
        initListener();
        //获取单身列表数据
        if (NetworkUtils.isConnected()) {
            // The first load always starts at page 1, so no lastIndex is sent.
            pageNum = 1;
            postScreenAll(false, pageNum);
        } else {
            // Offline: the network-error page replaces the list; its middle button reloads through
            // NearSinglePersonFragment$4.
            mBlankviewNodata.setVisibility(View.VISIBLE);
            mBlankviewNoPost.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.GONE);
            mBlankviewNodata.showNetworkError();
        }
        // Subscribed whether or not the first load ran, so a post made elsewhere still reloads the
        // list later.
        addRxBus();

    }

    //发布单身观察者
    @SuppressLint("CheckResult")
    private void addRxBus() {
        // Each NearSinglePersonPost event resets to page 1 and reloads on the main thread; the
        // event's content is not read. The error handler does nothing, and under RxJava rules an
        // error ends the stream.
        postDisposable = RxBus.get().toObservable(NearSinglePersonPost.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(nearSinglePersonPost -> {
                    LogManager.appLog().file("RxBusonSuccess==");
                    if (hasNet()) {
                        pageNum = 1;
                        LogManager.appLog().file("RxBusonSuccessif=");
                        postScreenAll(false, pageNum);
                    }

                }, throwable -> {
                });

    }


    /**
     * 判断网络
     */
    final boolean hasNet() {
        // Also shows the network-error toast when offline, so callers only need to branch on the
        // result.
        boolean hasNet = NetworkUtils.isConnected();
        if (!hasNet) {
            ToastManager.getInstance().netWorkError();
        }
        return hasNet;
    }
    /**
     * 获取单身列表
     *
     * @param isRefresh 是否为下拉刷新
     * @param page 请求的页码
     */
    final void postScreenAll(final boolean isRefresh, final int page) {
        // Builds the form from the current filters and leaves out any unset filter instead of
        // sending it empty. Example: sex M, ages 20 to 30, no job, page 2 gives mateSex=M,
        // minAge=20, maxAge=30, pageNum=2, count=10 and lastIndex.
        Map<String, Object> formMap = new HashMap<>();
        if (!sex.isEmpty()){
            formMap.put("mateSex",sex);
        }
        if (maxAge!=0){
            formMap.put("minAge",minAge);
            formMap.put("maxAge",maxAge);
        }
        if (!job.isEmpty()){
            formMap.put("job",job);
        }
        formMap.put("pageNum", page);
        formMap.put("count", count);
        // Page 1 starts again from the top, so the cursor is only sent for later pages.
        if (page != 1) {
            formMap.put("lastIndex", lastIndex);
        }
        KDataBody body = new KDataBody.Builder().setData(formMap).build();
        MateService.Factory.api().screenAll(body)
                .compose(this.<Response<ResultBean<List<NearSinglePersonModel>>>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<List<NearSinglePersonModel>>() {
                    @Override
                    protected void onSuccess(ResultBean<List<NearSinglePersonModel>> resultBean) {
                        LogManager.appLog().file("获取单身列表onSuccess==" + page + "==" + JSON.toJSONString(resultBean.data, true));
                        // Page 1 replaces the list and chooses which blank page shows; later pages
                        // only append.
                        if (page == 1) {
                            mRefreshLayout.finishRefreshing();
                            // A null body shows the empty page; an empty list goes to the else
                            // branch and shows an empty grid with load-more turned off.
                            if (resultBean.data == null) {
                                mBlankviewNodata.showEmpty();
                                mBlankviewNodata.setVisibility(View.VISIBLE);
                                mBlankviewNoPost.setVisibility(View.GONE);
                                mRefreshLayout.setVisibility(View.GONE);
                            } else {
                                mBlankviewNodata.setVisibility(View.GONE);
                                mBlankviewNoPost.setVisibility(View.GONE);
                                mRefreshLayout.setVisibility(View.VISIBLE);
                                nearSinglePersonModels = resultBean.data;
                                //判断是否开启上拉加载事件
                                if (nearSinglePersonModels.size() < count) {
                                    mRefreshLayout.setEnableLoadmore(false);
                                } else {
                                    mRefreshLayout.setEnableLoadmore(true);
                                }
                                mAdapter.setNewData(nearSinglePersonModels);
                                // Jumps back to the top so that a new filter result does not open
                                // mid-scroll.
                                mNearList.scrollToPosition(0);
                            }
                            if (isRefresh) {
                                Toast.makeText(context, context.getString(R.string.refresh_succeed), Toast.LENGTH_SHORT).show();
                            }
                            if (isBlank) {
                                // Clears the flag so that only the first page-1 success after a
                                // retry tap shows this toast.
                                isBlank = !isBlank;
                                Toast.makeText(context, context.getString(R.string.load_succeed), Toast.LENGTH_SHORT).show();
                            }
                            // Written only on success, so a failed page-1 reload leaves the
                            // earlier page number in place.
                            pageNum = page;

                        } else {
                            // An empty later page keeps pageNum, so the next load-more asks for
                            // the same page again.
                            if (resultBean.data == null || resultBean.data.isEmpty()) {
                                Toast.makeText(context, context.getString(R.string.no_load_more_data), Toast.LENGTH_SHORT).show();
                            } else {
                                pageNum = page;
                                mAdapter.addData(resultBean.data);
                                Toast.makeText(context, context.getString(R.string.load_succeed), Toast.LENGTH_SHORT).show();
                            }
                            mRefreshLayout.finishLoadmore();
                        }
                        // Every successful load sets the posted flag and the edit-info label; the
                        // 101401 branch in onFailure reverses both.
                        PreferenceUtils.setPrefBoolean(context, PreferenceModel.IS_POST_MARRIAGE, true);
                        mTvPostname.setText(getString(R.string.edit_info));
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        LogManager.appLog().file("获取单身列表onFailure==", e.apiCode());
                        LogUtils.i(e.apiCode());
                        // Closes whichever spinner this request started, header for page 1 and
                        // footer for later pages.
                        if (page == 1) {
                            if (mRefreshLayout != null) {
                                mRefreshLayout.finishRefreshing();
                            }
                        } else {
                            if (mRefreshLayout != null) {
                                mRefreshLayout.finishLoadmore();
                            }
                        }
                        // 101401 shows the "go post" page and clears the posted flag. Any other
                        // code on page 1 shows the server message with a retry button.
                        if (e.apiCode().equals("101401")) {
                            mBlankviewNodata.setVisibility(View.GONE);
                            mBlankviewNoPost.setVisibility(View.VISIBLE);
                            mRefreshLayout.setVisibility(View.GONE);
                            mBlankviewNoPost.showEmpty(getString(R.string.marriage_hint), getString(R.string.go_to_post));
                            mTvPostname.setText(getString(R.string.apply_info));
                            PreferenceUtils.setPrefBoolean(context, PreferenceModel.IS_POST_MARRIAGE, false);
                        } else if (page == 1) {
                            mBlankviewNodata.setVisibility(View.VISIBLE);
                            mBlankviewNoPost.setVisibility(View.GONE);
                            mRefreshLayout.setVisibility(View.GONE);
                            mBlankviewNodata.showEmpty(e.getMessage(), context.getString(com.ixvivex.kimui.R.string.again_refresh));
                        }
                        // Every page-1 failure hides the list, including the 101401 case, where
                        // the branch above already hid it.
                        if (page == 1 && mRefreshLayout != null) {
                            mRefreshLayout.setVisibility(View.GONE);
                        }
                        if (getUserVisibleHint()) {
                            e.apiCode().equals("101401");
                        }
                    }
                })

        ;
    }
    /** 列表条目点击进入单身详情 */
    BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {//事件监听
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The position indexes nearSinglePersonModels, the list last passed to setNewData, so
            // that list must stay in step with the adapter's rows.
            MarriageDetailActivity.start(context,nearSinglePersonModels.get(position).getUserNo(),nearSinglePersonModels.get(position).getUserName(),nearSinglePersonModels.get(position).getHeadPortrait(),true);
        }
    };

    /** 设置刷新加载数据监听 */
    private RefreshListenerAdapter mRefreshListener = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            super.onRefresh(refreshLayout);
            // Offline, the header spinner closes at once; hasNet has already shown the toast.
            if (hasNet()) {
                postScreenAll(true, 1);
            } else {
                refreshLayout.finishRefreshing();
            }
        }

        @Override
        public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
            super.onLoadMore(refreshLayout);
            if (hasNet()) {
                // The last element's id becomes the cursor; an empty list leaves it unchanged.
                if (!nearSinglePersonModels.isEmpty() && nearSinglePersonModels.get(nearSinglePersonModels.size() - 1) != null) {
                    lastIndex = nearSinglePersonModels.get(nearSinglePersonModels.size() - 1).getId();
                }
                // Asks for the page after the last successful one. Example: pageNum 2 requests
                // page 3, and pageNum becomes 3 only if that page returns items.
                postScreenAll(false, pageNum + 1);
            } else {
                refreshLayout.finishLoadmore();
            }
        }
    };

    private void initListener() {
        // The fragment handles these three clicks itself, through onClick and the aspect.
        mPublishInfoIcon.setOnClickListener(this);
        mRlMypost.setOnClickListener(this);
        mRlPost.setOnClickListener(this);
        //下拉选择年龄回调数据
        mExpandtabView.addOnSelectedSeekListener(new KLDropdownTabBar.OnSelectedSeekListener() {
            @Override
            public void onSeekSelected(int position, ScreenSpModel data) {
                // Both bounds come from the seek selection; a maxAge of 0 makes postScreenAll
                // leave out the age range.
                maxAge = data.getMaxAge();
                minAge = data.getMinAge();
                if (hasNet()) {
                    postScreenAll(false, 1);
                }
            }
        });
        //下拉选择性别和工作回调数据
        mExpandtabView.addOnSelectedListener(new KLDropdownTabBar.OnSelectedListener() {
            @Override
            public void onFilterSelected(int position, List<FilterBean.Filter> filterLists) {

            }

            @Override
            public void onLevelOneSelected(int position, LevelOneBean levelBean) {
                // Maps the display name to the server's code; a name outside these three leaves
                // sex unchanged but still reloads.
                switch (levelBean.getName()) {
                    case "不限" :
                        sex = "";
                        break;
                    case "男":
                        sex = "M";
                        break;
                    case "女":
                        sex = "F";
                        break;
                }
                if (hasNet()) {
                    postScreenAll(false, 1);
                }
            }

            @Override
            public void onLevelTwoSelected(int position, LevelTwoBean levelBean) {
                // Id 0 is the no-limit entry and clears the filter; any other entry sends its
                // display name.
                if (levelBean.getId() == 0) {
                    job = "";
                } else {
                    job = levelBean.getName();
                }
                if (hasNet()) {
                    postScreenAll(false, 1);
                }
            }

            @Override
            public void onLevelThreeSelected(int position, LevelThreeBean levelBean, int levelOnePos, int levelTwoPos, int levelThreePos) {

            }
        });

        // Each blank page gets its own handler: the no-data page retries the load, and the no-post
        // page opens the post screen.
        mBlankviewNodata.setButtonClickListener(new NearSinglePersonFragment$4(this));
        mBlankviewNoPost.setButtonClickListener(new NearSinglePersonFragment$5(this));


    }
    //设置gif
    public void setGif(){
        // The placeholder and the error image are the same drawable as the one loaded, so the icon
        // shows it even if loading fails.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.single_release_button)
                .error(R.drawable.single_release_button);
        ImageManager.getInstance().local().setOption(options)
                .loadDrawableId(context, mPublishInfoIcon,
                        R.drawable.single_release_button);
    }
    //取消gif
    public void setNoGif(){
        // Swaps in the selected drawable while the publish menu is open; setGif restores the
        // normal one.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.single_release_button_selected)
                .error(R.drawable.single_release_button_selected);
        ImageManager.getInstance().local().setOption(options)
                .loadDrawableId(context, mPublishInfoIcon,
                        R.drawable.single_release_button_selected);
    }

    /**
     * Runs once AspectViewClickManager lets the click through; it is static, so it takes the
     * fragment as a parameter.
     */
    static final void onClick_aroundBody0(NearSinglePersonFragment fragment, View v, JoinPoint point) {
        switch (v.getId()) {
            case R.id.rl_title:
                // Dismisses the popup only when it exists and is showing.
                if (fragment.singlePop!=null&&fragment.singlePop.isShowing()){
                    fragment.singlePop.dismiss();
                }
                break;
            case R.id.publish_info_icon:

                // Each icon tap flips the flag, then shows or hides both menu entries and swaps
                // the icon drawable to match.
                fragment.isVisibilityPost=!fragment.isVisibilityPost;
                if (fragment.isVisibilityPost){
                    fragment.mRlMypost.setVisibility(View.VISIBLE);
                    fragment.mRlPost.setVisibility(View.VISIBLE);
                    fragment.setNoGif();
                }else {
                    fragment.mRlMypost.setVisibility(View.GONE);
                    fragment.mRlPost.setVisibility(View.GONE);
                    fragment.setGif();
                }
                break;
            case R.id.rl_post:
                fragment.setGif();
                // Flipping the flag instead of clearing it matches the now hidden menu only when
                // the flag was true, as it is after an icon tap.
                fragment.isVisibilityPost=!fragment.isVisibilityPost;
                fragment.mRlMypost.setVisibility(View.GONE);
                fragment.mRlPost.setVisibility(View.GONE);
                fragment.startActivityForResult(new Intent(fragment.getActivity(), PostMarriageActivity.class),100);
                break;
            case R.id.rl_mypost:
                fragment.setGif();
                fragment.isVisibilityPost=!fragment.isVisibilityPost;
                fragment.mRlMypost.setVisibility(View.GONE);
                fragment.mRlPost.setVisibility(View.GONE);
                // Opens the current user's own detail page by act number; userInfo is loaded in
                // initData.
                MarriageDetailActivity.start(fragment.context,fragment.userInfo.getActNo(),"","",false);
                break;
        }
    }

    //点击先交给 AspectViewClickManager 切面处理，再执行 onClick_aroundBody0
    @Override
    public void onClick(View v) {
        try {
            // Each click gets a new join point built from the static part; the closure carries
            // this, v and the join point for onClick_aroundBody0.
            JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = new Object[]{this, v, point};
            manager.methodAroundClick((new NearSinglePersonFragment$AjcClosure1(args)).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Passes any Throwable from the advice up unchanged, without wrapping it.
            throw rethrow(throwable);
        }
    }

    public void resetWindow() {
        // Null until initView runs, so this can be called safely before the view exists.
        if (mExpandtabView != null) {
            mExpandtabView.dismissWindow();
        }
    }

    @Override
    public void onDestroy() {
        // Only the RxBus subscription is disposed by hand here; the list requests are composed
        // with bindToLifecycle instead.
        if (postDisposable != null) {
            postDisposable.dispose();
        }
        super.onDestroy();
    }

    //不经声明地重新抛出受检异常
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
