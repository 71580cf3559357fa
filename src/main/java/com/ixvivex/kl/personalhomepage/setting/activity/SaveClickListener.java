/*
 * Handles taps on the save button of ProblemSettingsActivity. onClick builds a join point and
 * passes a SaveClickClosure to AspectViewClickManager's around-click method; the closure's run
 * calls onClickAround. onClickAround blocks the save with a toast if any entry has a blank
 * question or answer. Otherwise it hides the soft keyboard and calls the activity's
 * saveQuestionAndAnswer to submit the list.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.blankj.utilcode.util.KeyboardUtils;
import com.ixvivex.kl.personalhomepage.model.ProblemSettingsModel;
import com.ixvivex.kl.utils.ResUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 问题设置-保存按钮
 */
class SaveClickListener implements View.OnClickListener{

    /**
     * Built once in the static block and shared by every instance; describes onClick as a
     * method-execution join point.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;
    final ProblemSettingsActivity activity;

    static {
        initStaticPart();
    }

    private static void initStaticPart() {
        Factory factory = new Factory("ProblemSettingsActivity.java", SaveClickListener.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ixvivex.kl.personalhomepage.setting.activity.SaveClickListener", "android.view.View", "v",
                        "", "void"), 79);
    }

    SaveClickListener(ProblemSettingsActivity activity) {
        this.activity = activity;
    }

    static final void onClickAround(SaveClickListener listener, View v, JoinPoint joinPoint){

        // Stops at the first bad entry. With entries (Q1, "a") and (Q2, "  "), the second fails
        // because trim leaves an empty answer, so nothing is sent. An empty list passes and
        // submits no questions.
        for (ProblemSettingsModel itemModel : listener.activity.adapter.getData()) {
            if (TextUtils.isEmpty(itemModel.getQuestion().trim()) || TextUtils.isEmpty(itemModel.getAnswer().trim())){
                Toast.makeText(listener.activity.context, ResUtils.getString(R.string.setup_content_alert),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }

        //关闭键盘
        KeyboardUtils.hideSoftInput(listener.activity.getWindow().getDecorView());
        // Reached only when every entry has a non-blank question and answer.
        listener.activity.saveQuestionAndAnswer();

    }

    @Override
    public void onClick(View v) {
        // 点击事件交由 AspectViewClickManager 处理, 再执行 onClickAround
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, v, joinPoint};
            // The state array order (this, v, join point) must match the casts in
            // SaveClickClosure.run.
            manager.methodAroundClick(new SaveClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any Throwable, checked ones included, leaves onClick unchanged and unwrapped,
            // although onClick declares no checked exceptions.
            throw rethrow(throwable);
        }
    }

    /**
     * The unchecked cast to the type parameter T lets the compiler accept throwing a checked
     * Throwable from a method that declares none.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
