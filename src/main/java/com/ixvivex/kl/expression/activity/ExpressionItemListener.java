/*
 * Handles taps in the downloaded-expressions list: a row tap opens the package's info screen, and
 * a button tap is wrapped in an AspectJ join point and handed to AspectViewClickManager's around
 * advice. When the advice proceeds it runs DownloadClickClosure, which calls
 * downloadClickAroundBody to ask the owning activity for a removal confirmation. The static
 * join-point descriptor is built once in the static initializer, before any click can be routed.
 */
package com.ixvivex.kl.expression.activity;

import com.ixvivex.kl.expression.adapter.ExpressionAdapter;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.aspect.annotation.IgnoreNoDoubleClick;
import com.ixvivex.kuliaobase.data.bean.ExpressionPackageBean;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 已下载列表点击监听
 */
class ExpressionItemListener implements ExpressionAdapter.OnItemListener{

    /**
     * The owning screen; it receives the row taps and removal requests.
     */
    final ExpressionSettingActivity activity;

    ExpressionItemListener(ExpressionSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(ExpressionPackageBean expressionVo, int position) {
        ExpressionInfoActivity.start(activity,expressionVo.id,position,true);
    }

    // 下载按钮的事件
    @Override
    @IgnoreNoDoubleClick(false)
    public void onDownloadClick(ExpressionPackageBean position, int index) {
        try {
            // Routes the click through the click aspect, which then runs downloadClickAroundBody
            JoinPoint joinPoint = Factory.makeJP(downloadClickJoinPoint, this, this, position, Conversions.intObject(index));
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            // The order here (listener, package, boxed index, join point) must match the indices
            // DownloadClickClosure reads, or its casts fail.
            Object[] state = {this, position, Conversions.intObject(index), joinPoint};
            manager.methodAroundProcess(new DownloadClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Lets any throwable from the advice leave unchanged, even though the interface method
            // declares no checked exceptions.
            throw rethrow(throwable);
        }
    }

    /**
     * Built by initJoinPoints and shared by every click; it describes onDownloadClick for the
     * aspect.
     */
    private static JoinPoint.StaticPart downloadClickJoinPoint = null;


    static {
        initJoinPoints();
    }


    private static void initJoinPoints() {

        Factory factory = new Factory("ExpressionSettingActivity.java", ExpressionItemListener.class);
        downloadClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onDownloadClick",
                "com.ixvivex.kl.expression.activity.ExpressionSettingActivity$1", "com.ixvivex.kuliaobase.data.bean.ExpressionPackageBean:int",
                "item:position", "", "void"), 77);
    }

    /**
     * Only the package is forwarded; the activity shows the confirmation dialog and deletes the
     * package if the user confirms.
     */
    static final void downloadClickAroundBody(ExpressionItemListener o, ExpressionPackageBean position, int index, JoinPoint joinPoint) {
        o.activity.dialogShowForRemove(position);
    }

    // Rethrows a checked throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable is thrown as is and the
        // declared return value is never produced.
        throw (T) thrown;
    }
}
