/*
 * Handles taps on the add-question button of ProblemSettingsActivity. onClick builds a join point
 * and passes an AddClickClosure to AspectViewClickManager's around-click method; the closure's run
 * calls onClickAround. onClickAround appends an empty question while the adapter holds fewer than
 * three items, otherwise shows a limit toast, and then hides the soft keyboard.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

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
 * 问题设置-添加按钮
 */
class AddClickListener implements View.OnClickListener{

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
        Factory factory = new Factory("ProblemSettingsActivity.java", AddClickListener.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ixvivex.kl.personalhomepage.setting.activity.AddClickListener", "android.view.View", "v",
                        "", "void"), 93);
    }

    AddClickListener(ProblemSettingsActivity activity) {
        this.activity = activity;
    }

    static final void onClickAround(AddClickListener listener, View v, JoinPoint joinPoint){
        // The adapter is assigned in onCreate; while it is null the click does nothing, and the
        // keyboard is not hidden either.
        if (listener.activity.adapter == null) {
            return;
        }

        // Caps the list at three questions: with 2 items a tap adds a third, with 3 items the
        // toast shows and nothing is added.
        if (listener.activity.adapter.getItemCount() < 3){
            listener.activity.adapter.add(new ProblemSettingsModel());
        }else {
            Toast.makeText(listener.activity.context, ResUtils.getString(R.string.add_problem_alert),
                    Toast.LENGTH_SHORT).show();
        }

        //关闭键盘
        KeyboardUtils.hideSoftInput(listener.activity.getWindow().getDecorView());
    }

    @Override
    public void onClick(View v) {
        // 点击事件交由 AspectViewClickManager 处理, 再执行 onClickAround
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, v, joinPoint};
            // The state array order (this, v, join point) must match the casts in
            // AddClickClosure.run.
            manager.methodAroundClick(new AddClickClosure(state).linkClosureAndJoinPoint(69648));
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
