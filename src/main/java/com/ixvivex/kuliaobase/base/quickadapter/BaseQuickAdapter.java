/*
 * A RecyclerView adapter that inflates one layout for every row, wraps it in a BaseAdapterHelper
 * and leaves filling the row to a subclass's convert. Binding stores the row's position as the
 * item view's tag, and the click and long-click handlers read that tag and pass it to the
 * registered listeners. Clicks first go to AspectViewClickManager, which receives a closure that
 * runs the listener dispatch.
 */
package com.ixvivex.kuliaobase.base.quickadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public abstract class BaseQuickAdapter<T, H extends BaseAdapterHelper> extends RecyclerView.Adapter<BaseAdapterHelper>
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Describes onClick(View) to the click aspect. The static initializer sets it once, before any
     * instance exists.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    protected static final String TAG = BaseQuickAdapter.class.getSimpleName();

    static {
        ajc$preClinit();
    }

    protected final int layoutResId;

    protected final Context context;

    /**
     * The caller's list is kept by reference, not copied, and a null list becomes a new empty
     * ArrayList, so data is never null.
     */
    protected final List<T> data;

    protected boolean displayIndeterminateProgress = false;

    private OnItemClickListener mOnItemClickListener = null;

    private OnItemLongClickListener onItemLongClickListener = null;

    // Static join point describing onClick(View) for the click aspect
    private static void ajc$preClinit() {
        Factory factory = new Factory("BaseQuickAdapter.java", BaseQuickAdapter.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kuliaobase.base.quickadapter.BaseQuickAdapter",
                        "android.view.View", "v", "", "void"), 98);
    }

    public BaseQuickAdapter(Context context, int layoutResId, List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        this.context = context;
        this.layoutResId = layoutResId;
    }

    public BaseQuickAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public T getItem(int position) {
        // Positions at or past the end return null rather than throwing. For example, with three
        // items getItem(3) is null, while a negative position still reaches List.get and throws.
        if (position >= data.size())
            return null;
        return data.get(position);
    }

    @Override
    public BaseAdapterHelper onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        // The adapter itself is the listener for every row, so one listener field serves all rows.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        BaseAdapterHelper helper = new BaseAdapterHelper(itemView);
        return helper;
    }

    @Override
    public void onBindViewHolder(BaseAdapterHelper helper, int position) {
        helper.itemView.setTag(position);
        // This unchecked cast holds only when H is BaseAdapterHelper, as in QuickAdapter, because
        // onCreateViewHolder always builds a plain BaseAdapterHelper.
        convert((H) helper, getItem(position));
    }

    protected abstract void convert(H helper, T item);

    static final void onClick_aroundBody0(BaseQuickAdapter adapter, View v, JoinPoint point) {
        // The listener is read at click time, and the position is the tag set by this row's last
        // bind.
        OnItemClickListener listener = adapter.mOnItemClickListener;
        if (listener != null) {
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
            manager.methodAroundClick(new BaseQuickAdapter$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any Throwable, checked or unchecked, is rethrown unchanged instead of being wrapped.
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
        // The cast to E is unchecked after erasure, so the original Throwable propagates as it is.
        throw (E) thrown;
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
