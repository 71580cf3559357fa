/*
 * Screen for posting a group notice. The group id arrives as an extra set by start. The submit
 * button checks for non-blank text, then addNotice posts the notice to the group API while a
 * progress dialog shows. On success, postNewNotice sends a command message announcing the notice
 * to the other stored group members. Either outcome of that send dismisses the dialog, returns
 * RESULT_OK and finishes.
 */
package com.ixvivex.kl.groupnotice.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivex.kl.contactlist.model.GroupNoticeModel;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.IMChatGroupService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBack;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.ChatGroupMember;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.storage.DbManager;

public class AddNoticeActivity extends BaseActivity {

    private EditText edtContent;
    private TextView submit;
    private LoadProgressDialog dialog;
    private String groupID;
    /**
     * Started for result with request code 512, so the caller can act when RESULT_OK comes back.
     */
    public static void start(Activity activity, String groupId) {
        activity.startActivityForResult(new Intent(activity,AddNoticeActivity.class)
                .putExtra("groupID",groupId), 512);

    }
    @Override
    protected int layoutId() {
        return R.layout.activity_add_notice;
    }

    @Override
    protected void initView() {
        edtContent=findViewById(R.id.et_group_postannounce_content);
        submit=findViewById(R.id.submit);
        submit.setOnClickListener(v -> {
            String content=edtContent.getText().toString().trim();
            // Input that is only whitespace counts as empty, because the text is trimmed first.
            if (TextUtils.isEmpty(content)){
                ToastManager.getInstance().shortToast("请输入公告内容");
                return;
            }
            addNotice();
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        groupID = intent.getStringExtra("groupID");
    }

    /**
     * 发布群公告
     */
    private void addNotice() {
        dialog = loadingDialog("正在发布中...");
        dialog.show();
        // The request body sends the untrimmed text. bindToLifecycle ties the request to the
        // activity lifecycle, and the results are handled on the main thread.
        IMChatGroupService.Factory.api().addGroupNotice(new KDataBody.Builder()
                .put("chatGroupNo", groupID)
                .put("noticeContent", edtContent.getText().toString())
                .build())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<GroupNoticeModel>() {
                    @Override
                    protected void onSuccess(ResultBean<GroupNoticeModel> data) {
                        // The dialog stays up here; the callbacks in postNewNotice dismiss it
                        // through closeSelf.
                        postNewNotice(data.data);
                    }
                    @Override
                    protected void onFailure(ApiException e) {
                        if (dialog != null) dialog.dismiss();
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });
    }
    /**
     * Every path after a successful API call ends here: dismiss the dialog, report RESULT_OK and
     * finish.
     */
    private void closeSelf() {
        if (dialog!=null)
        {
            dialog.dismiss();
        }
        setResult(RESULT_OK);
        finish();
    }
    private void postNewNotice(GroupNoticeModel data) {
        StringBuilder sb = new StringBuilder();
        List<ChatGroupMember> chatGroupMembers = DbManager.getInstance().getChatGroupMemberTbManager()
                .searchChatGroupAllMember(groupID);
        // Builds a comma list of member ids without the current user. For example, members 5, 7
        // and 9 with current id 7 give "5,9".
        for (int i = 0; i < chatGroupMembers.size(); i++) {
            ChatGroupMember chatGroupMember = chatGroupMembers.get(i);
            if (chatGroupMember.getMemberImId() != UserDataManager.getActId()) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(chatGroupMember.getMemberImId());
            }
        }
        //通知群成员有新群公告
        KCmdMsgBody kCmdMsgBody2 = CmdBodyHelper.groupNotice(1, groupID, data.noticeId);
        // The new notice id from the API result goes into the command body and, below, into the
        // request sequence.
        KMessage cmdMsg2 = KMessage.obtainCmdMsg(2, UserDataManager.getActId(), sb.toString(),
                null, groupID, null, kCmdMsgBody2);
        cmdMsg2.setRequestSeq(data.noticeId);
        // Only onSuccess shows a toast. onFailed also calls closeSelf, so the caller gets
        // RESULT_OK whether or not the command message was sent.
        KimClient.getInstance().sendCmdMessage(cmdMsg2,  UserDataManager.getActNo() , UserDataManager.getUserinfoModel().getDigest(), new MessageStatusCallBack() {
            @Override
            public void onAttach(KMessage kMessage) {

            }
            @Override
            public void onSuccess(KMessage kMessage) {
                ToastManager.getInstance().shortToast("发布成功");
                closeSelf();
            }
            @Override
            public void onFailed(KMessage kMessage, int errorCode, String errorMsg) {
                closeSelf();
            }
        });
    }



}
