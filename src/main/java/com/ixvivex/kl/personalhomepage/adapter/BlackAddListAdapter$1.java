/*
 * Handles a click on a group header row in the blocking candidate list by toggling its expanded
 * state, icon and child rows. Clicks do not run the body directly: onClick builds an AspectJ join
 * point, puts the listener, view and join point into a closure, and gives that to
 * AspectViewClickManager. That manager decides whether onClick_aroundBody0 runs, through the
 * closure's run method.
 */
package com.ixvivex.kl.personalhomepage.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.kl.contactlist.model.contact.GroupModel;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class BlackAddListAdapter$1 implements View.OnClickListener {
    final BlackAddListAdapter adapter;
    final BaseViewHolder helper;
    final GroupModel groupModel;
    /**
     * Describes the onClick method execution; it is built once in the static initializer so each
     * click only has to create a join point from it.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("BlackAddListAdapter.java", BlackAddListAdapter$1.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.adapter.BlackAddListAdapter$1", "android.view.View", "v", "", "void"), 64);
    }

    BlackAddListAdapter$1(BlackAddListAdapter adapter, BaseViewHolder helper, GroupModel groupModel) {
        this.adapter = adapter;
        this.helper = helper;
        this.groupModel = groupModel;
    }

    /**
     * Holds the real click logic and is reached only through the closure. It reads the holder's
     * current adapter position at click time rather than capturing it, so moved rows still expand
     * or collapse the right group.
     */
    static final void onClick_aroundBody0(BlackAddListAdapter$1 listener, View v, JoinPoint joinPoint) {
        int position = listener.helper.getAdapterPosition();
        // An expanded group is collapsed and shows the recovery icon. Otherwise, the separate
        // isExpand flag picks the icon and flips; in both of those cases expand is still called at
        // the end.
        if (listener.groupModel.isExpanded()) {
            listener.helper.setImageResource(R.id.groupIcon, R.drawable.recovery);
            listener.groupModel.setExpand(false);
            listener.adapter.collapse(position, false);
        } else {
            if (listener.groupModel.isExpand()) {
                listener.helper.setImageResource(R.id.groupIcon, R.drawable.recovery);
                listener.groupModel.setExpand(false);
            } else {
                listener.helper.setImageResource(R.id.groupIcon, R.drawable.spread);
                listener.groupModel.setExpand(true);
            }

            listener.adapter.expand(position, false);
        }

    }

    @Override
    public void onClick(View v) {
        try {
            // The listener is passed as both this and target, and the view is the only argument,
            // matching the signature made in ajc$preClinit.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = new Object[]{this, v, joinPoint};
            // The state array order here has to match the casts in the closure's run method.
            manager.methodAroundClick((new BlackAddListAdapter$1$AjcClosure1(state)).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // Anything thrown by the advice or the body is passed on unchanged, even checked
            // throwables, because rethrow hides them from the compiler's checks.
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
