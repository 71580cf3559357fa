/*
 * Shows a group's notices in a pull-to-refresh list backed by noticeList, which the adapter
 * renders directly. initView resolves the group and the current user's role and wires views,
 * adapter and refresh callbacks; initData then starts the first refresh. Refresh and load-more
 * both call getData, which pages from the last shown noticeId and merges results on the main
 * thread, using isRefresh and isEmptyPage as flags shared with EmptyPageClickListener. Items open
 * the detail screen for a result, and a RESULT_OK under REQ_CODE_ADD_DEL_NOTICE starts a new
 * refresh.
 */
package com.ixvivex.kl.groupnotice.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivex.kimui.widget.rv.decoration.SpaceItemDecoration;
import com.ixvivex.kl.contactlist.model.GroupNoticeModel;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.IMChatGroupService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.utils.SmileUtils;
import com.ixvivex.kl.view.BlankPageView;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.base.quickadapter.BaseAdapterHelper;
import com.ixvivex.kuliaobase.base.quickadapter.QuickAdapter;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.Utils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ixvivex.com.kimsdk.external.UserHelper;
import ixvivex.com.kimsdk.external.personnel.ChatGroupMember;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.storage.DbManager;

/**
 * 社群公告列表.
 */

public class GroupNoticeActivity extends BaseActivity {
    private ImageView imgBack;
    private RelativeLayout rlTopLeftBack;
    private TextView tvTitle;
    private RelativeLayout rl_top_right_edit;
    private RelativeLayout rlTitle;

    private TwinklingRefreshLayout refreshLayout;
    /**
     * Package-private so EmptyPageClickListener can scroll it back to the top.
     */
    RecyclerView rvNotice;
    private BlankPageView emptyPage;
    private QuickAdapter<GroupNoticeModel> quickAdapter;

    private String groupID;
    /**
     * Shared by reference with quickAdapter; change it and then call notifyDataSetChanged, as
     * getData does.
     */
    private List<GroupNoticeModel> noticeList = new ArrayList<>();
    /**
     * True while the next getData response should replace rather than append; set by pull-down and
     * the empty-page button, cleared after each successful response.
     */
    boolean isRefresh;
    /**
     * isEdit is true only when the local member record's role is MASTER or MANAGER; isEmptyPage
     * marks a reload started from the empty-page button.
     */
    boolean isEdit, isEmptyPage;
    /**
     * Request code that GroupNoticeDetailActivity also passes when it starts itself for a result,
     * so onActivityResult matches either way.
     */
    public static final int REQ_CODE_ADD_DEL_NOTICE = 0x200;

    /**
     * Handed to Utils.parseNoticeTime together with each item's noticeTime.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    public static void start(Activity activity, String groupID) {
        activity.startActivity(new Intent(activity, GroupNoticeActivity.class).putExtra("groupID", groupID));
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_group_notice;
    }

    @Override
    protected void initView() {
        // The key must match the extra written by start.
        groupID = getIntent().getStringExtra("groupID");
        ChatGroupMember member = DbManager.getInstance().getChatGroupMemberTbManager().searchChatGroupMember(groupID, UserDataManager.getActId());
        // No local membership record means read-only: no add button and a retry-style empty page.
        if (member == null) {
            isEdit = false;
        } else {
            isEdit = member.getRole().equals("MASTER") || member.getRole().equals("MANAGER");
        }
        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        rl_top_right_edit = (RelativeLayout) findViewById(R.id.rl_top_right_edit);
        rlTopLeftBack = (RelativeLayout) findViewById(R.id.rl_top_left_back);
        imgBack = (ImageView) findViewById(R.id.img_back);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        rvNotice = (RecyclerView) findViewById(R.id.rvNotice);
        emptyPage = (BlankPageView) findViewById(R.id.empty_page);

        rl_top_right_edit.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        rl_top_right_edit.setOnClickListener(v -> addNotice());
        // Publisher name prefers the user's mark name, falls back to the nickname, and stays empty
        // if the user is not found locally; emoji codes in the line become spans.
        quickAdapter = new QuickAdapter<GroupNoticeModel>(this, R.layout.item_group_notice, noticeList) {
            @Override
            protected void convert(BaseAdapterHelper helper, GroupNoticeModel item) {
                User user = UserHelper.getUserLocal(item.actNo);
                String nickName = "";
                if (user != null) {
                    nickName = TextUtils.isEmpty(user.getMarkName()) ? user.getNickname() : user.getMarkName();
                }
                String time = Utils.parseNoticeTime(context, item.noticeTime, simpleDateFormat);
                SpannableString publisher = SmileUtils.replaceEmojicon(context, String.format("%s  %s", nickName, time));
                helper.getTextView(R.id.publisher).setText(publisher, TextView.BufferType.SPANNABLE);
                helper.getTextView(com.lqr.emoji.R.id.content).setText(item.noticeContent);
            }
        };
        rvNotice.setLayoutManager(new LinearLayoutManager(this));
        rvNotice.addItemDecoration(new SpaceItemDecoration(1));
        rvNotice.setAdapter(quickAdapter);
        refreshLayout.setHeaderView(new SinaRefreshView(this));
        refreshLayout.setBottomView(new LoadingView(this));
        // Pull-down sets isRefresh and scrolls to the top so the response replaces the list;
        // load-more leaves it unset so getData pages from the last noticeId.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                isRefresh = true;
                rvNotice.scrollToPosition(0);
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getData();
            }
        });
        // position indexes noticeList directly, which holds because the adapter shows that same
        // list in order.
        quickAdapter.setOnItemClickListener((view, position) -> GroupNoticeDetailActivity.start(this, groupID, noticeList.get(position).noticeId));
    }

    @Override
    protected void initData(Bundle inState) {
        // The first load is requested through the refresh layout, whose onRefresh callback from
        // initView sets isRefresh and calls getData.
        refreshLayout.startRefresh();
        emptyPage.setButtonClickListener(new EmptyPageClickListener(this));
    }

    /**
     * Package-private for EmptyPageClickListener; also bound to the top-right edit button.
     */
    final void addNotice() {
        AddNoticeActivity.start(this, groupID);
    }

    /**
     * Requests up to 10 notices for the group, from the top when isRefresh is set or the list is
     * empty, otherwise after the last shown notice.
     */
    final void getData() {
        KDataBody.Builder builder = new KDataBody.Builder();
        // Load more continues from the last notice already shown
        if (!isRefresh && !noticeList.isEmpty()) {
            // Example: with notices 30, 25 and 21 shown, load-more sends maxId 21 with limit 10.
            builder.put("maxId", noticeList.get(noticeList.size() - 1).noticeId);
        }
        builder.put("limit", 10);
        builder.put("chatGroupNo", groupID);
        // The call runs on the io scheduler and its callbacks run on the main thread, so they may
        // touch views and noticeList.
        IMChatGroupService.Factory.api().queryGroupNotice(builder.build()).compose(bindToLifecycle()).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new CommonSubscriber<List<GroupNoticeModel>>() {
            @Override
            protected void onSuccess(ResultBean<List<GroupNoticeModel>> baseModelResult) {
                // Both finish calls run for either request type, so one handler serves refresh and
                // load-more alike.
                if (refreshLayout != null) {
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                }
                // The list is cleared only on success, so a failed refresh leaves the old notices
                // visible.
                if (isRefresh) noticeList.clear();
                if (isEmptyPage) ToastManager.getInstance().shortToast("\u52a0\u8f7d\u6210\u529f");
                // A null or empty page adds nothing but still updates the empty state and resets
                // the flags.
                if (baseModelResult != null && baseModelResult.data != null && baseModelResult.data.size() > 0) {
                    noticeList.addAll(baseModelResult.data);
                }
                quickAdapter.notifyDataSetChanged();
                // Editors see the blank page as set up in the layout; others get the empty message
                // with a refresh button label.
                if (noticeList.isEmpty()) {
                    if (isEdit) {
                        emptyPage.setVisibility(View.VISIBLE);
                    } else {
                        emptyPage.showEmpty(getString(R.string.group_postannounce_empty), getString(R.string.again_refresh));
                    }
                } else {
                    emptyPage.setVisibility(View.GONE);
                }
                // Reset only here, not in onFailure: after a failed refresh the flag stays set, so
                // the next load still starts from the top and replaces the list.
                isRefresh = false;
                isEmptyPage = false;

                // With an empty list the top-right add button hides even for editors, leaving the
                // empty-page button as their way to add.
                rl_top_right_edit.setVisibility(!noticeList.isEmpty() && isEdit ? View.VISIBLE : View.GONE);

            }

            @Override
            protected void onFailure(ApiException e) {
                if (refreshLayout != null) {
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result under this code, whether from a delete or a plain back on the detail
        // screen, reloads the list from the start.
        if (resultCode == RESULT_OK && requestCode == REQ_CODE_ADD_DEL_NOTICE) refreshLayout.startRefresh();
    }
}
