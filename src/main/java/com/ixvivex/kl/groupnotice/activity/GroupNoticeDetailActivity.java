/*
 * Shows one notice fetched by group number and notice id, and lets group masters and managers
 * delete it after a confirmation dialog. initView reads the intent extras and the user's role,
 * initData starts the fetch, and the loaded model fills the publisher and content views. A
 * successful delete and leaving by back both report RESULT_OK to the caller, which the list screen
 * takes as a reason to reload; when isBackNoticeList is set, leaving instead opens a new list
 * screen.
 */
package com.ixvivex.kl.groupnotice.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivex.kl.contactlist.model.GroupNoticeModel;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.IMChatGroupService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.utils.SmileUtils;
import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Locale;

import ixvivex.com.kimsdk.external.UserHelper;
import ixvivex.com.kimsdk.external.personnel.ChatGroupMember;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.storage.DbManager;

/**
 * 社群公告详情
 */
public class GroupNoticeDetailActivity extends BaseActivity {
    private RelativeLayout rl_top_right_del;

    private String chatGroupNo;
    /**
     * Defaults to 0 when the extra is missing; the fetch and delete requests still send it.
     */
    private long noticeId;
    /**
     * Same role rule as the list screen: only MASTER or MANAGER may delete.
     */
    private boolean isEdit;
    private TextView tvPublisher;
    private TextView tvContent;
    /**
     * Last loaded notice; assigned only when a fetch succeeds with data.
     */
    private GroupNoticeModel noticeModel;
    /**
     * When true, leaving opens GroupNoticeActivity instead of setting a result.
     */
    private boolean isBackNoticeList;

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    /**
     * This overload leaves isBackNoticeList at its false default, so leaving returns RESULT_OK to
     * the caller.
     */
    public static void start(Activity activity, String chatGroupNo, long noticeId) {
        activity.startActivityForResult(new Intent(activity, GroupNoticeDetailActivity.class).putExtra("chatGroupNo", chatGroupNo).putExtra("noticeId", noticeId), GroupNoticeActivity.REQ_CODE_ADD_DEL_NOTICE);
    }

    /**
     * Reuses the list screen's request code so its onActivityResult check matches.
     */
    public static void start(Activity activity, String chatGroupNo, long noticeId, boolean isBackNoticeList) {
        activity.startActivityForResult(new Intent(activity, GroupNoticeDetailActivity.class).putExtra("chatGroupNo", chatGroupNo).putExtra("noticeId", noticeId).putExtra("isBackNoticeList", isBackNoticeList), GroupNoticeActivity.REQ_CODE_ADD_DEL_NOTICE);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_group_notice_detail;
    }

    @Override
    protected void initView() {
        chatGroupNo = getIntent().getStringExtra("chatGroupNo");
        noticeId = getIntent().getLongExtra("noticeId", 0);
        isBackNoticeList = getIntent().getBooleanExtra("isBackNoticeList", false);
        ChatGroupMember member = DbManager.getInstance().getChatGroupMemberTbManager().searchChatGroupMember(chatGroupNo, UserDataManager.getActId());
        if (member == null) {
            isEdit = false;
        } else {
            isEdit = member.getRole().equals("MASTER") || member.getRole().equals("MANAGER");
        }
        rl_top_right_del = (RelativeLayout) findViewById(R.id.rl_top_right_del);
        tvPublisher = (TextView) findViewById(R.id.tv_publisher);
        tvContent = (TextView) findViewById(R.id.tv_content);

        rl_top_right_del.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        rl_top_right_del.setOnClickListener(v -> showDelDialog());
    }

    private void showDelDialog() {
        // Confirm dismisses the dialog before deleting; cancel only dismisses, so no request is
        // sent.
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        Effectstype effect = Effectstype.FadeIn;
        dialogBuilder.withTitle(getString(R.string.warning))
                .withMessage(getString(R.string.group_notice_delete_confirm_msg))
                .withButton1Text(getString(R.string.ok))
                .setButton1Click(v1 -> {
                    dialogBuilder.dismiss();
                    delNotice();
                })
                .withButton2Text(getString(R.string.cancel))
                .setButton2Click(v -> dialogBuilder.dismiss())
                .withDuration(500)
                .withEffect(effect);
        dialogBuilder.show();
    }

    private void delNotice() {
        // The body carries the same chatGroupNo and noticeId pair that was used to load the
        // notice.
        IMChatGroupService.Factory.api().deleteGroupNotice(new KDataBody.Builder().put("chatGroupNo", chatGroupNo).put("noticeId", noticeId).build()).
                compose(bindToLifecycle()).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new CommonSubscriber<Object>(loadingDialog()) {
                    @Override
                    protected void onSuccess(ResultBean<Object> bean) {
                        ToastManager.getInstance().shortToast("\u5220\u9664\u6210\u529f");
                        // RESULT_OK under REQ_CODE_ADD_DEL_NOTICE makes GroupNoticeActivity
                        // refresh its list.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // On failure the screen stays open, so the user can try deleting again.
                        ToastManager.getInstance().shortToast(e.getMessage());

                    }
                });
    }

    private void queryGroupNoticeById(String chatGroupNo, long noticeId) {
        IMChatGroupService.Factory.api().queryGroupNoticeById(new KDataBody.Builder().put("chatGroupNo", chatGroupNo).put("noticeId", noticeId).build()).
                compose(bindToLifecycle()).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new CommonSubscriber<GroupNoticeModel>(loadingDialog()) {
                    @Override
                    protected void onSuccess(ResultBean<GroupNoticeModel> bean) {
                        // Null data is treated as an error and the server's msg is toasted; the
                        // views stay blank.
                        if (bean.data != null) {
                            noticeModel = bean.data;
                            User user = UserHelper.getUserLocal(noticeModel.actNo);
                            String nickName = "";
                            if (user != null) {
                                // Same naming rule as the list rows: mark name first, then
                                // nickname, empty if the user is unknown locally.
                                nickName = TextUtils.isEmpty(user.getMarkName()) ? user.getNickname() : user.getMarkName();
                            }
                            String time = Utils.parseNoticeTime(GroupNoticeDetailActivity.this, noticeModel.noticeTime, simpleDateFormat);
                            SpannableString publisher = SmileUtils.replaceEmojicon(GroupNoticeDetailActivity.this, String.format("%s  %s", nickName, time));
                            tvPublisher.setText(publisher, TextView.BufferType.SPANNABLE);
                            tvContent.setText(noticeModel.noticeContent);
                            return;
                        }
                        ToastManager.getInstance().shortToast(bean.msg);

                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });
    }

    @Override
    protected void initData(Bundle inState) {
        // Runs after initView, so chatGroupNo and noticeId are already read from the intent.
        queryGroupNoticeById(chatGroupNo, noticeId);

    }

    @Override
    public void back(View view) {
        // The result is set before delegating so it is in place when the screen closes.
        if (isBackNoticeList) {
            GroupNoticeActivity.start(this, chatGroupNo);
        } else {
            // A plain back still returns RESULT_OK, so the list reloads even when nothing was
            // deleted.
            setResult(RESULT_OK);
        }
        super.back(view);
    }

    @Override
    public void onBackPressed() {
        // Same branch as back(View), so the system back key and the title back button behave
        // alike.
        if (isBackNoticeList) {
            GroupNoticeActivity.start(this, chatGroupNo);
        } else {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
}
