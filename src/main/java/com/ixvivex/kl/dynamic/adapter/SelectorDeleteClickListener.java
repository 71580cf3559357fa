/*
 * Handles a tap on a picture's delete icon in ImageSelectorDynamicAdapter by wrapping the click
 * body in SelectorDeleteClickClosure and handing it to AspectViewClickManager's around advice.
 * Only if the advice proceeds does the body run. It calls MyOnItemDelteClick with the delete view
 * and the holder's current position. The static join point part describing the intercepted onClick
 * is prepared when the class loads.
 */
package com.ixvivex.kl.dynamic.adapter;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SelectorDeleteClickListener implements View.OnClickListener {
    final ImageSelectorDynamicAdapter.ViewHolder holder;
    private final ImageSelectorDynamicAdapter adapter;

    SelectorDeleteClickListener(ImageSelectorDynamicAdapter adapter, ImageSelectorDynamicAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * 点击经由 AspectViewClickManager 的环绕通知执行
     */
    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, view, joinPoint};
            manager.methodAroundClick(new SelectorDeleteClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // The generic rethrow passes checked exceptions out unchanged without a throws clause.
            throw rethrow(thrown);
        }
    }

    static final void onClickAroundBody(SelectorDeleteClickListener selectorDeleteClickListener, View view, JoinPoint joinPoint) {
        // The delete view, not the photo, is reported; the position may be -1 if the item is
        // leaving the adapter.
        selectorDeleteClickListener.adapter.myOnItemClickListener.MyOnItemDelteClick(selectorDeleteClickListener.holder.delete, selectorDeleteClickListener.holder.getAdapterPosition());
    }

    // 不经声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    private static void ajc$preClinit() {
        Factory factory = new Factory("ImageSelectorDynamicAdapter.java", SelectorDeleteClickListener.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.dynamic.adapter.ImageSelectorDynamicAdapter$3", "android.view.View", "v", "", "void"), 182);
    }

    static {
        // Runs after the null initializer of ajc$tjp_0 because static initializers run in source
        // order; moving it above that field would leave the part null.
        ajc$preClinit();
    }
}
