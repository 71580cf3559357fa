/*
 * Handles clicks on a group header row of ContactFriendItemAdapter by switching that group between
 * expanded and collapsed. onClick does not switch it directly. It builds a join point, packs
 * itself, the view and that point into a ContactFriendItemAdapter$1$AjcClosure1, and passes the
 * closure to AspectViewClickManager.methodAroundClick. The switch in onClick_aroundBody0 happens
 * only when that closure is run, and the static join point part it relies on is built once at
 * class load.
 */
package com.ixvivex.kl.contactlist.adapter;

import android.view.View;

import com.ixvivex.kl.contactlist.model.contact.GroupModel;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ContactFriendItemAdapter$1 implements View.OnClickListener {

    /**
     * Describes the onClick signature. It is shared by every instance and filled by the static
     * initializer before any click can happen.
     */
    private static JoinPoint.StaticPart joinPoint;

    private static void ajc$preClinit() {
        Factory factory = new Factory("ContactFriendItemAdapter.java", ContactFriendItemAdapter$1.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.adapter.ContactFriendItemAdapter$1", "android.view.View", "v", "", "void"), 62);
    }

    static {
        ajc$preClinit();
    }

    /**
     * The adapter, holder and entity are captured at bind time. item must be a GroupModel, because
     * the click body casts it.
     */
    final ContactFriendItemAdapter outer;
    final com.chad.library.adapter.base.BaseViewHolder helper;
    final com.chad.library.adapter.base.entity.MultiItemEntity item;

    ContactFriendItemAdapter$1(ContactFriendItemAdapter adapter, com.chad.library.adapter.base.BaseViewHolder helper, com.chad.library.adapter.base.entity.MultiItemEntity item)
    {
        super();
        outer = adapter;
        this.helper = helper;
        this.item = item;

    }

    static final void onClick_aroundBody0(ContactFriendItemAdapter$1 listener, View view, org.aspectj.lang.JoinPoint joinpoint)
    {
        // The position is read at click time rather than bind time, so it follows the row if items
        // above it were inserted or removed.
        int pos = listener.helper.getAdapterPosition();
        // Collapse or expand is chosen from the state before the switch. The flag is flipped only
        // afterwards, so an expanded group is collapsed and then marked collapsed.
        if(((GroupModel)listener.item).isExpand())
            listener.outer.collapse(pos, false);
        else
            listener.outer.expand(pos, false);
        GroupModel groupModel = (GroupModel)listener.item;
        groupModel.setExpand(!groupModel.isExpand());
        // The icon follows the new state: spread after expanding, recovery after collapsing, the
        // same choice convert makes when binding.
        if(((GroupModel)listener.item).isExpand())
            listener.helper.setImageDrawable(R.id.groupIcon, listener.outer.mContext.getResources().getDrawable(R.drawable.spread));
        else
            listener.helper.setImageDrawable(R.id.groupIcon, listener.outer.mContext.getResources().getDrawable(R.drawable.recovery));
    }

    // The click runs through the AspectViewClickManager around-advice
    @Override
    public void onClick(View view)  {
        try
        {
            // The join point records this listener as both this and target, with the clicked view
            // as its only argument.
            JoinPoint point = Factory.makeJP(joinPoint, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = new Object[3];
            args[0] = this;
            args[1] = view;
            args[2] = point;
            manager.methodAroundClick((new ContactFriendItemAdapter$1$AjcClosure1(args)).linkClosureAndJoinPoint(69648));
        }
        catch (Throwable t){
            throw rethrow(t);}
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
