package com.ixvivex.kl.personalhomepage.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.RegexUtils;
import com.google.gson.Gson;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.SecurityService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.personalhomepage.model.QuestionMOdel;
import com.ixvivex.kl.personalhomepage.setting.aac.VerifyCodeViewModel;
import com.ixvivex.kl.utils.AppActivityManag;
import com.ixvivex.kuliaobase.base.aac.BaseViewModelActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 以密保问题更换手机号：回答已设置的密保问题（im-act/chkSecurityQuestion），
 * 再用新号码的短信验证码提交 im-act/updMobileQ
 */
public class SecurityVerificationActivity extends BaseViewModelActivity<VerifyCodeViewModel> {

    private static final int[] QUESTION_IDS = {R.id.question1, R.id.question2, R.id.question3};
    private static final int[] ANSWER_IDS = {R.id.answer1, R.id.answer2, R.id.answer3};
    private QuestionMOdel responsebody;
    private EditText mMobileET, mMessageET;
    private String nuid, mobileNo;

    public static void start(Context context, QuestionMOdel data) {
        context.startActivity(new Intent(context, SecurityVerificationActivity.class).putExtra("responsebody", data));
    }

    @NonNull
    @Override
    protected Class<VerifyCodeViewModel> getViewModelClass() {
        return VerifyCodeViewModel.class;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_security_verification;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        responsebody = (QuestionMOdel) getIntent().getSerializableExtra("responsebody");
        List<QuestionMOdel.QuestionBean> questions = responsebody.getQuestionList();
        for (int i = 0; i < QUESTION_IDS.length; i++) {
            View answer = findViewById(ANSWER_IDS[i]);
            if (i < questions.size()) {
                ((TextView) findViewById(QUESTION_IDS[i])).setText(questions.get(i).getQuestion());
            } else {
                findViewById(QUESTION_IDS[i]).setVisibility(View.GONE);
                answer.setVisibility(View.GONE);
            }
        }
        mMobileET = findViewById(R.id.mobileET);
        mMessageET = findViewById(R.id.messageET);
        findViewById(R.id.getMessageCodeTV).setOnClickListener(v -> {
            mobileNo = mMobileET.getText().toString();
            if (!RegexUtils.isMobileSimple(mobileNo)) {
                ToastManager.getInstance().shortToast(R.string.please_input_right_phonenum);
            } else {
                requireViewModel().getNewVerifyCode(mobileNo);
            }
        });
        findViewById(R.id.submmitSMSBtn).setOnClickListener(v -> checkAnswers());
    }

    @Override
    protected void initData() {
        requireViewModel().verifyCodeLiveNewData.observe(this, data -> {
            nuid = data == null ? null : data.getUuid();
            ToastManager.getInstance().shortToast(R.string.sms_code_sent);
        });
        requireViewModel().verifyCodeLiveNewExceptionData.observe(this,
                e -> ToastManager.getInstance().shortToast(e.getMessage()));
        requireViewModel().updMobileQData.observe(this, ok -> {
            UserDataManager.UpdateUserinfo("mobileNo", mobileNo);
            ToastManager.getInstance().shortToast(R.string.update_succeed);
            AppActivityManag.finishSingleActivityByClass(ChangePhoneActivity.class);
            finish();
        });
    }

    /**
     * 先校验密保答案，通过后提交新手机号
     */
    private void checkAnswers() {
        List<QuestionMOdel.QuestionBean> questions = responsebody.getQuestionList();
        List<Map<String, Object>> answers = new ArrayList<>();
        for (int i = 0; i < questions.size() && i < ANSWER_IDS.length; i++) {
            String answer = ((EditText) findViewById(ANSWER_IDS[i])).getText().toString();
            if (answer.isEmpty()) {
                ToastManager.getInstance().shortToast(R.string.verification_security_input_answer);
                return;
            }
            Map<String, Object> item = new HashMap<>();
            item.put("number", questions.get(i).getNumber());
            item.put("answer", answer);
            answers.add(item);
        }
        String captcha = mMessageET.getText().toString();
        if (nuid == null || captcha.isEmpty()) {
            ToastManager.getInstance().shortToast(R.string.verification_code_must_be_filled);
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new Gson().toJson(Collections.singletonMap("data", answers)));
        SecurityService.Factory.api()
                .chkSecurityQuery(new HashMap<>(), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<QuestionMOdel>() {
                    @Override
                    protected void onSuccess(ResultBean<QuestionMOdel> result) {
                        requireViewModel().postUpdMobileQ(new KDataBody.Builder()
                                .put("mobileNo", mobileNo)
                                .put("nuid", nuid)
                                .put("nvcode", captcha)
                                .build());
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });
    }

    public void back(View v) {
        finish();
    }
}
