/*
 * Lets the user choose how others may add them as a friend (anyone, with a verification message,
 * or by answering questions) and saves that choice when the screen is left. Row taps go through
 * onClick and the click aspect to onClick_aroundBody0, which sets friendVerifyMode and the check
 * icons. The questions row instead opens ProblemSettingsActivity, and only an OK result from it
 * sets mode "Q" and keeps the returned question list. onResume shows the stored mode until a
 * choice is made here, and onBackPressed then sends that choice to the server and closes the
 * screen whether the request succeeds or fails.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.SecurityService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.personalhomepage.model.ProblemSettingsModel;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import retrofit2.Response;

/**
 * 好友验证
 */
public class FriendAuthenticationActivity extends KLActivity implements View.OnClickListener {
    /**
     * Request code for ProblemSettingsActivity; onActivityResult matches on it to pick up the
     * question list.
     */
    private static final int REQUEST_QUESTIONS = 0;
    /**
     * Join-point description for onClick, built once by ajc$preClinit in the static initializer
     * and reused for every click.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    /**
     * Mode picked on this screen: "A", "V" or "Q". Empty means nothing has been picked yet, so
     * onResume shows the stored mode and onBackPressed skips the upload.
     */
    private String friendVerifyMode = "";
    private TextView mTvTitle;
    private ImageView mIvPermitAnyone;
    private RelativeLayout mRlPermitAnyone;
    private ImageView mIvNeedVerificationInfo;
    private RelativeLayout mRlNeedVerificationInfo;
    private ImageView mIvNeedAnswerQuestions;
    private ImageView mIvTick;
    private RelativeLayout mRlNeedAnswerQuestions;
    private Context context;
    private List<ProblemSettingsModel> problemSettingsModels;
    private List<Map<String, Object>> list;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("FriendAuthenticationActivity.java", FriendAuthenticationActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ixvivex.kl.personalhomepage.setting.activity.FriendAuthenticationActivity", "android.view.View",
                        "v", "", "void"), 99);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_authentication);
        context = this;
        initView();
    }

    private void initView() {
        mTvTitle = (TextView) findViewById(com.ixvivex.kimui.R.id.tv_title);
        mIvPermitAnyone = (ImageView) findViewById(R.id.iv_permit_anyone);
        mRlPermitAnyone = (RelativeLayout) findViewById(R.id.rl_permit_anyone);
        mIvNeedVerificationInfo = (ImageView) findViewById(R.id.iv_need_verification_info);
        mRlNeedVerificationInfo = (RelativeLayout) findViewById(R.id.rl_need_verification_info);
        mIvNeedAnswerQuestions = (ImageView) findViewById(R.id.iv_need_answer_questions);
        mIvTick = (ImageView) findViewById(R.id.iv_tick);
        mRlNeedAnswerQuestions = (RelativeLayout) findViewById(R.id.rl_need_answer_questions);
        mRlPermitAnyone.setOnClickListener(this);
        mRlNeedVerificationInfo.setOnClickListener(this);
        mRlNeedAnswerQuestions.setOnClickListener(this);
    }

    /**
     * Click body run from the aspect closure. The anyone row sets "A" and the verification row
     * sets "V", and each shows only its own check icon. The questions row only starts
     * ProblemSettingsActivity, leaving the mode and icons unchanged until an OK result arrives.
     * Clicks on any other view id do nothing.
     */
    static final void onClick_aroundBody0(FriendAuthenticationActivity activity, View v, JoinPoint point) {
        switch (v.getId()) {
            case R.id.rl_permit_anyone:
                activity.friendVerifyMode = "A";
                activity.mIvPermitAnyone.setVisibility(View.VISIBLE);
                activity.mIvNeedVerificationInfo.setVisibility(View.GONE);
                activity.mIvNeedAnswerQuestions.setVisibility(View.GONE);
                break;
            case R.id.rl_need_verification_info:
                activity.friendVerifyMode = "V";
                activity.mIvPermitAnyone.setVisibility(View.GONE);
                activity.mIvNeedVerificationInfo.setVisibility(View.VISIBLE);
                activity.mIvNeedAnswerQuestions.setVisibility(View.GONE);
                break;
            case R.id.rl_need_answer_questions:
                activity.startActivityForResult(new Intent(activity, ProblemSettingsActivity.class), REQUEST_QUESTIONS);
                break;
        }
    }

    // 点击事件交由 AspectViewClickManager 切面处理后再执行 onClick_aroundBody0
    @Override
    public void onClick(View v) {
        try {
            // The join point records this activity as both this and target, plus the clicked view;
            // any Throwable from the aspect or from the body is rethrown unchanged through
            // rethrow$.
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, v, point};
            manager.methodAroundClick(new FriendAuthenticationActivity$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * Shows the check icon for a mode code and hides the other two; an unknown code leaves the
     * icons as they were. Callers must not pass null, since a switch on a null String throws
     * NullPointerException.
     */
    public void initCodeLogic(String friendVerifyMode) {
        switch (friendVerifyMode) {
            case "A":
                mIvPermitAnyone.setVisibility(View.VISIBLE);
                mIvNeedVerificationInfo.setVisibility(View.GONE);
                mIvNeedAnswerQuestions.setVisibility(View.GONE);
                break;
            case "V":
                mIvPermitAnyone.setVisibility(View.GONE);
                mIvNeedVerificationInfo.setVisibility(View.VISIBLE);
                mIvNeedAnswerQuestions.setVisibility(View.GONE);
                break;
            case "Q":
                mIvPermitAnyone.setVisibility(View.GONE);
                mIvNeedVerificationInfo.setVisibility(View.GONE);
                mIvNeedAnswerQuestions.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onActivityResult, so a new choice is redrawn here instead of
        // the stored mode. Example: the stored mode is "A" and the user comes back from question
        // setup with OK; the mode is now "Q", and the questions icon stays shown.
        if (friendVerifyMode.isEmpty()) {
            initCodeLogic(UserDataManager.getUserinfoModel().getFriendVerifyMode());
        } else {
            initCodeLogic(friendVerifyMode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_QUESTIONS:
                    friendVerifyMode = "Q";
                    mIvPermitAnyone.setVisibility(View.GONE);
                    mIvNeedVerificationInfo.setVisibility(View.GONE);
                    mIvNeedAnswerQuestions.setVisibility(View.VISIBLE);
                    // The list is read from the "list" extra and kept until a back press uploads
                    // it; a cancelled setup leaves the earlier mode and list as they were.
                    list = (List<Map<String, Object>>) data.getSerializableExtra("list");
                    break;
            }
        }
    }

    @Override
    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Once a choice exists, the screen is not popped here; the request callbacks close it
        // after dismissing the loading dialog.
        if (!TextUtils.isEmpty(friendVerifyMode)) {
            loadingDialog().show();
            postUpdateVerifyMode(list);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 修改用户信息
     */
    private void postUpdateVerifyMode(List<Map<String, Object>> list) {
        // Example: after a tap on the verification row, the body is {actNo, friendVerifyMode:
        // "V"}; for "Q", a questions entry holding the returned list is added.
        Map<String, Object> map = new HashMap<>();
        map.put("actNo", UserDataManager.getActNo());
        map.put("friendVerifyMode", friendVerifyMode);
        if (friendVerifyMode.equals("Q")) {
            map.put("questions", list);
        }
        KDataBody kDataBody = new KDataBody.Builder().setData(map).build();
        // The request is bound to the activity lifecycle. It runs on the io scheduler and delivers
        // its callbacks on the main thread, where the dialog and toasts may be touched.
        SecurityService.Factory.api().updateVerifyMode(kDataBody).compose(this.<Response<ResultBean<String>>>bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CommonSubscriber<String>() {
            @Override
            protected void onSuccess(ResultBean<String> resultBean) {
                FriendAuthenticationActivity.this.loadingDialog().dismiss();
                // Local user info changes only on success, so a later visit's onResume shows the
                // new mode.
                UserDataManager.UpdateUserinfo("friendVerifyMode", friendVerifyMode);
                FriendAuthenticationActivity.this.finish();
                ToastManager.getInstance().shortToast(R.string.gesture_unlock_success);
            }

            @Override
            protected void onFailure(ApiException e) {
                FriendAuthenticationActivity.this.loadingDialog().dismiss();
                ToastManager.getInstance().shortToast(R.string.block_fail_again);
                // On failure the screen still closes and the stored mode stays unchanged, so the
                // choice made here is lost.
                FriendAuthenticationActivity.this.finish();
            }
        });
    }

    /**
     * Rethrows any Throwable without wrapping it: the cast to T is erased, so checked exceptions
     * pass straight through. The RuntimeException return type only lets callers write throw
     * rethrow$(...).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
