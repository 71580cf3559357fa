/*
 * Handles a tap on any ImageSelectorDynamicAdapter tile through AspectViewClickManager's around
 * advice, with SelectorPhotoClickClosure carrying the click body. When the advice proceeds, the
 * body asks the adapter for the tile's view type at its current position. Add-tile taps go to
 * MyOnAddPicClick and picture taps to MyOnItemClick. The static join point part is built when the
 * class loads.
 */
package com.ixvivex.kl.dynamic.adapter;

import android.view.View;

import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SelectorPhotoClickListener implements View.OnClickListener {
    final ImageSelectorDynamicAdapter.ViewHolder holder;
    private final ImageSelectorDynamicAdapter adapter;

    SelectorPhotoClickListener(ImageSelectorDynamicAdapter adapter, ImageSelectorDynamicAdapter.ViewHolder holder) {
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
            manager.methodAroundClick(new SelectorPhotoClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // Checked exceptions from the advice leave onClick unchanged through the generic
            // rethrow.
            throw rethrow(thrown);
        }
    }

    static final void onClickAroundBody(SelectorPhotoClickListener selectorPhotoClickListener, View view, JoinPoint joinPoint) {
        // Logs the view type only; the branch below reads it again.
        LogUtils.i(selectorPhotoClickListener.adapter.getItemViewType(selectorPhotoClickListener.holder.getAdapterPosition()));
        // The type is decided at tap time, not bind time: with 3 pictures and max 9, position 3
        // gives TYPE_CAMERA, while a position of -1 never equals the list size and falls to
        // MyOnItemClick.
        if (selectorPhotoClickListener.adapter.getItemViewType(selectorPhotoClickListener.holder.getAdapterPosition()) == ImageSelectorDynamicAdapter.TYPE_CAMERA) {
            selectorPhotoClickListener.adapter.myOnItemClickListener.MyOnAddPicClick(selectorPhotoClickListener.holder.photo, selectorPhotoClickListener.holder.getAdapterPosition());
        } else
            selectorPhotoClickListener.adapter.myOnItemClickListener.MyOnItemClick(selectorPhotoClickListener.holder.photo, selectorPhotoClickListener.holder.getAdapterPosition());
    }

    // 不经声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    private static void ajc$preClinit() {
        Factory factory = new Factory("ImageSelectorDynamicAdapter.java", SelectorPhotoClickListener.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.dynamic.adapter.ImageSelectorDynamicAdapter$2", "android.view.View", "v", "", "void"), 171);
    }

    static {
        // Kept after the null initializer of ajc$tjp_0, since static initializers run in source
        // order and an earlier call would be overwritten by that null.
        ajc$preClinit();
    }
}
