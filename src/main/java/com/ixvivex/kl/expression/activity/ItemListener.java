/*
 * Links adapter item events to the search activity: a plain click opens the package's detail
 * screen, and a download click ends in the activity's save. The download path builds an AspectJ
 * join point and passes a closure that holds the listener, the item, the boxed position and that
 * join point to AspectViewClickManager's around processing. When that processing proceeds, the
 * closure calls onDownloadClickAroundBody, which runs save. The static part that describes
 * onDownloadClick is built once in the static initializer, before any click can happen.
 */
package com.ixvivex.kl.expression.activity;

import com.ixvivex.kl.expression.adapter.ExpressionAdapter;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.aspect.annotation.IgnoreNoDoubleClick;
import com.ixvivex.kuliaobase.data.bean.ExpressionPackageBean;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

class ItemListener implements ExpressionAdapter.OnItemListener {

    /**
     * Static description of onDownloadClick, shared by every join point this class makes.
     */
    private static JoinPoint.StaticPart downloadClickPart = null;

    final ExpressionSearchActivity activity;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("ExpressionSearchActivity.java", ItemListener.class);
        downloadClickPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onDownloadClick",
                        "com.ixvivex.kl.expression.activity.ItemListener",
                        "com.ixvivex.kuliaobase.data.bean.ExpressionPackageBean:int", "item:position", "", "void"), 82);
    }

    @Override
    public void onItemClick(ExpressionPackageBean packageBean, int position) {
        // Opens the detail screen by the package id; the position is not used.
        ExpressionInfoActivity.startWithExpressionId(activity, packageBean.id);
    }

    static final void onDownloadClickAroundBody(ItemListener listener, ExpressionPackageBean packageBean, int position,
            JoinPoint point) {
        // The actual download-click work, reached only through the closure's run.
        listener.activity.save(packageBean);
    }

    // Routes the click through the click aspect, which decides whether the body runs
    @IgnoreNoDoubleClick(false)
    @Override
    public void onDownloadClick(ExpressionPackageBean packageBean, int position) {
        try {
            JoinPoint point = Factory.makeJP(downloadClickPart, this, this, packageBean, Conversions.intObject(position));
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, packageBean, Conversions.intObject(position), point};
            manager.methodAroundProcess(new ItemListenerDownloadClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // Any throwable from the aspect passes on unchanged.
            throw rethrow(thrown);
        }
    }

	ItemListener(ExpressionSearchActivity activity) {
		this.activity = activity;
	}

    /**
     * The unchecked generic cast lets any Throwable, checked ones included, propagate without
     * wrapping; the RuntimeException return type lets the caller write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
