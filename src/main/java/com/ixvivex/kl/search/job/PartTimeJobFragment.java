/*
 * Part-time job list screen with a layout like the full-time one. onCreateView inflates the layout
 * once, caches the root, binds views and click listeners, and hides the bottom bar. It then
 * configures the drop-down filter tabs, fills the list with ten locally built entries and
 * registers the filter listener. Clicks on the floating label and the search box go through
 * onClick, which wraps the call in an AspectJ join point and hands a
 * PartTimeJobFragmentClickAroundClosure to AspectViewClickManager's around advice. When that
 * closure runs, it calls onClickAroundBody0 with the fragment, view and join point. showBlankPage
 * and hideBlankPage swap between the blank page and the list.
 */
package com.ixvivex.kl.search.job;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivex.kl.search.adapter.PartTimeAdapter;
import com.ixvivex.kl.search.model.JobSearchResult;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.view.BlankPageView;
import com.ixvivex.kl.view.tab_dropdown.KLDropdownTabBar;
import com.ixvivex.kl.view.tab_dropdown.bean.FilterBean;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelOneBean;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelThreeBean;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelTwoBean;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 兼职信息
 */

public class PartTimeJobFragment extends Fragment implements View.OnClickListener{

    // 织入的 onClick 连接点静态信息
    private static JoinPoint.StaticPart onClickStaticPart;

    /**
     * Cached root view, reused when onCreateView runs again on the same instance instead of being
     * inflated a second time.
     */
    private View view;

    private ImageView searchIcon;
    private TextView searchText;
    private LinearLayout searchBoxLL;

    private KLDropdownTabBar dropdownBar; //筛选条件

    private BlankPageView blankPage;
    private RecyclerView recyclerView;
    private TextView fabTv;

    private LinearLayout llBottom;
    private TwinklingRefreshLayout mRefreshLayout;
    private PartTimeAdapter partTimeAdapter;
    private boolean isRefresh = true;
    private boolean isLoad = false;
    private boolean isShowDialog = true;
    private List<JobSearchResult> jobSearchResults = new ArrayList<>();
    /**
     * Both refresh callbacks only defer to the library's default handling.
     */
    private RefreshListenerAdapter mRefreshListener = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            super.onRefresh(refreshLayout);
        }

        @Override
        public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
            super.onLoadMore(refreshLayout);
        }
    };

    static {
        // The static join-point data must be built when the class loads, before any onClick reads
        // onClickStaticPart.
        preClinit();
    }

    private static void preClinit() {
        // Factory records the source file name and class used to describe the join points it
        // creates.
        Factory factory = new Factory("PartTimeJobFragment.java", PartTimeJobFragment.class);
        // Describes onClick as a method execution: declared in this class, taking one View
        // parameter named v, with no exception types and a void return.
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.search.job.PartTimeJobFragment",
                        "android.view.View", "v", "", "void"), 179);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a repeated onCreateView the cached view is returned, but every init step below still
        // runs on it.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_part_time_job,container,false);
        }

        initView(view);

        // Hidden right after initView binds it; showBlankPage hides it as well, and hideBlankPage
        // does not show it again.
        llBottom.setVisibility(View.GONE);

        initDropDownBar();
        // initData uses recyclerView from initView, so it must come after that call.
        initData();
        initListener();

        LogUtils.i("onCreateView");
        return view;
    }

    private void initView(View view) {
        searchIcon = (ImageView) view.findViewById(R.id.search_icon);
        searchText = (TextView) view.findViewById(R.id.search_text);
        searchBoxLL = (LinearLayout) view.findViewById(R.id.searchBoxLL);

        dropdownBar = (KLDropdownTabBar) view.findViewById(R.id.dropdownBar);

        blankPage = (BlankPageView) view.findViewById(R.id.blankPage);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        fabTv = (TextView) view.findViewById(R.id.fabTv);
        llBottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
        mRefreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setHeaderView(new SinaRefreshView(getActivity()));
        mRefreshLayout.setBottomView(new LoadingView(getActivity()));
        mRefreshLayout.setOnRefreshListener(mRefreshListener);

        // Both views route clicks to this fragment's onClick and so through the aspect wrapper.
        fabTv.setOnClickListener(this);
        searchBoxLL.setOnClickListener(this);
    }

    private void initDropDownBar() {
        // The first argument is the tab-type array and the second the filter array; tabs 0 to 2
        // then each receive level-one data from a path string with a null third argument.
        dropdownBar.setBarData(R.array.part_time_job_filter_type_array
                , R.array.part_time_job_filter_array);
        dropdownBar.setLevelOneData(0, "dropdown/level_1_parttime_job_category"
                , null);
        dropdownBar.setLevelOneData(1, "dropdown/level_1_parttime_job_time"
                , null);
        dropdownBar.setLevelOneData(2, "dropdown/level_1_parttime_job_settlement_method"
                , null);
    }

    protected void initData(){
        // The list is a field, so it is cleared before the ten items are added again.
        jobSearchResults.clear();
        for(int i = 0;i < 10; i++){
            JobSearchResult jobSearchResult = new JobSearchResult();
            jobSearchResult.setTitle("公司名"+i);
            jobSearchResults.add(jobSearchResult);
        }
        // The adapter receives the field list itself, which was refilled just above.
        partTimeAdapter = new PartTimeAdapter(getActivity(),R.layout.layout_part_time_job_list_item,jobSearchResults);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(partTimeAdapter);
    }

    protected void initListener() {
        dropdownBar.addOnSelectedListener(new KLDropdownTabBar.OnSelectedListener() {
            @Override
            public void onLevelOneSelected(int tabIndex, LevelOneBean selectedBean) {

            }

            @Override
            public void onLevelTwoSelected(int tabIndex, LevelTwoBean selectedBean) {

            }

            @Override
            public void onLevelThreeSelected(int tabIndex, LevelThreeBean selectedBean, int positionOne,
                                             int positionTwo, int positionThree) {
            }

            @Override
            public void onFilterSelected(int tabIndex, List<FilterBean.Filter> selectFilters) {

            }
        });
    }

    /**
     * Shows the message in the blank page and hides both the list and the bottom bar.
     */
    private void showBlankPage(String noGoodsTips) {
        blankPage.setVisibility(View.VISIBLE);
        blankPage.showEmptyNoButton(noGoodsTips);
        recyclerView.setVisibility(View.GONE);
        llBottom.setVisibility(View.GONE);
    }

    /**
     * Restores the list but leaves llBottom hidden; a caller that needs the bottom bar must show
     * it separately.
     */
    private void hideBlankPage() {
        blankPage.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity();
    }

    // onClick 的原始逻辑，由切面通过闭包调用
    static final void onClickAroundBody0(PartTimeJobFragment fragment, View view, JoinPoint point) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onClick(View view) {
        try {
            // The join point records this fragment as both this and target, with the clicked view
            // as its single argument.
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            // The order fragment, view, join point must match the casts in
            // PartTimeJobFragmentClickAroundClosure.run.
            Object[] state = {this, view, point};
            // Under AspectJ around semantics the advice decides whether the closure runs, and so
            // whether onClickAroundBody0 is reached.
            manager.methodAroundClick(new PartTimeJobFragmentClickAroundClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // 不经包装地重新抛出任意异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown as is; the RuntimeException
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
