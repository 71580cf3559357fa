/*
 * Test screen at route /module/test that shows a paged, single-column list of
 * NearSinglePersonModel items with pull-to-refresh. onCreate binds the views and the ViewModel,
 * wires the toolbar navigation click to a back press, and then starts paging. PageHelper asks the
 * FetchListener to load a page number. The ViewModel posts the result to its LiveData, which
 * PageHelper gets through getLiveData.
 */
package com.ixvivex.kl.module.test;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvivex.kl.search.model.NearSinglePersonModel;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.aac.helper.BaseAdapter;
import com.ixvivex.kuliaobase.base.aac.helper.BaseViewHolder;
import com.ixvivex.kuliaobase.base.aac.helper.PageData;
import com.ixvivex.kuliaobase.base.aac.helper.PageHelper;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.network.annotation.NetWorkSubscribe;
import com.ixvivex.kuliaobase.network.bean.ReceiverNetWorkType;
import com.ixvivex.kuliaobase.network.bean.ThreadType;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

@Route(path = "/module/test")
public class ModuleTestActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ModuleTestViewModel viewModel;

    /**
     * Each row inflates near_person_recycler_item, and PageHelper receives this adapter in
     * getData.
     */
    private BaseAdapter<NearSinglePersonModel> mAdapter = new BaseAdapter<NearSinglePersonModel>(R.layout.near_person_recycler_item) {
        @Override
        protected void convert(BaseViewHolder holder, NearSinglePersonModel item) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_module_activity_test);
        // ViewModelProviders scopes the ViewModel to this activity, so it outlives configuration
        // changes. It must be assigned before getData, because the fetch callbacks use it.
        viewModel = ViewModelProviders.of(this).get(ModuleTestViewModel.class);
        // The toolbar id comes from the com.ixvivex.kimui resources, not this module's R.
        toolbar = findViewById(com.ixvivex.kimui.R.id.toolbar);
        refreshLayout = findViewById(R.id.refresh);
        recyclerView = findViewById(R.id.rv);
        // The click goes through the click aspect before onBackPressed runs.
        toolbar.setNavigationOnClickListener(new ModuleTestActivity$1(this));
        // Must come after the findViewById calls, since PageHelper is handed refreshLayout and
        // recyclerView.
        getData();

    }


    /**
     * The annotation asks for every network type, delivered on the main thread. The method itself
     * only logs the type it receives.
     */
    @NetWorkSubscribe(receiverType = ReceiverNetWorkType.ALL, threadType = ThreadType.MAIN)
    public void receiverNetState(ReceiverNetWorkType type) {
        LogManager.d("ModuleTestActivity", type);
    }

    private void getData() {
        // A GridLayoutManager with a span count of 1 lays the items out as one column. The empty
        // view reuses the item layout.
        new PageHelper<NearSinglePersonModel>()
                .setRefreshLayout(refreshLayout)
                .setRecyclerView(recyclerView)
                .setLayoutManager(new GridLayoutManager(ModuleTestActivity.this, 1))
                .setEmptyLayoutId(R.layout.near_person_recycler_item)
                .setAdapter(mAdapter)
                .fetch(ModuleTestActivity.this, new PageHelper.FetchListener<NearSinglePersonModel>() {
                    @Override
                    public void fetchData(int requestPage) {
                        // The page number from PageHelper is passed through unchanged, and the
                        // ViewModel asks for 10 items per page.
                        viewModel.getData(requestPage);
                    }

                    @NonNull
                    @Override
                    public LiveData<PageData<NearSinglePersonModel>> getLiveData() {
                        // This must be the same LiveData that ModuleTestViewModel posts to;
                        // otherwise loaded pages never reach the list.
                        return viewModel.liveData;
                    }
                });

    }


}
