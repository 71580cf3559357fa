/*
 * Handles a tap on an ImageDynamicAdapter photo by wrapping the click body in PhotoClickClosure
 * and passing it to AspectViewClickManager's around advice. The body runs only when that advice
 * proceeds the closure. It then calls the adapter's MyOnItemClick with the photo view and the
 * holder's current position. The join point's static part is built once when the class loads.
 */
package com.ixvivex.kl.dynamic.adapter;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class PhotoClickListener implements View.OnClickListener {
    final ImageDynamicAdapter.ViewHolder holder;
    private final ImageDynamicAdapter adapter;

    PhotoClickListener(ImageDynamicAdapter adapter, ImageDynamicAdapter.ViewHolder holder) {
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
            manager.methodAroundClick(new PhotoClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // rethrow lets any Throwable, checked ones included, leave onClick unchanged, and the
            // throw keyword satisfies flow analysis.
            throw rethrow(thrown);
        }
    }

    static final void onClickAroundBody(PhotoClickListener photoClickListener, View view, JoinPoint joinPoint) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being removed;
        // it is passed on as is.
        photoClickListener.adapter.myOnItemClickListener.MyOnItemClick(photoClickListener.holder.photo, photoClickListener.holder.getAdapterPosition());
    }

    // 不经声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    private static void ajc$preClinit() {
        Factory factory = new Factory("ImageDynamicAdapter.java", PhotoClickListener.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.dynamic.adapter.ImageDynamicAdapter$1", "android.view.View", "v", "", "void"), 119);
    }

    static {
        // Must stay after the field's null initializer: static initializers run in textual order,
        // so placing this earlier would let that null overwrite the built part.
        ajc$preClinit();
    }
}
