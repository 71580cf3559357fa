/*
 * Full-time job list screen. onCreateView inflates the layout once and keeps it in view. initView
 * then binds the search box, bottom bar, floating label, drop-down filter bar and refreshable
 * list, and initDropDownBar configures the filter tabs. The list shows ten locally built entries
 * through FullTimeAdapter. The adapter's checked-change callback and the level-one filter callback
 * only write to the log. The filter bar uses the same part-time job arrays and path strings as
 * PartTimeJobFragment.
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

import com.ixvivex.kl.search.adapter.FullTimeAdapter;
import com.ixvivex.kl.search.model.JobSearchResult;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.view.tab_dropdown.KLDropdownTabBar;
import com.ixvivex.kl.view.tab_dropdown.bean.FilterBean;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelOneBean;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelThreeBean;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelTwoBean;
import com.ixvivex.ixvivex.R;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 全职信息
 */

public class FullTimeJobFragment extends Fragment{

    /**
     * Cached root view, reused when onCreateView runs again on the same fragment instance instead
     * of being inflated a second time.
     */
    private View view;
    private ImageView mSearchIcon;
    private TextView mSearchText;
    private LinearLayout mSearchBoxLL;

    private KLDropdownTabBar dropdownBar; //筛选条件

    private RecyclerView mListView;
    private TwinklingRefreshLayout mRefreshLayout;
    private FullTimeAdapter fullTimeAdapter;
    private List<JobSearchResult> jobSearchResults = new ArrayList<>();
    private TextView mFabTv;
    private LinearLayout mLlBottom;
    private TextView mMyResumeTv;
    private TextView mApplicationRecordTv;
    private TextView mDownLoadTv;
    private TextView mInvitingInterviewTv;


    public static FullTimeJobFragment newInstance() {
        return new FullTimeJobFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the cached view is reused, initView and initDropDownBar still run, rebinding the
        // same views and rebuilding the list.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_full_time_job,container,false);
        }
        initView(view);

        initDropDownBar();
        return view;
    }

    private void initView(View view) {

        mSearchIcon = (ImageView) view.findViewById(R.id.search_icon);
        mSearchText = (TextView) view.findViewById(R.id.search_text);
        mSearchBoxLL = (LinearLayout) view.findViewById(R.id.searchBoxLL);
        mMyResumeTv = (TextView) view.findViewById(R.id.myResumeTv);
        mApplicationRecordTv = (TextView) view.findViewById(R.id.applicationRecordTv);
        mDownLoadTv = (TextView) view.findViewById(R.id.downLoadTv);
        mInvitingInterviewTv = (TextView) view.findViewById(R.id.invitingInterviewTv);
        mListView = (RecyclerView) view.findViewById(R.id.list_view);
        mRefreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refresh_layout);
        mFabTv = (TextView) view.findViewById(R.id.fabTv);
        mLlBottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
        dropdownBar = (KLDropdownTabBar) view.findViewById(R.id.dropdownBar);
        // New header and footer views are created from the current activity on each pass.
        mRefreshLayout.setHeaderView(new SinaRefreshView(getActivity()));
        mRefreshLayout.setBottomView(new LoadingView(getActivity()));
        // mRefreshListener is a field initializer, so it already exists when this runs.
        mRefreshLayout.setOnRefreshListener(mRefreshListener);

        // jobSearchResults is a field, so it is cleared before the ten items the adapter shows
        // are added.
        jobSearchResults.clear();
        for(int i = 0;i < 10; i++){
            JobSearchResult jobSearchResult = new JobSearchResult();
            jobSearchResult.setTitle("公司名"+i);
            jobSearchResults.add(jobSearchResult);
        }

        // The adapter receives the field list itself, which was filled just above.
        fullTimeAdapter = new FullTimeAdapter(getActivity(),R.layout.layout_full_time_job_list_item,jobSearchResults);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mListView.setLayoutManager(layoutManager);
        // Orientation is set after the manager is attached; VERTICAL is also LinearLayoutManager's
        // default.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setAdapter(fullTimeAdapter);

        // Receives a row's checked state and adapter position, and only logs both.
        fullTimeAdapter.setOnMyCheckedChangeListener(new FullTimeAdapter.OnMyCheckedChangeListener(){
            @Override
            public void onMyCheckedChanged(boolean isChecked,int position){
                LogUtils.e(isChecked+"");
                LogUtils.e(position+"");
            }
        });
    }

    private void initDropDownBar() {
        // The first argument is the tab-type array and the second the filter array; tabs 0 to 2
        // then each get level-one data from a path string with a null third argument.
        dropdownBar.setBarData(R.array.part_time_job_filter_type_array
                , R.array.part_time_job_filter_array);
        dropdownBar.setLevelOneData(0, "dropdown/level_1_parttime_job_category"
                , null);
        dropdownBar.setLevelOneData(1, "dropdown/level_1_parttime_job_time"
                , null);
        dropdownBar.setLevelOneData(2, "dropdown/level_1_parttime_job_settlement_method"
                , null);

        // Only a level-one selection does anything here: it logs the tab index and the selected
        // name, so selectedBean must be non-null when getName() is called.
        dropdownBar.addOnSelectedListener(new KLDropdownTabBar.OnSelectedListener() {
            @Override
            public void onLevelOneSelected(int tabIndex, LevelOneBean selectedBean) {
                LogUtils.i(""+ tabIndex);
                LogUtils.i(selectedBean.getName());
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
     * Both callbacks only defer to the library's default handling.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity();
    }

}
