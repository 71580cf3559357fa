/*
 * Handles a click on a row's question field. onClick wraps the click in a join point and a
 * QuestionClickListenerClosure for AspectViewClickManager's around-click advice, which runs
 * onClick_aroundBody0 when it proceeds. The body takes focus from the same row's answer field,
 * makes it non-focusable, and passes the clicked question field to KeyboardUtils.showSoftInput.
 */
package com.ixvivex.kl.personalhomepage.adapter;

import android.view.View;

import com.blankj.utilcode.util.KeyboardUtils;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class QuestionClickListener implements View.OnClickListener {
    final ProblemSettingsAdapter adapter;
    final ProblemSettingsAdapter.ViewHolder holder;

    QuestionClickListener(ProblemSettingsAdapter adapter, ProblemSettingsAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
    /**
     * v is the clicked question field; the answer field it unfocuses comes from the holder
     * captured at bind time, not from v.
     */
    static final  void onClick_aroundBody0(QuestionClickListener listener, View v, JoinPoint joinPoint) {
        listener.holder.et_answer.clearFocus();
        listener.holder.et_answer.setFocusable(false);
        listener.holder.et_answer.setFocusableInTouchMode(false);
        KeyboardUtils.showSoftInput(v);
    }

    /**
     * Declared before the static block, so this null is assigned first and preClinit's value is
     * the one that remains.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ProblemSettingsAdapter.java", QuestionClickListener.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.adapter.ProblemSettingsAdapter$2", "android.view.View", "v", "", "void"), 149);
    }

    @Override
    public void onClick(View v) {
        try {
            final  JoinPoint joinPoint =  Factory.makeJP(ajc$tjp_0, this, this, v);
            // The array order (listener, view, join point) must match the indexes cast in
            // QuestionClickListenerClosure.run.
            AspectViewClickManager.aspectOf().methodAroundClick(new QuestionClickListenerClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow never returns; its return type only lets this line be a throw so checked
            // throwables pass through undeclared.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
