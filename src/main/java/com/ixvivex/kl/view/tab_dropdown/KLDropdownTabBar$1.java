/*
 * Handles clicks on one tab item by passing them through the click aspect before the bar opens
 * that tab's panel. onClick builds a join point from the static part prepared at class load. It
 * packs this listener, the view and the join point into a ClickAroundClosure for the aspect's
 * around advice. The body reached through that closure calls onToggleButtonClicked with the stored
 * index.
 */
package com.ixvivex.kl.view.tab_dropdown;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Tab click listener whose click is routed through the click aspect.
 */
class KLDropdownTabBar$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final KLDropdownTabBar tabBar;
    final int index;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("KLDropdownTabBar.java", KLDropdownTabBar$1.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.view.tab_dropdown.KLDropdownTabBar$1", "android.view.View", "v", "", "void"), 150);
    }

    KLDropdownTabBar$1(KLDropdownTabBar tabBar, int i) {
        this.tabBar = tabBar;
        this.index = i;
    }

    static final void onClick_aroundBody0(KLDropdownTabBar$1 listener, View v, JoinPoint joinPoint) {
        listener.tabBar.onToggleButtonClicked(v, listener.index);
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
            // The click body runs only if the advice proceeds through the closure; checked
            // throwables from it pass through rethrow unchanged.
            AspectViewClickManager.aspectOf().methodAroundClick(new ClickAroundClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
