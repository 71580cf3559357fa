/*
 * Handles a click on a row's delete control. onClick packages the click as a join point plus a
 * DeleteClickListenerClosure and passes it to AspectViewClickManager's around-click advice, which
 * runs the body when it proceeds. The body resets every problem's focus flags, removes this row's
 * problem from the adapter's list and rebinds all rows.
 */
package com.ixvivex.kl.personalhomepage.adapter;

import android.view.View;

import com.ixvivex.kl.personalhomepage.model.ProblemSettingsModel;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class DeleteClickListener implements View.OnClickListener {
    final ProblemSettingsAdapter adapter;
    final ProblemSettingsModel problem;

    DeleteClickListener(ProblemSettingsAdapter adapter, ProblemSettingsModel problem) {
        this.adapter = adapter;
        this.problem = problem;
    }

    /**
     * problem is the model captured at bind time, so the row is found by object, not by position.
     * LinkedList.remove drops the first element equal to it; if none matches, the list is
     * unchanged but all rows still rebind.
     */
    static final  void onClick_aroundBody0(DeleteClickListener listener, View v, JoinPoint joinPoint) {
        listener.adapter.clearFocus();
        listener.adapter.problemsModelList.remove(listener.problem);
        listener.adapter.notifyDataSetChanged();
    }

    /**
     * Declared above the static block, so this null initializer runs before preClinit assigns the
     * real descriptor.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ProblemSettingsAdapter.java", DeleteClickListener.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.adapter.ProblemSettingsAdapter$1", "android.view.View", "v", "", "void"), 120);
    }

    @Override
    public void onClick(View v) {
        try {
            final  JoinPoint joinPoint =  Factory.makeJP(ajc$tjp_0, this, this, v);
            // Array order must match the casts in DeleteClickListenerClosure.run: listener at 0,
            // view at 1, join point at 2.
            AspectViewClickManager.aspectOf().methodAroundClick(new DeleteClickListenerClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
