/*
 * Shows chat groups found either by an industry and sub-industry choice or by a typed keyword, and
 * sends a tapped group to chat settings when the user already belongs to it, or to the group
 * detail screen when not. initData prepends an "unlimited" industry and sets up two horizontal tab
 * rows; onResume, the tab listeners, the search button and the blank page's retry button all call
 * one of the two server queries. Both queries store the result in mTempGroups, then
 * getLocalGroupList reads the locally stored groups on an IO thread and attachListData builds a
 * fresh list adapter. isSearch, mIndustryPosition, mIndustryItemPosition and profession are the
 * shared state that decides which query runs again on resume or retry.
 */
package com.ixvivex.kl.contactlist.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixvivex.kimui.util.KeyboardUtils;
import com.ixvivex.kl.contactlist.JoinGroupHelper;
import com.ixvivex.kl.contactlist.adapter.GroupIndustryAdapter;
import com.ixvivex.kl.contactlist.adapter.GroupIndustryItemAdapter;
import com.ixvivex.kl.contactlist.adapter.NearGroupAdapter;
import com.ixvivex.kl.contactlist.model.GroupInfoModel;
import com.ixvivex.kl.contactlist.model.Industry;
import com.ixvivex.kl.conversationlist.activity.ChatSettingActivity;
import com.ixvivex.kl.data.http.api.IMChatGroupService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.utils.IndustryTool;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.view.BlankPageView;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.toast.ToastManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.storage.ChatGroupTbManager;
import ixvivex.com.kimsdk.storage.UserDbHelper;

public class FindGroupByIndustry extends BaseActivity implements View.OnClickListener {

    private ImageView mImgClearIcon;
    private Button mBtnFastSearch;
    EditText mEditGroupId;
    private Context context;

    private GroupIndustryAdapter mGroupIndustryAdapter; // 行业
    private GroupIndustryItemAdapter mGroupIndustryItemAdapter; // 行业明细
    private RelativeLayout mRlIndustryItem;
    private RecyclerView mHlvIndustry, mHlvIndustryItem;
    private List<Industry> mIndustries;
    /**
     * Index into mIndustries, counted with the prepended "unlimited" entry at 0; set to -2 during
     * a keyword search so it matches no tab.
     */
    private int mIndustryPosition = 0;
    private List<Industry> mChildrens;
    String profession = "";
    private RecyclerView mRvindustry;
    private NearGroupAdapter mNearGroupAdapter;
    /**
     * Index into the children of the current industry; 0 is used whenever an industry has no
     * remembered choice.
     */
    private int mIndustryItemPosition = 0;
    private BlankPageView mBlankviewNodata;
    /**
     * Remembers, per industry index, the last child tapped, so that going back to an industry
     * restores that child; only written for industries above 0.
     */
    private Map<Integer, Integer> mSelectedIndustryMap = new HashMap<>();
    private GroupInfoModel groupInfoModel;
    private boolean isMyAddGroup;
    /**
     * Result list of the last query; the adapter and both row listeners index this same list by
     * adapter position.
     */
    private List<GroupInfoModel> mTempGroups = new ArrayList<>();
    /**
     * Groups stored locally for the user; set only once getLocalGroupList finishes, before the
     * list adapter is attached.
     */
    private List<ChatGroup> mChatGroup;

    @Override
    protected void initView() {
        context = this;
        // The starting intent must carry extras; its index is read against the list after
        // "unlimited" is inserted at 0, so 0 opens on "unlimited" and 1 on the first real
        // industry.
        mIndustryPosition = getIntent().getExtras().getInt("mIndustryPosition");
        mImgClearIcon = (ImageView) findViewById(R.id.img_clear_icon);
        mBtnFastSearch = (Button) findViewById(R.id.btn_fast_find_group);
        mEditGroupId = (EditText) findViewById(R.id.ed_find_group_id);
        mHlvIndustry = (RecyclerView) findViewById(R.id.hlv_group_industry);
        mHlvIndustryItem = (RecyclerView) findViewById(R.id.hlv_group_industry_item);
        // 群组列表
        mRvindustry = (RecyclerView) findViewById(R.id.rvindustry);
        mRlIndustryItem = (RelativeLayout) findViewById(R.id.rl_industry_item);
        mBlankviewNodata = (BlankPageView) findViewById(R.id.blankview_nodata);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        mImgClearIcon.setOnClickListener(this);
        mBtnFastSearch.setOnClickListener(this);

        mIndustries = IndustryTool.getIndustry();
        List<Industry> mTempChildrens = new ArrayList<>();

        // 行业中的无限列表
        Industry industryItem = new Industry();
        industryItem.setLevle(2);
        industryItem.setText("");
        mTempChildrens.add(industryItem);

        // 同行业加入第一个无限位置
        Industry industryAll = new Industry();
        industryAll.setLevle(1);
        industryAll.setText(getResources().getString(R.string.unlimited));
        industryAll.setChildren(mTempChildrens);
        // Inserting at 0 shifts every real industry up by one, so tab click positions and
        // mIndustryPosition line up with this list.
        mIndustries.add(0, industryAll);
        LogManager.i(mIndustries.size());
        // 行业分类
        mGroupIndustryAdapter = new GroupIndustryAdapter(context, R.layout.row_group_industry, mIndustries);
        LinearLayoutManager mlinear = new LinearLayoutManager(this);
        //设置为横向滑动
        mlinear.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHlvIndustry.setLayoutManager(mlinear);
        mHlvIndustry.setAdapter(mGroupIndustryAdapter);

        // 设置单击事件
        mGroupIndustryAdapter.setOnItemClickListener(itemClickListener);
        mHlvIndustry.scrollToPosition(mIndustryPosition);
        mGroupIndustryAdapter.setItemBackGround(mIndustryPosition);

        // 行业分类明细
        mChildrens = new ArrayList<>();
        // A separate list is filled here, so later clear() calls empty only the sub-industry row
        // and not the industry's own children.
        mChildrens.addAll(mIndustries.get(mIndustryPosition).getChildren());
        mGroupIndustryItemAdapter = new GroupIndustryItemAdapter(context, R.layout.row_group_industry_item, mChildrens);
        // 设置为横向滑动
        LinearLayoutManager mlinear1 = new LinearLayoutManager(this);
        mlinear1.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHlvIndustryItem.setLayoutManager(mlinear1);
        mHlvIndustryItem.setAdapter(mGroupIndustryItemAdapter);
        mGroupIndustryItemAdapter.setOnItemClickListener(itemClickListenerChildrens);

        mBlankviewNodata.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the blank page's middle button retries, and it reruns whichever mode was
                // used last: the current search text or the stored profession.
                if (v.getId() == com.ixvivex.kimui.R.id.tv_blank_middle) {
                    if (isSearch) {
                        mKeyWord = mEditGroupId.getText().toString().trim();
                        searchGroup(mKeyWord);
                    } else {
                        queryGroupByProfession(profession);
                    }
                }

            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after initData on first start, so this is the first load as
        // well; in search mode the text is read again from the field, not taken from the last
        // submitted keyword.
        if (isSearch) {
            mKeyWord = mEditGroupId.getText().toString().trim();
            searchGroup(mKeyWord);
        } else {
            // This runs on every return to the screen, so membership shown in the list is
            // refreshed after joining a group or leaving chat settings. It takes the currently
            // selected child of the current industry.
            profession = mIndustries.get(mIndustryPosition).getChildren().get(mIndustryItemPosition).getText();
            queryGroupByProfession(profession);
        }
    }

    String mKeyWord = "";
    /**
     * Becomes true only after a non-empty keyword is submitted and false on any industry or
     * sub-industry tap.
     */
    boolean isSearch;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_clear_icon:
                // Clearing the field leaves isSearch as it is.
                mEditGroupId.setText("");
                mKeyWord = "";
                break;

            case R.id.btn_fast_find_group:
                KeyboardUtils.hideSoftInput(this);
                mKeyWord = mEditGroupId.getText().toString().trim();
                // An empty keyword returns here, before any mode or tab state changes.
                if (TextUtils.isEmpty(mKeyWord)) {
                    ToastManager.getInstance().shortToast(R.string.group_keyword_not_null);
                    return;
                }
                isSearch = true;

                // -2 equals no tab index, so no tab stays highlighted, and the next tap on any
                // industry, including 0, passes the same-position check in itemClickListener.
                mIndustryPosition = -2;
                mRlIndustryItem.setVisibility(View.GONE);
                mGroupIndustryAdapter.setItemBackGround(mIndustryPosition);
                // Emptying the children list and hiding its row removes the sub-industry tabs
                // while a search is shown.
                mChildrens.clear();
                mGroupIndustryItemAdapter.notifyDataSetChanged();
                searchGroup(mKeyWord);
                break;
        }
    }

    /**
     * Sends the keyword as "searchCode"; the dialog from loadingDialog() is handed to the
     * subscriber instead of using showLoadingDialogBase.
     */
    final void searchGroup(String mKeyWord) {
        KDataBody reqStr = new KDataBody.Builder()
                .put("searchCode", mKeyWord)
                .build();
        IMChatGroupService.Factory.api().searchGroupByText(reqStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<List<GroupInfoModel>>(loadingDialog()) {
                    @Override
                    protected void onSuccess(ResultBean<List<GroupInfoModel>> resultBean) {
                        // Only a missing body or missing data shows the empty page; an empty list
                        // goes on to the list view and shows no rows.
                        if (resultBean == null || resultBean.data == null) {
                            mBlankviewNodata.showEmpty();
                            mBlankviewNodata.setVisibility(View.VISIBLE);
                            mRvindustry.setVisibility(View.GONE);

                        } else {
                            mBlankviewNodata.setVisibility(View.GONE);
                            mRvindustry.setVisibility(View.VISIBLE);
                            if (mTempGroups != null) {
                                mTempGroups.clear();
                            }
                            // The response list replaces the field, so the adapter built next and
                            // the row listeners share one list.
                            mTempGroups = resultBean.data;

                            // The list is attached only after local groups are read, so membership
                            // is known before any row can be tapped.
                            getLocalGroupList(mTempGroups);
                        }

                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        mBlankviewNodata.setVisibility(View.VISIBLE);
                        mRvindustry.setVisibility(View.GONE);
                        // Shows the server's message with a retry label on the blank page's
                        // button.
                        mBlankviewNodata.showEmpty(e.getMessage(), context.getString(com.ixvivex.kimui.R.string.again_refresh));

                    }
                });

    }

    @Override
    protected int layoutId() {
        return R.layout.activity_find_group_by_industry;
    }


    /**
     * A row counts as joined when its chatGroupNo equals the group id of any locally stored group;
     * the loop stops at the first match, and with no match the flag stays false.
     */
    BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            String chatGroupNo = mTempGroups.get(position).chatGroupNo;
            isMyAddGroup = false;
            for (ChatGroup s :
                    mChatGroup) {
                if (s.getGroupId().equals(chatGroupNo)) {
                    isMyAddGroup = true;
                    break;
                } else {
                    isMyAddGroup = false;
                }

            }
            if (isMyAddGroup) {
                // 已加入的群，跳转聊天设置
                ChatSettingActivity.start(context, chatGroupNo, 2, 1);
            } else {
                // 群组不在通讯录，跳转群详情
                GroupDetailActivity.start((Activity) context, mTempGroups.get(position));
            }
        }
    };

    BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // The tapped group is kept in a field and handed to JoinGroupHelper, which sends the
            // join request.
            groupInfoModel = mTempGroups.get(position);
            // 申请加入群
            JoinGroupHelper helper = new JoinGroupHelper(context, groupInfoModel);
            helper.joinGroup();
        }
    };


    /**
     * 行业点击
     */
    BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Any industry tap leaves search mode; a position of -1 or the tab already selected
            // does nothing further.
            isSearch = false;
            if (position == -1) {
                return;
            }
            if (mIndustryPosition == position) {
                return;
            }
            mIndustryPosition = position;
            mIndustryItemPosition = 0;
            // Example: choose child 3 under industry 5, move to another industry, tap 5 again, and
            // mIndustryItemPosition becomes 3; industry 0 always starts at child 0.
            if (mSelectedIndustryMap.containsKey(position) && mIndustryPosition != 0) {
                mIndustryItemPosition = mSelectedIndustryMap.get(position);
            }
            mGroupIndustryAdapter.setItemBackGround(mIndustryPosition);
            mChildrens.clear();

            // Index 0 is "unlimited": the sub-industry row is hidden and the query is sent with an
            // empty profession.
            if (position > 0) {
                mRlIndustryItem.setVisibility(View.VISIBLE);
                mChildrens.addAll(mIndustries.get(position).getChildren());  // position>0
                // The restored child index was recorded under this same industry, so it indexes
                // the children just loaded.
                profession = mChildrens.get(mIndustryItemPosition).getText();
                mGroupIndustryItemAdapter.setItemBackGround(mIndustryItemPosition);
                mHlvIndustryItem.scrollToPosition(mIndustryItemPosition);
                queryGroupByProfession(profession);
            } else {
                mRlIndustryItem.setVisibility(View.GONE);
                queryGroupByProfession("");
            }

        }
    };

    /**
     * 行业明细点击
     */
    BaseQuickAdapter.OnItemClickListener itemClickListenerChildrens = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Only an industry above 0 records the choice and updates profession; otherwise the
            // previous profession is queried again.
            isSearch = false;
            if (position == -1) {
                return;
            }
            mIndustryItemPosition = position;
            if (mIndustryPosition > 0) {
                mSelectedIndustryMap.put(mIndustryPosition, mIndustryItemPosition);
                profession = mChildrens.get(mIndustryItemPosition).getText();
            }
            mGroupIndustryItemAdapter.setItemBackGround(mIndustryItemPosition);
            queryGroupByProfession(profession);
        }
    };

    /**
     * Sends the profession text, "" for "unlimited"; the request is tied to the activity lifecycle
     * through bindToLifecycle and uses the base loading dialog.
     */
    final void queryGroupByProfession(String profession) {
        showLoadingDialogBase();
        KDataBody reqStr = new KDataBody.Builder()
                .put("profession", profession)
                .build();
        IMChatGroupService.Factory.api().queryGroupByProfession(reqStr)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<List<GroupInfoModel>>() {
                    @Override
                    protected void onSuccess(ResultBean<List<GroupInfoModel>> resultBean) {
                        // Logs the whole payload as formatted JSON before it is checked for null.
                        LogUtils.i(JSON.toJSONString(resultBean.data, true));
                        if (resultBean.data == null) {
                            mBlankviewNodata.showEmpty();
                            mBlankviewNodata.setVisibility(View.VISIBLE);
                            mRvindustry.setVisibility(View.GONE);

                        } else {
                            mBlankviewNodata.setVisibility(View.GONE);
                            mRvindustry.setVisibility(View.VISIBLE);
                            if (mTempGroups != null) {
                                mTempGroups.clear();
                            }
                            mTempGroups = resultBean.data;
                            getLocalGroupList(mTempGroups);
                        }
                        // Notifies the adapter from the previous result; attachListData replaces
                        // it later, once the local groups are read.
                        if(mNearGroupAdapter!=null)
                        mNearGroupAdapter.notifyDataSetChanged();
                        dismissLoadingDialogBase();

                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // The dialog is dismissed before the error page is shown, so it does not
                        // cover the retry button.
                        dismissLoadingDialogBase();
                        mBlankviewNodata.setVisibility(View.VISIBLE);
                        mRvindustry.setVisibility(View.GONE);
                        mBlankviewNodata.showEmpty(e.getMessage(), context.getString(com.ixvivex.kimui.R.string.again_refresh));

                    }
                });
    }


    /**
     * Local groups are read from the user database on an IO thread and delivered on the main
     * thread, where the list is attached with both lists.
     */
    @SuppressLint("CheckResult")
    private void getLocalGroupList(List<GroupInfoModel> groupList) {

        Observable.create(new ObservableOnSubscribe<List<ChatGroup>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ChatGroup>> e) throws Exception {
                // Only the groups returned by getAllValideChatGroup are used to mark membership.
                ChatGroupTbManager chatGroupTbManager = new ChatGroupTbManager(UserDbHelper.getInstance(getBaseContext()));
                e.onNext(chatGroupTbManager.getAllValideChatGroup());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ChatGroup>>() {
                    @Override
                    public void accept(List<ChatGroup> chatGroups) throws Exception {
                        LogUtils.i(chatGroups);
                        mChatGroup = chatGroups;
                        attachListData(groupList, mChatGroup);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // If the local read fails, an empty list stands in, so the results still
                        // appear and every row tap opens group detail.
                        mChatGroup = new ArrayList<ChatGroup>();
                        attachListData(groupList, mChatGroup);
                    }
                });


    }

    private void attachListData(List<GroupInfoModel> groupList, List<ChatGroup> chatGroups) {
        // A new adapter and layout manager are built for each result; the adapter holds groupList
        // itself, so its positions match mTempGroups.
        mNearGroupAdapter = new NearGroupAdapter(context, R.layout.row_search_group_list, groupList);

        LinearLayoutManager mlinear1 = new LinearLayoutManager(context);
        mlinear1.setOrientation(LinearLayoutManager.VERTICAL);
        mRvindustry.setLayoutManager(mlinear1);
        mRvindustry.setAdapter(mNearGroupAdapter);
        // The adapter gets the local groups along with the results it shows.
        mNearGroupAdapter.setChatGroupList(chatGroups);

        mNearGroupAdapter.setOnItemClickListener(onItemClickListener);
        mNearGroupAdapter.setOnItemChildClickListener(onItemChildClickListener);
    }
}
