/*
 * Abstract base for the house list screens. onCreateView inflates the layout, binds the views in
 * initView, attaches the refresh header, footer and listener, and then calls ininData. ininData
 * fills a four-column category grid and a vertical house list. Subclasses supply the grid entries
 * through getCategoryData and the caption's string resource through getListName. Both hooks are
 * called from ininData while the view is being created, so getActivity() is available to them. The
 * list holds ten locally built entries titled by their index, and a page counter and a first-entry
 * flag persist across the refresh callbacks and onResume.
 */
package com.ixvivex.kl.search.house;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixvivex.kl.search.adapter.BaseCategoryAdapter;
import com.ixvivex.kl.search.adapter.HouseListAdapter;
import com.ixvivex.kl.search.model.CategoryModel;
import com.ixvivex.kl.search.model.HouseSearchResult;
import com.ixvivex.ixvivex.R;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表界面必须继承此类
 */

public abstract class HouseMainBaseFragment extends Fragment implements AdapterView.OnItemClickListener {

    private RecyclerView gvrecyclerView;
    private TextView tvCategoryName;
    private RecyclerView mListView;
    private TwinklingRefreshLayout mRefreshLayout;
    /**
     * Set from getActivity() in onCreateView and used as the context for HouseListAdapter.
     */
    private Context context;
    protected BaseCategoryAdapter mCategoryAdapter;
    protected HouseListAdapter mAdapter;
    /**
     * Page counter that starts at 1, is reset to 1 by pull-down refresh and is incremented by each
     * load-more.
     */
    private int mPageNo = 1;
    private int mPageSize = 10;
    /**
     * Stays true until the first onResume passes through judgeLocationResult.
     */
    private boolean mFirstEnter = true;

    /**
     * Backs mAdapter. It is cleared and refilled with ten entries on each onCreateView call.
     */
    private List<HouseSearchResult> houseSearchResults = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_house_main, container, false);
        // Captured before ininData, which passes it to the list adapter.
        context = getActivity();

        // Must run before the refresh setup and ininData, because both use the views it looks up;
        // run later, those fields would still be null.
        initView(view);

        mRefreshLayout.setHeaderView(new SinaRefreshView(getActivity()));
        mRefreshLayout.setBottomView(new LoadingView(getActivity()));
        mRefreshLayout.setOnRefreshListener(mRefreshListener);

        ininData();

        return view;
    }


    private void initView(View view) {
        // The list id comes from the com.ixvivex.kimui resource class, while the other ids come
        // from this app's R.
        mListView = (RecyclerView) view.findViewById(com.ixvivex.kimui.R.id.recyclerView);
        mRefreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refresh_layout);
        gvrecyclerView = (RecyclerView) view.findViewById(R.id.gvrecyclerView);

        tvCategoryName = (TextView) view.findViewById(R.id.tv_list_name);
    }

    private void ininData() {

        // getCategoryData is the subclass hook, and each model it returns becomes one grid cell.
        mCategoryAdapter = new BaseCategoryAdapter(getActivity(), R.layout.item_default_gridview_category, getCategoryData());
        // Four columns, so for example eight categories fill two rows and nine spill into a third.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        gvrecyclerView.setLayoutManager(layoutManager);
        gvrecyclerView.setAdapter(mCategoryAdapter);

        // getListName returns a string resource id, so the setText(int) overload resolves it to
        // text.
        tvCategoryName.setText(getListName());

        houseSearchResults.clear();
        for (int i = 0; i < 10; i++) {
            HouseSearchResult houseSearchResult = new HouseSearchResult();
            // Titles are the fixed prefix followed by the index, 0 through 9.
            houseSearchResult.setTitle("精装修房源" + i);
            houseSearchResults.add(houseSearchResult);
        }

        mAdapter = new HouseListAdapter(context, R.layout.item_house_list, houseSearchResults);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(linearLayoutManager);
        mListView.setAdapter(mAdapter);
    }


    /**
     * Both callbacks call the library's default handling first and then update the page counter.
     */
    private RefreshListenerAdapter mRefreshListener = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            super.onRefresh(refreshLayout);
            mPageNo = 1;
        }

        @Override
        public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
            super.onLoadMore(refreshLayout);
            mPageNo++;
        }
    };



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but only the first call changes mFirstEnter.
        judgeLocationResult();

    }

    private void judgeLocationResult() {
        if (mFirstEnter) {
            mFirstEnter = false;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called once per onCreateView from ininData; each element becomes one cell of the four-column
     * grid.
     */
    protected abstract List<CategoryModel> getCategoryData();

    /**
     * Must return a string resource id, because it is passed to TextView.setText(int).
     */
    protected abstract int getListName();
}
