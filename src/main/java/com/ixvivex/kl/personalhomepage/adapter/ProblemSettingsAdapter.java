/*
 * Shows an editable list of question-and-answer pairs in a RecyclerView, one ProblemSettingsModel
 * per row, held in the adapter's own LinkedList. Binding fills each row's labels, text and hints
 * from its model, wires the delete, question and answer click listeners, and attaches
 * MyTextWatcher instances that write typed text back into the model. Both input fields are left
 * unfocused and non-focusable after every bind, and the watchers write only while their field is
 * focused and focusable in touch mode. add, clear and DeleteClickListener change the list and
 * rebind every row.
 */
package com.ixvivex.kl.personalhomepage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivex.kl.personalhomepage.model.ProblemSettingsModel;
import com.ixvivex.kl.utils.ResUtils;
import com.ixvivex.kl.widget.CustomEditText;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.quickadapter.BaseAdapterHelper;

import java.util.LinkedList;
import java.util.List;

public class ProblemSettingsAdapter extends RecyclerView.Adapter<ProblemSettingsAdapter.ViewHolder> {

    Context context;
    /**
     * The adapter owns this list. The constructor copies elements into it, getData hands out this
     * same list, and add, clear and DeleteClickListener mutate it directly.
     */
    LinkedList<ProblemSettingsModel> problemsModelList = new LinkedList<>();

    public ProblemSettingsAdapter(Context context, List<ProblemSettingsModel> problemsModelList1) {
        this.context = context;
        // Copies the elements, so later changes to the caller's list do not reach the adapter; a
        // null list throws here.
        problemsModelList.addAll(problemsModelList1);
    }

    public ProblemSettingsModel getItem(int pos) {
        return problemsModelList.get(pos);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View holder = View.inflate(parent.getContext(), R.layout.add_problems, null);
        return new ViewHolder(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The holder's current adapter position is used instead of the position argument; labels
        // and the delete control are chosen from it.
        final int p = holder.getAdapterPosition();
        final ProblemSettingsModel problemsModelList1 = problemsModelList.get(p);
        // The first row never shows its delete control, so that problem cannot be removed from the
        // UI.
        if (p == 0) {
            holder.delete_problem.setVisibility(View.GONE);
        } else {
            holder.delete_problem.setVisibility(View.VISIBLE);
        }
        String question = "";
        String answer = "";
        // Only rows 0 to 2 get numbered labels; for example, row 1 gets the question label joined
        // with the tv_two string and " :". Rows 3 and above fall to default and keep whatever
        // label text the holder already had.
        switch (p) {
            case 0:
                question = ResUtils.getString(R.string.tv_question) + ResUtils.getString(R.string.tv_one) + " :";
                answer = ResUtils.getString(R.string.tv_answer) + ResUtils.getString(R.string.tv_one) + " :";
                holder.tv_question.setText(question);
                holder.tv_answer.setText(answer);
                break;
            case 1:
                question = ResUtils.getString(R.string.tv_question) + ResUtils.getString(R.string.tv_two) + " :";
                answer = ResUtils.getString(R.string.tv_answer) + ResUtils.getString(R.string.tv_two) + " :";
                holder.tv_question.setText(question);
                holder.tv_answer.setText(answer);
                break;
            case 2:
                question = ResUtils.getString(R.string.tv_question) + ResUtils.getString(R.string.tv_three) + " :";
                answer = ResUtils.getString(R.string.tv_answer) + ResUtils.getString(R.string.tv_three) + " :";
                holder.tv_question.setText(question);
                holder.tv_answer.setText(answer);
                break;
            default:
                break;

        }

        // getQuestion and getAnswer must not return null, since trim is called on them. A
        // non-blank value is shown on a gray background; a blank one clears the text and
        // background and shows an input hint.
        if (!TextUtils.isEmpty(problemsModelList1.getQuestion().trim())) {
            holder.et_question.setText(problemsModelList1.getQuestion());
            holder.et_question.setBackgroundResource(R.color.gray_ec);
        } else {
            holder.et_question.setHint(context.getString(R.string.please_input_question) + context.getString(R.string.empty_state));
            holder.et_question.setBackground(null);
            holder.et_question.setText("");
        }
        if (!TextUtils.isEmpty(problemsModelList1.getAnswer().trim())) {
            holder.et_answer.setText(problemsModelList1.getAnswer());
            holder.et_answer.setBackgroundResource(R.color.gray_ec);
        } else {
            // For a blank answer, isHaveanswer picks between the hint for changing an existing
            // answer and the plain input hint.
            if (problemsModelList1.isHaveanswer()) {
                holder.et_answer.setHint(context.getString(R.string.input_change_answer));
                holder.et_answer.setBackground(null);
                holder.et_answer.setText("");
            } else {
                holder.et_answer.setHint(context.getString(R.string.input_answer) + context.getString(R.string.empty_state));
                holder.et_answer.setBackground(null);
                holder.et_answer.setText("");
            }
        }
        holder.delete_problem.setOnClickListener(new DeleteClickListener(this, problemsModelList1));
        // Tags must be set before the watchers below are built, because each MyTextWatcher reads
        // its model from the field's tag in its constructor.
        holder.et_question.setTag(problemsModelList1);
        holder.et_answer.setTag(problemsModelList1);

        holder.et_question.clearTextWatch();
        holder.et_answer.clearTextWatch();

        // The question watcher also gets the answer field so that emptying the question can clear
        // the answer; the answer watcher gets no second field.
        holder.et_question.addTextChangedListener(new MyTextWatcher(holder.et_question, holder.et_answer, "question"));
        holder.et_answer.addTextChangedListener(new MyTextWatcher(holder.et_answer, "answer"));

        // 失去焦点
        holder.et_question.clearFocus();
        // Both fields end every bind unfocused and non-focusable. Since the watchers write to the
        // model only while their field is focused and focusable in touch mode, text set during
        // binding never reaches the model.
        holder.et_question.setFocusableInTouchMode(false);
        holder.et_question.setFocusable(false);
        // 失去焦点
        holder.et_answer.clearFocus();
        holder.et_answer.setFocusableInTouchMode(false);
        holder.et_answer.setFocusable(false);

        // Each field's click listener gets the whole holder and acts on the other field of the
        // same row: the question listener unfocuses the answer, and the answer listener unfocuses
        // the question.
        holder.et_question.setOnClickListener(new QuestionClickListener(this, holder));

        holder.et_answer.setOnClickListener(new AnswerClickListener(this, holder));
    }

    /**
     * Resets both focus flags on every model without touching views or rebinding, so callers
     * notify the adapter afterwards, as add and DeleteClickListener do.
     */
    final void clearFocus() {
        for (ProblemSettingsModel problem : problemsModelList) {
            problem.setTopFocus(false);
            problem.setBottomFocus(false);
        }
    }

    /**
     * Mirrors one field's text into its row's model and keeps that field's background in step:
     * gray when the trimmed text is non-empty, none when blank.
     */
    class MyTextWatcher implements TextWatcher {

        EditText editText;
        EditText editTextanswer;
        String type;
        /**
         * Read once from the field's tag at construction, so it stays the model bound when this
         * watcher was made.
         */
        ProblemSettingsModel model;

        /**
         * Answer-field form; editTextanswer stays null, and only the question branch reads it.
         */
        MyTextWatcher(EditText editText, String type) {
            this.editText = editText;
            this.type = type;
            this.model = (ProblemSettingsModel) editText.getTag();
        }

        MyTextWatcher(EditText editText, EditText editTextanswer, String type) {
            this.editText = editText;
            this.editTextanswer = editTextanswer;
            this.type = type;
            this.model = (ProblemSettingsModel) editText.getTag();
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s.toString().trim())) {
                this.editText.setBackgroundResource(R.color.gray_ec);
            } else {
                this.editText.setBackground(null);
            }

            // Text set from code on an unfocused field, such as the answer cleared by the question
            // watcher, fails this check and leaves the model alone. That is why the question
            // branch clears the model's answer itself.
            if (editText.isFocused() && editText.isFocusableInTouchMode()) {
                if (type.equals("question")) {
                    // Emptying the question wipes the answer field and the model's answer;
                    // deleting the last character of a question leaves both empty.
                    if (s.toString().isEmpty()) {
                        editTextanswer.setHint(context.getString(R.string.input_answer) + context.getString(R.string.empty_state));
                        editTextanswer.setBackground(null);
                        editTextanswer.setText("");
                        model.setAnswer("");
                    }
                    // Compares the untrimmed text with the stored trimmed question. If "abc" is
                    // stored and the text becomes "abc ", they differ, so the question is stored
                    // again as "abc" and isHaveanswer is reset to false.
                    if (!s.toString().equals(model.getQuestion())) {
                        model.setQuestion(s.toString().trim());
                        model.setHaveanswer(false);
                    }
                } else if (type.equals("answer")) {
                    // Any change to the answer is stored trimmed and marks the model as having an
                    // answer.
                    if (!s.toString().equals(model.getAnswer())) {
                        model.setQuestion(model.getQuestion());
                        model.setAnswer(s.toString().trim());
                        model.setHaveanswer(true);
                    }
                }
            }

        }
    }

    /**
     * Appends at the end, resets every model's focus flags, then rebinds all rows.
     */
    public void add(ProblemSettingsModel problem) {
        problemsModelList.addLast(problem);
        clearFocus();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return problemsModelList.size();
    }

    /**
     * Returns the adapter's live list, not a copy; changes made through it show only after the
     * adapter is notified.
     */
    public LinkedList<ProblemSettingsModel> getData() {
        return problemsModelList;
    }

    public static class ViewHolder extends BaseAdapterHelper {
        View rootView;
        TextView tv_question, tv_answer, delete_problem;
        CustomEditText et_question, et_answer;
        ProblemSettingsModel model;

        public ProblemSettingsModel getModel() {
            return model;
        }

        public void setModel(ProblemSettingsModel model) {
            this.model = model;
        }

        /**
         * Looks up the five views once. A view of another type makes its cast fail, and a missing
         * id leaves the field null.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            tv_question = (TextView) itemView.findViewById(R.id.tv_question);
            delete_problem = (TextView) itemView.findViewById(R.id.delete_problem);
            et_question = (CustomEditText) itemView.findViewById(R.id.et_question);
            tv_answer = (TextView) itemView.findViewById(R.id.tv_answer);
            et_answer = (CustomEditText) itemView.findViewById(R.id.et_answer);
        }

    }

    /**
     * Empties the list and rebinds; with a count of zero, no rows are shown.
     */
    public void clear() {
        problemsModelList.clear();
        notifyDataSetChanged();
    }
}
