/*
 * Handles taps on a row's photo. onClick packs itself, the view and a join point into a closure
 * and hands it to the shared click advice. The closure's run reaches handleClick, which reports
 * either an add-picture click or a photo click to the adapter's item listener, depending on the
 * row's view type.
 */
package com.ixvivex.kl.personalhomepage.adapter;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ImageSelectorAdapter$2
        implements View.OnClickListener {
    /**
     * Static description of onClick's execution. It is built once by the static initializer and
     * reused for the join point of every click.
     */
    private static JoinPoint.StaticPart ajc$tjp_1 = null;
    final ImageSelectorAdapter.ViewHolder holder;

    final ImageSelectorAdapter outer;

    static {
        ajc$preClinit();
    }

    ImageSelectorAdapter$2(ImageSelectorAdapter adapter, ImageSelectorAdapter.ViewHolder viewHolder) {
        this.outer = adapter;
        this.holder = viewHolder;
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ImageSelectorAdapter.java", ImageSelectorAdapter$2.class);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.adapter.ImageSelectorAdapter$2", "android.view.View", "v", "", "void"), 142);
    }

    static final void handleClick(ImageSelectorAdapter$2 listener, View view, JoinPoint joinPoint) {
        // Reads the holder's current adapter position at tap time, not the position at bind time.
        // Type 1 is the trailing add tile.
        if (listener.outer.getItemViewType(listener.holder.getAdapterPosition()) == 1) {
            listener.outer.myOnItemClickListener.MyOnAddPicClick(listener.holder.photo, listener.holder.getAdapterPosition());
            return;
        }
        listener.outer.myOnItemClickListener.MyOnItemClick(listener.holder.photo, listener.holder.getAdapterPosition());
    }

    public void onClick(View view) {
        try {
            // The closure state array must keep this order, because the closure's run reads it by
            // index.
            AspectViewClickManager.aspectOf().methodAroundClick(new ImageSelectorAdapter$2$AjcClosure1(new Object[]{this, view, Factory.makeJP(ajc$tjp_1, this, this, view)}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows the advice's throwable unchanged, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
