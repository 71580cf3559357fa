/*
 * Handles the button on the activity's "go to post" empty page. onClick builds a join point for
 * the click and passes AspectViewClickManager.methodAroundClick a closure holding this listener,
 * the view and that join point. The real handling sits in onClick_aroundBody0, which the closure
 * calls when run.
 */
package com.ixvivex.kl.search.marriage;

import android.view.View;

import com.ixvivex.kimui.R;
import com.ixvivex.kl.utils.ToActivityUtil;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class MarriageDetailActivity$4 implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final MarriageDetailActivity activity;

    static {
        // onClick reads ajc$tjp_0 to build each join point, so the static part must be filled
        // once, at class load, before any click can arrive.
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("MarriageDetailActivity.java", MarriageDetailActivity$4.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.search.marriage.MarriageDetailActivity$4",
                        "android.view.View", "v", "", "void"), 298);
    }

    MarriageDetailActivity$4(MarriageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, view, joinPoint};
            manager.methodAroundClick(new MarriageDetailActivity$4$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the click manager leave onClick unchanged, without onClick
            // having to declare them.
            throw sneakyThrow(throwable);
        }
    }

    static final void onClick_aroundBody0(MarriageDetailActivity$4 listener, View view, JoinPoint joinPoint) {
        int viewId = view.getId();
        // Clicks from views with any other id do nothing. A match opens PostMarriageActivity from
        // the activity that built this listener.
        if (viewId == R.id.tv_blank_middle) {
            ToActivityUtil.toActivity(listener.activity, PostMarriageActivity.class);
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throw compiles without a checked throws clause. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...), and the
        // method never returns normally.
        throw (T) thrown;
    }
}
