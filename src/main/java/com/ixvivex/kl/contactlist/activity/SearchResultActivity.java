/*
 * Shows the groups that match a search code. onResume reads searchCode from the intent extras and
 * posts it to the group search API. When the result has data, the locally joined groups are read
 * on an io thread and a new NearGroupAdapter is built from both lists. A failed or empty search
 * shows the blank page, whose retry button reruns searchGroup. Tapping a row opens chat settings
 * for a joined group, matched by group id, or the group details otherwise. Tapping a child view
 * tries to join unless applyLimit is "NONE".
 */
package com.ixvivex.kl.contactlist.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixvivex.kl.contactlist.JoinGroupHelper;
import com.ixvivex.kl.contactlist.adapter.NearGroupAdapter;
import com.ixvivex.kl.contactlist.model.GroupInfoModel;
import com.ixvivex.kl.conversationlist.activity.ChatSettingActivity;
import com.ixvivex.kl.data.http.api.IMChatGroupService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.view.BlankPageView;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.storage.ChatGroupTbManager;
import ixvivex.com.kimsdk.storage.UserDbHelper;

// 搜索群结果
public class SearchResultActivity extends BaseActivity {

    private RecyclerView mRvindustry;
    private NearGroupAdapter mNearGroupAdapter;
    private Context context;
    private BlankPageView mBlankviewNodata;
    /**
     * Package-visible so the retry listener can read it; it is read again from the intent on every
     * onResume.
     */
    String searchCode = "";
    /**
     * After a successful search this field holds the response list, which is also the list given
     * to the current adapter.
     */
    private List<GroupInfoModel> mTempGroups = new ArrayList<>();
    /**
     * Always assigned just before attachListData, on both the success and the error path. Rows,
     * and so row clicks, exist only after it is set.
     */
    private List<ChatGroup> mChatGroup;
    private GroupInfoModel groupInfoModel;
    private boolean isMyAddGroup;

    @Override
    protected int layoutId() {
        return R.layout.activity_search_result;
    }

    @Override
    protected void initView() {
        context = this;
        mRvindustry = (RecyclerView) findViewById(R.id.rvindustry);
        mBlankviewNodata = (BlankPageView) findViewById(R.id.blankview_nodata);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Registered once here; the retry reuses whatever searchCode holds at click time.
        mBlankviewNodata.setButtonClickListener(new SearchResultActivity$1(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the search on each resume, for example after returning from group details. The
        // activity must be started with extras carrying searchCode.
        searchCode = getIntent().getExtras().getString("searchCode");
        searchGroup(searchCode);
    }

    /**
     * 请求网络
     *
     * @param keyWord
     */
    final void searchGroup(String keyWord) {
        KDataBody body = new KDataBody.Builder()
                .put("searchCode", keyWord)
                .build();
        IMChatGroupService.Factory.api().searchGroupByText(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<List<GroupInfoModel>>(loadingDialog()) {
                    @Override
                    protected void onSuccess(ResultBean<List<GroupInfoModel>> resultBean) {
                        // Any non-null data counts as found, even an empty list. That case goes on
                        // to the local read and ends with an empty adapter, not the blank page.
                        if (resultBean != null && resultBean.data != null) {//搜索到的有数据
                            mBlankviewNodata.setVisibility(View.GONE);
                            mRvindustry.setVisibility(View.VISIBLE);
                            // The old list is the current adapter's data, so clearing it and
                            // notifying empties the visible rows while the new local read runs.
                            if (mTempGroups != null) {
                                mTempGroups.clear();
                                if (mNearGroupAdapter != null) {
                                    mNearGroupAdapter.notifyDataSetChanged();
                                }
                            }
                            // This list is handed to the adapter once the local read completes.
                            mTempGroups = resultBean.data;
                            //设置列表数据
                            //本地匹配
                            getLocalGroupList(mTempGroups);
                        } else {//没有搜到数据
                            mBlankviewNodata.showEmpty();
                            mBlankviewNodata.setVisibility(View.VISIBLE);
                            mRvindustry.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        mBlankviewNodata.setVisibility(View.VISIBLE);
                        mRvindustry.setVisibility(View.GONE);
                        // The error message is shown with a retry label; the retry is handled by
                        // the listener set in initData.
                        mBlankviewNodata.showEmpty(e.getMessage(), SearchResultActivity.this.context.getString(com.ixvivex.kimui.R.string.again_refresh));
                    }
                });
    }

    /**
     * 获取本地已经加入的群列表
     */
    @SuppressLint("CheckResult")
    private void getLocalGroupList(final List<GroupInfoModel> resultBeanData) {
        Observable.create(new ObservableOnSubscribe<List<ChatGroup>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ChatGroup>> e) throws Exception {
                // Reads every valid chat group from the user database on the io thread.
                List<ChatGroup> chatGroups = new ChatGroupTbManager(UserDbHelper.getInstance(SearchResultActivity.this.getBaseContext())).getAllValideChatGroup();
                e.onNext(chatGroups);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ChatGroup>>() {
                    @Override
                    public void accept(List<ChatGroup> chatGroups) throws Exception {
                        LogUtils.i(chatGroups);
                        mChatGroup = chatGroups;
                        attachListData(resultBeanData, mChatGroup);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // If the local read fails, an empty list is used instead. The results
                        // still appear, and each of them counts as not joined.
                        mChatGroup = new ArrayList<ChatGroup>();
                        attachListData(resultBeanData, mChatGroup);
                    }
                });
    }

    /**
     * Each call creates a new adapter and layout manager and replaces whatever the RecyclerView
     * held before.
     */
    private void attachListData(List<GroupInfoModel> resultBeanData, List<ChatGroup> chatGroups) {
        mNearGroupAdapter = new NearGroupAdapter(context, R.layout.row_search_group_list, resultBeanData);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvindustry.setLayoutManager(mLayoutManager);
        mRvindustry.setAdapter(mNearGroupAdapter);
        mNearGroupAdapter.setChatGroupList(chatGroups);
        mNearGroupAdapter.setOnItemClickListener(onItemClickListener);
        mNearGroupAdapter.setOnItemChildClickListener(onItemChildClickListener);
    }


    BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // position indexes the list held by the clicked adapter.
            final GroupInfoModel clickedGroup = (GroupInfoModel) adapter.getData().get(position);
            final String chatGroupNo = clickedGroup.chatGroupNo;
            //判断是否已加入该群
            isMyAddGroup = false;
            // Stops at the first joined group whose id equals chatGroupNo. For example, with
            // result "A" and joined ids B then A, the flag becomes true and chat settings open;
            // with no match, group details open.
            for (ChatGroup chatGroup : mChatGroup) {
                if (chatGroup.getGroupId().equals(chatGroupNo)) {
                    isMyAddGroup = true;
                    break;
                } else {
                    isMyAddGroup = false;
                }
            }
            if (isMyAddGroup) {
                ChatSettingActivity.start(context, chatGroupNo, 2, 1);
            } else {
                GroupDetailActivity.start((Activity) context, clickedGroup);
            }
        }
    };

    /**
     * 组item点击事件
     */
    BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            groupInfoModel = (GroupInfoModel) adapter.getData().get(position);
            // A limit of "NONE" shows a no-entry toast and stops; any other value hands the group
            // to JoinGroupHelper.
            if (groupInfoModel.applyLimit.equals("NONE")) {
                ToastManager.getInstance().shortToast(R.string.no_entry_group);
                return;
            }
            new JoinGroupHelper(context, groupInfoModel).joinGroup();
        }
    };

}
