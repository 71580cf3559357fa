/*
 * Handles clicks on the blank page's button in ReadMeFragment by routing each click through the
 * AspectViewClickManager aspect. onClick packs the listener, view and a join point into a
 * ReadMeFragment$1$AjcClosure1, whose run calls onClick_aroundBody0, where the reload happens.
 */
package com.ixvivex.kl.search.marriage.fragment;

import android.view.View;

import com.ixvivex.kimui.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ReadMeFragment$1 implements View.OnClickListener {

    ReadMeFragment$1(ReadMeFragment outer) {
        this.outer = outer;
    }

    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final ReadMeFragment outer;

    static {
        ajc$preClinit();
    }

    /**
     * Builds once, at class load, the static join point describing onClick's signature, which
     * every click's join point reuses.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("ReadMeFragment.java", ReadMeFragment$1.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.search.marriage.fragment.ReadMeFragment$1", "android.view.View", "v", "", "void"), 101);
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            // 点击事件交由切面处理
            manager.methodAroundClick(new ReadMeFragment$1$AjcClosure1(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    static final void onClick_aroundBody0(final ReadMeFragment$1 outer, View v, JoinPoint joinPoint) {
        // Only the blank page's middle button reloads, asking for page 1 again.
        if (v.getId() == R.id.tv_blank_middle) {
            outer.outer.postWhoQueryMe(1);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
