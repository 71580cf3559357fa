/*
 * Shows the result of a person or group search. The mode and the query arrive as fragment
 * arguments. initData runs the search and then builds the list adapter, and the network callbacks
 * later fill that adapter on the main thread. Each search shows either the result container or a
 * blank page, depending on whether the server returned data. Tapping a person opens their profile;
 * tapping a group checks the local database off the main thread to choose between the chat
 * settings screen and the group detail screen.
 */
package com.ixvivex.kl.contactlist.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivex.kl.contactlist.activity.GroupDetailActivity;
import com.ixvivex.kl.contactlist.adapter.SearchPersonGroupAdapter;
import com.ixvivex.kl.contactlist.model.GroupInfoModel;
import com.ixvivex.kl.contactlist.model.SearchFriendModel;
import com.ixvivex.kl.conversationlist.activity.ChatSettingActivity;
import com.ixvivex.kl.data.http.api.IMChatGroupService;
import com.ixvivex.kl.data.http.api.IMService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.main.KlApplication;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kl.view.BlankPageView;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseFragment;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.storage.DbManager;

public class SearchFriendResultFragment extends BaseFragment {
    /**
     * Bundle keys written by newInstance and read back in initData, so both sides must use these
     * same constants.
     */
    private static final String SEARCH_MODE = "searchMode";
    private static final String QUERY_CODE = "queryCode";
    private LinearLayout llSearchContent;
    private TextView tvSearchMode;
    private RecyclerView rvContent;

    private BlankPageView emptyPage;

    /**
     * Set by search before the adapter is built; 1 selects person search and any other value
     * selects group search.
     */
    private int searchMode;
    private int currentPage;

    private List<SearchFriendModel> searchFriendModels = new ArrayList<>();

    private SearchPersonGroupAdapter adapter;

    /**
     * The mode and query go into the arguments Bundle, so the platform can recreate the fragment
     * with them; for example, newInstance(1, "abc") stores searchMode=1 and queryCode="abc".
     */
    public static SearchFriendResultFragment newInstance(int searchMode, String queryCode) {
        SearchFriendResultFragment fragment = new SearchFriendResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SEARCH_MODE, searchMode);
        bundle.putString(QUERY_CODE, queryCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_search_friend_result;
    }

    @Override
    protected void initView(View view) {
        llSearchContent = view.findViewById(R.id.llSearchContent);
        tvSearchMode = view.findViewById(R.id.tvSearchMode);
        rvContent = view.findViewById(R.id.rvContent);
        emptyPage = view.findViewById(R.id.emptyPage);
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initData(Bundle bundle) {
        // search runs before the adapter is created so that searchMode already holds the requested
        // mode when it is passed to the adapter. Results come back through observeOn(mainThread)
        // afterwards, by which time adapter has been assigned. Without arguments, searchMode stays
        // 0 and the adapter receives 0.
        if (getArguments() != null) {
            search(getArguments().getInt(SEARCH_MODE), getArguments().getString(QUERY_CODE));
        }

        adapter = new SearchPersonGroupAdapter(searchMode);
        adapter.setCallback(new SearchPersonGroupAdapter.Callback() {
            @Override
            public void onFriendItemClick(String actNo) {
                // getActivity is null once the fragment is detached, so the profile screen is
                // opened only while the fragment is attached.
                if(getActivity() != null) {
                    UserInformationActivity.start(getActivity(), actNo);
                }
            }

            @Override
            public void onGroupItemClick(GroupInfoModel groupInfoModel) {
                localGroupIfExist(groupInfoModel);
            }
        });
        rvContent.setAdapter(adapter);
        rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.notifyDataSetChanged();
    }

    //查询本地数据库是否有该群，如果有，跳转聊天设置界面
    //没有就跳群详情界面
    @SuppressLint("CheckResult")
    private static void localGroupIfExist(GroupInfoModel model) {
        // The database lookup runs on an io thread and the single Boolean it emits is handled on
        // the main thread; any error is shown as a short toast with its message. Because the
        // method is static, it holds no fragment reference and navigates from whichever activity
        // is on top when the result arrives.
        Flowable.create((FlowableEmitter<Boolean> emitter) -> {
            ChatGroup group = DbManager.getInstance().getChatGroupTbManager().searchChatGroup(model.chatGroupNo);
            // A group counts as joined only when a stored row exists and its valide flag equals 1;
            // a missing row or any other flag value leads to the group detail screen.
            if(group != null && group.getValide() == 1){
                emitter.onNext(true);
            } else {
                emitter.onNext(false);
            }
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isExist -> {
                            // If no activity is on top when the result arrives, nothing is opened.
                            if(KlApplication.getTopActivity() != null) {
                                if (!isExist) {
                                    GroupDetailActivity.start(KlApplication.getTopActivity(), model);
                                } else {
                                    ChatSettingActivity.start(KlApplication.getTopActivity(), model.chatGroupNo, 2, 1);
                                }
                            }
                        },
                        throwable -> ToastManager.getInstance().shortToast(throwable.getMessage())
                );
    }


    /**
     * Records the mode, labels the result header with 人 for person or 群 for group, and starts the
     * matching request. It writes to tvSearchMode, so it needs initView to have bound the views
     * first.
     */
    public void search(int searchMode, String queryCode) {
        this.searchMode = searchMode;
        if (searchMode == 1) {
            tvSearchMode.setText("人");
            searchAccount(queryCode);
        } else {
            tvSearchMode.setText("群");
            // Group search resets the page counter to 0 each time a new group query starts.
            currentPage = 0;
            searchGroup(queryCode);
        }
    }

    /**
     * Sends the query as searchCode and receives a single SearchFriendModel. On success with data,
     * the adapter gets the query together with the result. A null response, null data or an
     * ApiException all show the blank page instead of the list.
     */
    private void searchAccount(final String queryCode) {
        IMService.Factory.api()
                .searchAccount(new KDataBody.Builder()
                        .put("searchCode", queryCode)
                        .build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<SearchFriendModel>(loadingDialog()) {
                    @Override
                    protected void onSuccess(ResultBean<SearchFriendModel> t) {
                        if (t != null && t.data != null) {
                            emptyPage.setVisibility(View.GONE);
                            llSearchContent.setVisibility(View.VISIBLE);
                            adapter.setFriendData(queryCode, t.data);
                        } else {
                            emptyPage.setVisibility(View.VISIBLE);
                            llSearchContent.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        emptyPage.setVisibility(View.VISIBLE);
                        llSearchContent.setVisibility(View.GONE);
                    }
                });
    }

    private void searchGroup (final String queryCode) {
        // The container becomes visible as soon as the request starts, so the header shows while
        // it is in flight; the callbacks below then choose between list and blank page.
        llSearchContent.setVisibility(View.VISIBLE);
        IMChatGroupService.Factory.api()
                .searchGroupByText(new KDataBody.Builder()
                        .put("searchCode", queryCode)
                        .build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<List<GroupInfoModel>>(loadingDialog()) {
                    @Override
                    protected void onSuccess(ResultBean<List<GroupInfoModel>> t) {

                        // An empty list still counts as data here; only a null response or null
                        // data switches to the blank page.
                        if (t != null && t.data != null) {
                            emptyPage.setVisibility(View.GONE);
                            llSearchContent.setVisibility(View.VISIBLE);
                            adapter.setGroupData(queryCode, t.data);
                        } else {
                            emptyPage.setVisibility(View.VISIBLE);
                            llSearchContent.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        emptyPage.setVisibility(View.VISIBLE);
                        llSearchContent.setVisibility(View.GONE);
                    }
                });
    }

}
