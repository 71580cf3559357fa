/*
 * Handles the clear button of the contact search field. Each click goes through
 * AspectViewClickManager's around-advice as a closure that holds this listener, the view and a
 * join point made from the static part built in the static initializer. When the advice proceeds,
 * onClickBody empties the search text and puts the screen back into its no-query state. It hides
 * the clear button and the result list and shows the search tip, using the package-visible views
 * of the activity.
 */
package com.ixvivex.kl.contactlist.activity;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 清空搜索文字
 */
class ClearSearchClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart clickJoinPoint = null;
    final ContactSearchActivity activity;

    ClearSearchClickListener(ContactSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            ClearSearchClickListener$AjcClosure1 clearSearchClickListener$AjcClosure1 = new ClearSearchClickListener$AjcClosure1(new Object[]{this, v, Factory.makeJP(clickJoinPoint, this, this, v)});
            AspectViewClickManager.aspectOf().methodAroundClick(clearSearchClickListener$AjcClosure1.linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // 不包装地重新抛出切面中的异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast rethrows any Throwable from the advice as it is, with no wrapping,
        // even when it is checked.
        throw (T) thrown;
    }

    static {
        Factory factory = new Factory("ContactSearchActivity.java", ClearSearchClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.activity.ContactSearchActivity$3", "android.view.View", "v", "", "void"), 194);
    }

    static final void onClickBody(ClearSearchClickListener clearSearchClickListener, View v, JoinPoint joinPoint) {
        // Clearing the Editable also fires the activity's TextWatcher, which runs an empty search;
        // the visibilities set here match what that callback sets once it reaches the main thread.
        clearSearchClickListener.activity.searchText.getText().clear();
        clearSearchClickListener.activity.clearSearch.setVisibility(View.INVISIBLE);
        clearSearchClickListener.activity.search_list.setVisibility(View.GONE);
        clearSearchClickListener.activity.search_tip.setVisibility(View.VISIBLE);
    }
}
