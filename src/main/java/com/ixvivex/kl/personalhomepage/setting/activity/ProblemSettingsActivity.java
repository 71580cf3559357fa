/*
 * Screen for editing the question list used by the friend verification mode. onCreate sets up the
 * views and the adapter, then asks the server for the current questions. The reply fills the list
 * with those questions and blank answers; a failure leaves one empty entry. The add and save
 * listeners in this package read the package-visible adapter and context fields. Save validates
 * the entries and calls saveQuestionAndAnswer, which posts them with mode Q and closes the screen
 * on success. A soft-keyboard listener sizes a spacer view to the keyboard height.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.SecurityService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.personalhomepage.adapter.ProblemSettingsAdapter;
import com.ixvivex.kl.personalhomepage.model.ProblemSettingsModel;
import com.ixvivex.kl.personalhomepage.model.QueryVerifyModeModel;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * @描述 问题设置
 */

public class ProblemSettingsActivity extends KLActivity {
    private RecyclerView mLvProblems;
    private TextView mTvAdd;
    /**
     * Package-visible so the add and save listeners can add items and read entries; null until
     * onCreate assigns it.
     */
    ProblemSettingsAdapter adapter;
    /**
     * Handed to the adapter once; code in this class then changes the list only through
     * adapter.add and adapter.clear.
     */
    private List<ProblemSettingsModel> problemList = new ArrayList<>();
    /**
     * Set to this in onCreate; the listeners use it to show toasts.
     */
    Context context;
    private View footerView;
    /**
     * Spacer whose height follows the soft keyboard.
     */
    private View viewkey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_settings);
        context = this;
        // Must run before the adapter is attached, because it assigns mLvProblems.
        initView();

        adapter = new ProblemSettingsAdapter(this, problemList);
        mLvProblems.setLayoutManager(new GridLayoutManager(this, 1));
        mLvProblems.setAdapter(adapter);
        // Starts only after the adapter exists, since both callbacks reach initCodeLogic, which
        // uses adapter.
        postQueryVerifyMode();
        setSoftKeyBoardListener();


    }

    private void initView() {
        mTvAdd = (TextView) findViewById(R.id.tv_add);
        mLvProblems = (RecyclerView) findViewById(R.id.lv_problems);
        viewkey = findViewById(R.id.viewkey);

        TextView mTvSave = (TextView) findViewById(R.id.tv_save);
        mTvSave.setOnClickListener(new SaveClickListener(this));
        mTvAdd.setOnClickListener(new AddClickListener(this));
    }

    /***
     * 用已设置的问题填充列表, 答案置空; 无数据时添加一个空问题
     */
    protected void initCodeLogic(List<ProblemSettingsModel> questions) {
        // Null comes from onFailure or from a reply without questions; then one blank entry is
        // added without clearing. An empty non-null list clears the adapter and adds nothing.
        if (questions != null) {
            adapter.clear();
            for (int s = 0; s < questions.size(); s++) {
                ProblemSettingsModel item = new ProblemSettingsModel();
                item.setQuestion(questions.get(s).getQuestion());
                // Saved answers are never loaded. Each entry is flagged with setHaveanswer(true)
                // and numbered from 1, so the second question gets "2".
                item.setAnswer("");
                item.setHaveanswer(true);
                item.setNumber("" + (s + 1));
                adapter.add(item);
            }
        } else {
            adapter.add(new ProblemSettingsModel());
        }


    }

    /**
     * 保存问题和答案并提交.
     */
    final void saveQuestionAndAnswer() {

        StringBuilder sb = new StringBuilder();
        // Logs every question followed by a full-width semicolon, e.g. "A；B；".
        for (int j = 0; j < adapter.getItemCount(); j++) {
            sb.append(adapter.getItem(j).getQuestion()).append("；");
        }
        LogUtils.i(sb + "");

        List<Map<String, Object>> questions = new ArrayList<>();

        // Numbers come from adapter position, 1-based, so the stored numbers are not reused; three
        // entries are sent as 1, 2, 3.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Map<String, Object> question = new HashMap<>();
            question.put("number", i + 1);
            question.put("question", adapter.getItem(i).getQuestion());
            question.put("answer", adapter.getItem(i).getAnswer());
            questions.add(question);
        }


        Intent intent = new Intent();
        // The cast is needed to pick the Serializable overload of putExtra; ArrayList and HashMap
        // both implement Serializable.
        intent.putExtra("list", (Serializable) questions);
        // The result is set before the request is sent, so it is delivered whenever the activity
        // finishes afterwards.
        setResult(RESULT_OK, intent);
        postUpdateVerifyMode(questions);
    }

    private void postQueryVerifyMode() {
        Map<String, Object> params = new HashMap<>();
        params.put("actNo", UserDataManager.getActNo());

        // The query body carries only the account number from UserDataManager.
        KDataBody body = new KDataBody.Builder().setData(params).build();
        // bindToLifecycle ties the request to the activity's lifecycle. The call runs on the io
        // scheduler and the callbacks run on the main thread, where the adapter can be changed.
        SecurityService.Factory.api().queryVerifyMode(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<QueryVerifyModeModel>() {
                    @Override
                    protected void onSuccess(ResultBean<QueryVerifyModeModel> result) {
                        List<ProblemSettingsModel> questions = result.data.getQuestions();
                        initCodeLogic(questions);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        initCodeLogic(null);
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });
    }

    /**
     * 更新验证方式
     * 问题验证
     */
    private void postUpdateVerifyMode(List<Map<String, Object>> questions) {
        Map<String, Object> params = new HashMap<>();
        params.put("actNo", UserDataManager.getActNo());
        // Q selects question verification; the same value is written to local user info on
        // success.
        params.put("friendVerifyMode", "Q");
        params.put("questions", questions);

        KDataBody body = new KDataBody.Builder().setData(params).build();
        SecurityService.Factory.api().updateVerifyMode(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<String>() {
                    @Override
                    protected void onSuccess(ResultBean<String> result) {
                        // On success the screen finishes, then the mode is stored locally and a
                        // success toast is shown.
                        finish();
                        UserDataManager.UpdateUserinfo("friendVerifyMode", "Q");
                        ToastManager.getInstance().shortToast(R.string.gesture_unlock_success);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // On failure the screen stays open with the entries unchanged, so the user
                        // can tap save again.
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });
    }

    private void setSoftKeyBoardListener() {
        KeyboardUtils.registerSoftInputChangedListener(this, new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
                // The cast assumes viewkey's parent is a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewkey.getLayoutParams();
                // 使用键盘高度调整底部Layout的高度
                params.height = height;
                params.width = 2;
                viewkey.setLayoutParams(params);
            }
        });
    }

    /**
     * 返回
     */
    @Override
    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the default back handling runs.
        KeyboardUtils.hideSoftInput(this);
        super.onBackPressed();
    }


}
