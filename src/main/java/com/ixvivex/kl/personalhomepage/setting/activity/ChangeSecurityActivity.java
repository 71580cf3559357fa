/*
 * Lets the user submit three security question and answer pairs. onCreate fills the question
 * fields from the QuestionMOdel passed through start. The submit button goes through the click
 * aspect to submitSecurity, which fills blank questions with defaults, requires all three answers
 * and builds numbered entries. postSecurityAdd sends those entries as JSON through
 * SecurityService, off the main thread. On success it closes SMSChangeSecurityActivity and this
 * activity through AppActivityManag.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.ixvivex.kl.data.http.api.SecurityService;
import com.ixvivex.kl.personalhomepage.model.QuestionMOdel;
import com.ixvivex.kl.utils.AppActivityManag;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.LoadDialogUtils;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 身份验证页面---修改密保问题
 */
public class ChangeSecurityActivity extends KLActivity implements View.OnClickListener {

    /**
     * Created once when the class loads and reused for each click's join point.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    private LinearLayout mLinearLayout;
    private EditText mQuestion1;
    private EditText mQuestion2;
    private EditText mQuestion3;

    private EditText mAnswer1;
    private EditText mAnswer2;
    private EditText mAnswer3;

    private Button mCheckAnswerBtn;
    private Context context;

    private LoadProgressDialog dialog;

    private String question1str;
    private String question2str;
    private String question3str;
    /**
     * Only read in onCreate to prefill the question fields.
     */
    private QuestionMOdel responsebody;//对应的问题集合

    static {
        initJoinPoints();
    }

    // Static join point describing onClick, handed to the click aspect
    private static void initJoinPoints() {
        Factory factory = new Factory("ChangeSecurityActivity.java", ChangeSecurityActivity.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ixvivex.kl.personalhomepage.setting.activity.ChangeSecurityActivity", "android.view.View", "v", "",
                        "void"), 106);
    }

    public static void start(Context context, QuestionMOdel data) {
        Intent intent = new Intent(context, ChangeSecurityActivity.class)
                    .putExtra("responsebody",data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_security);
        // Created before any click so submitSecurity can show it and both result callbacks can
        // dismiss it.
        dialog = LoadDialogUtils.netProgressDialog(this, false, getString(R.string.loading_submit));
        context = this;
        AppActivityManag.addActivity(this);
        initView();
        // A missing extra leaves responsebody null, and onCreate returns with the question fields
        // at their layout defaults.
        if (getIntent().hasExtra("responsebody")) {
            responsebody = (QuestionMOdel) getIntent().getSerializableExtra("responsebody");
        }

        if (responsebody == null) {
            return;
        }

        // Needs at least three entries and uses only indexes 0 to 2; with five questions the last
        // two are ignored, and with two or a null list no field is filled.
        if(responsebody.getQuestionList()!=null&&responsebody.getQuestionList().size()>=3){
            String question1 = responsebody.getQuestionList().get(0).getQuestion();
            String question2 = responsebody.getQuestionList().get(1).getQuestion();
            String question3 = responsebody.getQuestionList().get(2).getQuestion();
            mQuestion1.setText(question1);
            mQuestion2.setText(question2);
            mQuestion3.setText(question3);
        }
    }

    private void initView() {
        mQuestion1 = (EditText) findViewById(R.id.question1);
        mQuestion2 = (EditText) findViewById(R.id.question2);
        mQuestion3 = (EditText) findViewById(R.id.question3);
        mAnswer1 = (EditText) findViewById(R.id.answer1);
        mAnswer2 = (EditText) findViewById(R.id.answer2);
        mAnswer3 = (EditText) findViewById(R.id.answer3);
        mCheckAnswerBtn = (Button) findViewById(R.id.checkAnswerBtn);
        mLinearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        mCheckAnswerBtn.setOnClickListener(this);
    }

    /**
     * Only the check-answer button is registered, so every other id falls through to default.
     */
    static final void onClickAroundBody(ChangeSecurityActivity activity, View v, JoinPoint point) {
        switch (v.getId()) {
            case R.id.checkAnswerBtn://完成
                activity.submitSecurity();
                break;
            default:
                break;
        }
    }

    // The click goes through AspectViewClickManager, which runs onClickAroundBody via the closure
    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, v, point};
            // The {activity, view, join point} order must match the casts in
            // ChangeSecurityClickClosure.run.
            manager.methodAroundClick(new ChangeSecurityClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private void submitSecurity() {

        question1str = mQuestion1.getText().toString();
        question2str = mQuestion2.getText().toString();
        question3str = mQuestion3.getText().toString();
        String answer1 = mAnswer1.getText().toString();
        String answer2 = mAnswer2.getText().toString();
        String answer3 = mAnswer3.getText().toString();

        // Only a truly empty field falls back to the string resource; a field holding just spaces
        // is sent as typed.
        if (question1str.equals("") || question1str.isEmpty()) {
            question1str = getString(R.string.question1);
        }
        if (question2str.equals("") || question2str.isEmpty()) {
            question2str = getString(R.string.question2);
        }
        if (question3str.equals("") || question3str.isEmpty()) {
            question3str = getString(R.string.question3);
        }
        // Returns before dialog.show, so a missing answer never leaves the loading dialog open.
        if (answer1.isEmpty() || answer2.isEmpty() || answer3.isEmpty()) {
            ToastManager.getInstance().shortToast(getString(R.string.verification_security_input_answer));
            return;
        }
        dialog.show();
        // Each entry carries number 1 to 3 with its question and answer. With HashMap the key
        // order inside each entry is not fixed, though the list keeps 1, 2, 3.
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map1 = new HashMap<>();
        map1.put("number", 1);
        map1.put("question", question1str);
        map1.put("answer", answer1);
        Map<String, Object> map2 = new HashMap<>();
        map2.put("number", 2);
        map2.put("question", question2str);
        map2.put("answer", answer2);
        Map<String, Object> map3 = new HashMap<>();
        map3.put("number", 3);
        map3.put("question", question3str);
        map3.put("answer", answer3);
        list.add(map1);
        list.add(map2);
        list.add(map3);

        postSecurityAdd(list);
    }

    private void postSecurityAdd(List<Map<String, Object>> list) {

        // Gson turns this into {"data":[{...},{...},{...}]}, where each inner object holds number,
        // question and answer.
        Map<String, List<Map<String, Object>>> map = new HashMap<String, List<Map<String, Object>>>();
        map.put("data", list);

        String mapjson = new Gson().toJson(map);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mapjson);

        // The request runs on the io scheduler and the callbacks run on the Android main thread,
        // where the dialog and toasts are touched.
        SecurityService.Factory.api()
                .securityAdd(body)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())                                //被观察者建立的线程
                .observeOn(AndroidSchedulers.mainThread())                   //观察者
                .subscribe(new CommonSubscriber<String>() {                 //订阅
                    @Override
                    protected void onSuccess(ResultBean<String> response) {

                        dialog.dismiss();
                        // Closes the SMS step and this screen together so the user returns past
                        // both; this works because onCreate registered this activity.
                        AppActivityManag.finishSingleActivityByClass(SMSChangeSecurityActivity.class);
                        AppActivityManag.finishSingleActivityByClass(ChangeSecurityActivity.class);
                        ToastManager.getInstance().shortToast(R.string.submit_info_success);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // Failure keeps the screen open with the answers intact and shows the
                        // server's message.
                        dialog.dismiss();
                        ToastManager.getInstance().shortToast(e.getMessage());

                    }
                });
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Lets onClick rethrow checked throwables without declaring them.
        throw (T) thrown;
    }

}
