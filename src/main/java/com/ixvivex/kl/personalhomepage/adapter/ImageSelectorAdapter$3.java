/*
 * Handles taps on a row's delete icon. onClick packs itself, the view and a join point into a
 * closure for the shared click advice. The closure's run reaches handleDelete, which reports the
 * delete icon and the holder's current adapter position to the adapter's item listener.
 */
package com.ixvivex.kl.personalhomepage.adapter;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ImageSelectorAdapter$3
        implements View.OnClickListener {
    /**
     * Set once by the static initializer before any click, then shared by every join point this
     * listener creates.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    final ImageSelectorAdapter.ViewHolder holder;

    final ImageSelectorAdapter outer;

    static {
        ajc$preClinit();
    }

    ImageSelectorAdapter$3(ImageSelectorAdapter adapter, ImageSelectorAdapter.ViewHolder viewHolder) {
        this.outer = adapter;
        this.holder = viewHolder;
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ImageSelectorAdapter.java", ImageSelectorAdapter$3.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.adapter.ImageSelectorAdapter$3", "android.view.View", "v", "", "void"), 152);
    }

    static final void handleDelete(ImageSelectorAdapter$3 listener, View view, JoinPoint joinPoint) {
        // Unlike the photo listener, this does no view-type check. The delete icon is set GONE on
        // the add tile, so taps reach here only from photo rows.
        listener.outer.myOnItemClickListener.MyOnItemDelteClick(listener.holder.delete, listener.holder.getAdapterPosition());
    }

    public void onClick(View view) {
        try {
            AspectViewClickManager.aspectOf().methodAroundClick(new ImageSelectorAdapter$3$AjcClosure1(new Object[]{this, view, Factory.makeJP(ajc$tjp_0, this, this, view)}).linkClosureAndJoinPoint(69648));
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
