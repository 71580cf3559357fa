/*
 * Shows one to three verification questions handed in by a caller and checks the typed answers
 * against the stored MD5 digests, finishing with RESULT_OK only when every shown answer matches.
 * start puts the question list in the intent under "questions" and launches the screen for a
 * result. initView reads the list back in getData, then initCodeLogic hides unused rows and labels
 * the visible ones, and initListener wires the submit button. getData must run first, because both
 * later steps read questions.
 */
package com.ixvivex.kl.contactlist.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivex.kl.contactlist.model.UserInfoDetailModel;
import com.ixvivex.kl.utils.MD5Utils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.toast.ToastManager;

import java.io.Serializable;
import java.util.List;

public class FriendVerifyAnswerActivity extends BaseActivity {

    /**
     * Each row wraps one question label and its answer field; rows beyond the number of questions
     * are hidden.
     */
    private RelativeLayout rl_one, rl_two, rl_three;
    private TextView question_one, question_two, question_three;
    private EditText answer_one, answer_two, answer_three;
    /**
     * Set from the intent extra in getData; its size decides both how many rows are shown and
     * which check the submit button runs.
     */
    private List<UserInfoDetailModel.QuestionModel> questions;
    private Button submitAnswer;

    @Override
    protected int layoutId() {
        return R.layout.activity_friend_verify_answer;
    }

    /**
     * The list is cast to Serializable, so callers must pass a serializable List such as ArrayList
     * or the cast throws ClassCastException; requestCode comes back in the caller's
     * onActivityResult.
     */
    public static void start(Activity activity, List<UserInfoDetailModel.QuestionModel> questions, int requestCode) {
        Intent intent = new Intent(activity, FriendVerifyAnswerActivity.class);
        intent.putExtra("questions", (Serializable) questions);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void initView() {
        rl_one = findViewById(R.id.rl_one);
        rl_two = findViewById(R.id.rl_two);
        rl_three = findViewById(R.id.rl_three);

        question_one = findViewById(R.id.question_one);
        question_two = findViewById(R.id.question_two);
        question_three = findViewById(R.id.question_three);

        answer_one = findViewById(R.id.answer_one);
        answer_two = findViewById(R.id.answer_two);
        answer_three = findViewById(R.id.answer_three);

        submitAnswer = findViewById(R.id.submmitAnswer);

        // Order matters: questions must be loaded before initCodeLogic and the click handler call
        // size() and get() on it.
        getData();
        initCodeLogic();
        initListener();
    }

    private void initListener() {
        submitAnswer.setOnClickListener(v -> {
            // Answers are matched by position (answer_one to questions.get(0), and so on); for any
            // size other than 1, 2 or 3 the click does nothing, not even a toast.
            switch (questions.size()) {
                case 1:
                    // Input is trimmed before hashing, so " abc " and "abc" give the same digest,
                    // and String.equals needs an exact character match with the stored digest.
                    if (MD5Utils.md5(answer_one.getEditableText().toString().trim())
                            .equals(questions.get(0).getAnswerDigest())) {
                        ToastManager.getInstance().shortToast(R.string.correct_answer);
                        // The result is set before finish so the caller's onActivityResult
                        // receives RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // On a wrong answer the screen stays open with the typed text kept, so the
                        // user can retry.
                        ToastManager.getInstance().shortToast(R.string.wrong_answer);
                    }
                    break;
                case 2:
                    // && short-circuits: the second answer is hashed only if the first matches,
                    // and both must match.
                    if (MD5Utils.md5(answer_one.getEditableText().toString().trim())
                            .equals(questions.get(0).getAnswerDigest())
                            && MD5Utils.md5(answer_two.getEditableText().toString().trim())
                            .equals(questions.get(1).getAnswerDigest())) {
                        ToastManager.getInstance().shortToast(R.string.correct_answer);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastManager.getInstance().shortToast(R.string.wrong_answer);
                    }
                    break;
                case 3:
                    if (MD5Utils.md5(answer_one.getEditableText().toString().trim())
                            .equals(questions.get(0).getAnswerDigest())
                            && MD5Utils.md5(answer_two.getEditableText().toString().trim())
                            .equals(questions.get(1).getAnswerDigest())
                            && MD5Utils.md5(answer_three.getEditableText().toString().trim())
                            .equals(questions.get(2).getAnswerDigest())) {
                        ToastManager.getInstance().shortToast(R.string.correct_answer);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastManager.getInstance().shortToast(R.string.wrong_answer);
                    }
                    break;
                default:
                    break;
            }

        });

    }

    private void initCodeLogic() {

        // The list needs at least one entry, because every branch calls get(0). A list of three or
        // more falls to default, which fills three rows.
        switch (questions.size()) {
            case 1:
                rl_two.setVisibility(View.GONE);
                rl_three.setVisibility(View.GONE);

                rl_two.setVisibility(View.GONE);
                rl_three.setVisibility(View.GONE);

                // Each label joins the tv_question and ordinal strings, a colon, and the question
                // text.
                String first =
                        getString(R.string.tv_question) + getString(R.string.tv_one) + ":" + questions.get(0).getQuestion();
                question_one.setText(first);
                break;
            case 2:
                rl_three.setVisibility(View.GONE);

                rl_three.setVisibility(View.GONE);

                String firstq =
                        getString(R.string.tv_question) + getString(R.string.tv_one) + ":" + questions.get(0).getQuestion();
                String secondq =
                        getString(R.string.tv_question) + getString(R.string.tv_two) + ":" + questions.get(1).getQuestion();
                question_one.setText(firstq);
                question_two.setText(secondq);
                break;
            // With more than three questions only the first three are shown, and the submit
            // handler's switch then ignores clicks.
            default:
                String questionone =
                        getString(R.string.tv_question) + getString(R.string.tv_one) + ":" + questions.get(0).getQuestion();
                String questiontwo =
                        getString(R.string.tv_question) + getString(R.string.tv_two) + ":" + questions.get(1).getQuestion();
                String questionthree =
                        getString(R.string.tv_question) + getString(R.string.tv_three) + ":" + questions.get(2).getQuestion();
                question_one.setText(questionone);
                question_two.setText(questiontwo);
                question_three.setText(questionthree);
                break;
        }


    }

    private void getData() {
        // Unchecked cast of the extra set by start; without that extra questions stays null and
        // initCodeLogic fails on size().
        questions = (List<UserInfoDetailModel.QuestionModel>) getIntent().getSerializableExtra("questions");
    }

    @Override
    protected void initData(Bundle bundle) {

    }
}
