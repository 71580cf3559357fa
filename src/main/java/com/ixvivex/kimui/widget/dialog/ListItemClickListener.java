/*
 * Click listener for each ListAdapter row that routes the click through AspectJ around advice
 * before acting on it. onClick builds a join point from the shared static part, packs this
 * listener, the view and the join point into a ListItemClickListener closure, and passes it to
 * AspectViewClickManager.methodAroundClick. The row's work is done in handleClick, which runs only
 * when that advice proceeds through the closure. handleClick reads the holder's adapter position
 * at click time and hands the id stored there to the adapter's callback.
 */
package com.ixvivex.kimui.widget.dialog;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@SuppressWarnings(value = {"all", "unchecked"})
class ListItemClickListener implements View.OnClickListener {

    final KSimpleListDialog.ListAdapter adapter;
    final KSimpleListDialog.ListAdapter.ListViewHolder holder;

    ListItemClickListener(KSimpleListDialog.ListAdapter adapter, KSimpleListDialog.ListAdapter.ListViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    // The position is read when the click is handled, so rows that moved after binding still
    // report the id they currently show.
    static final void handleClick(ListItemClickListener listener, View v, JoinPoint thisJoinPoint) {
        if (listener.adapter.callBack != null) {
            listener.adapter.callBack.onItemClick(listener.adapter.list[listener.holder.getAdapterPosition()]);
        }
    }

    @Override
    public void onClick(View v) {
        // Any Throwable raised by the advice or by handleClick is passed to rethrow, so checked
        // exceptions leave onClick as they are, without being wrapped.
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            manager.methodAroundClick(new ListItemClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(0x11010));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // 原样重新抛出异常，无需在方法上声明
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original object is thrown unchanged; the
        // RuntimeException return type only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }

    // Built once in the static initializer and shared by every listener instance; each click
    // creates a new dynamic JoinPoint from it.
    private static JoinPoint.StaticPart clickJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("KSimpleListDialog.java", ListItemClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kimui.widget.dialog.KSimpleListDialog$ListAdapter$1", "android.view.View", "v", "", "void"), 164);

    }

}
