/*
 * Works like BaseQuickAdapter, but builds SwipeAdapterHelper rows and binds each row's
 * SwipeRevealLayout to a ViewBinderHelper under a string id taken from the item view. The ids
 * collect in swipeLayoutIds so that closeAll can ask the binder helper to close each one.
 * saveStates and restoreStates pass a Bundle straight to the same helper. Clicks go through
 * AspectViewClickManager, while long clicks call the listener directly.
 */
package com.ixvivex.kuliaobase.base.quickadapter.swipe;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.quickadapter.BaseAdapterHelper;
import com.ixvivex.kuliaobase.view.swipe.ViewBinderHelper;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public abstract class SwipeBaseQuickAdapter<T, H extends BaseAdapterHelper> extends RecyclerView.Adapter<SwipeAdapterHelper>
        implements View.OnClickListener, View.OnLongClickListener {

    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    protected static final String TAG = SwipeBaseQuickAdapter.class.getSimpleName();

    static {
        ajc$preClinit();
    }

    protected final int layoutResId;

    protected final Context context;

    protected final List<T> data;

    private OnItemClickListener mOnItemClickListener = null;

    private OnItemLongClickListener onItemLongClickListener = null;

    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    /**
     * Holds each id passed to bind once, ordered by latest bind. Entries are only moved, never
     * dropped, so the list only grows.
     */
    protected List<String> swipeLayoutIds = new ArrayList<>();

    // Static join point describing onClick(View) for the click aspect
    private static void ajc$preClinit() {
        Factory factory = new Factory("SwipeBaseQuickAdapter.java", SwipeBaseQuickAdapter.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ixvivex.kuliaobase.base.quickadapter.swipe.SwipeBaseQuickAdapter", "android.view.View", "v", "",
                        "void"), 116);
    }

    public SwipeBaseQuickAdapter(Context context, int layoutResId, List<T> data) {
        // The caller's list is used by reference, and null becomes a new empty list.
        this.data = data == null ? new ArrayList<T>() : data;
        this.context = context;
        this.layoutResId = layoutResId;
        // This is set in the constructor, so it is already in place for the first bind.
        viewBinderHelper.setOpenOnlyOne(true);
    }

    public SwipeBaseQuickAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public T getItem(int position) {
        if (position >= data.size())
            return null;
        return data.get(position);
    }

    @Override
    public SwipeAdapterHelper onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        SwipeAdapterHelper helper = new SwipeAdapterHelper(itemView);
        return helper;
    }

    @Override
    public void onBindViewHolder(SwipeAdapterHelper helper, int position) {
        try {
            // The id comes from the item view, not from the data item at this position.
            String id = helper.itemView.toString();
            // Removing before adding moves a rebound id to the end without duplicating it. For
            // example, with [a, b], rebinding a gives [b] and then [b, a].
            swipeLayoutIds.remove(id);
            swipeLayoutIds.add(id);
            viewBinderHelper.bind(helper.getSwipeRevealLayout(), id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        helper.itemView.setTag(position);
        // The unchecked cast holds for H of SwipeAdapterHelper or BaseAdapterHelper, since every
        // helper made here is a SwipeAdapterHelper.
        convert((H) helper, getItem(position));
    }

    protected abstract void convert(H helper, T item);

    static final void onClick_aroundBody0(SwipeBaseQuickAdapter adapter, View v, JoinPoint point) {
        OnItemClickListener listener = adapter.mOnItemClickListener;
        if (listener != null) {
            // The position is the tag set by this row's last bind, and the listener is read at
            // click time.
            listener.onItemClick(v, (Integer) v.getTag());
        }
    }

    // The click body runs through the view-click aspect
    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, v, point};
            // onClick_aroundBody0 runs only if methodAroundClick proceeds with this closure.
            manager.methodAroundClick(new SwipeBaseQuickAdapter$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any Throwable, checked or unchecked, is rethrown unchanged.
            throw rethrow$(throwable);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onItemLongClick(v, (Integer) v.getTag());
            // Returning true marks the long click as handled. Without a listener, false leaves it
            // unhandled.
            return true;
        }
        return false;
    }

    private static <E extends Throwable> RuntimeException rethrow$(Throwable thrown) throws E {
        throw (E) thrown;
    }

    //================================= swipe ================================================
    public void saveStates(Bundle outState) {
        // This only forwards the Bundle; what gets stored is up to ViewBinderHelper.
        viewBinderHelper.saveStates(outState);
    }

    public void restoreStates(Bundle inState) {
        viewBinderHelper.restoreStates(inState);
    }

    public void closeAll() {
        // Walks every id ever bound, including ids of rows no longer shown, because the list never
        // shrinks.
        for (String id : swipeLayoutIds) {
            viewBinderHelper.closeLayout(id);
        }
    }

    //================================= Listener ================================================
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }
}
