/*
 * Generic RecyclerView adapter that binds one item layout per element of its own data list. When
 * the list is empty it reports a single row of type TYPE_EMPTY_VIEW and inflates a shared empty
 * layout, into which an optional custom empty view is placed. Each mutator changes the list and
 * then notifies the RecyclerView.
 */
package com.ixvivex.kuliaobase.base.aac.helper;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvivex.kuliaobase.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseAdapter<D> extends RecyclerView.Adapter<BaseViewHolder> {

    private List<D> mData = new ArrayList<>();


    private int layoutId;


    @LayoutRes
    private int emptyLayoutId;

    private RecyclerView mRecyclerView;


    public BaseAdapter(int layoutId, List<D> data) {
        this.layoutId = layoutId;
        this.mData.clear();
        // The data is copied into the adapter's own list, so later changes to the caller's list
        // are not seen.
        this.mData.addAll(data);
    }

    public BaseAdapter(int layoutId) {
        this(layoutId, new ArrayList<D>());
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Only the empty row uses this type; every other row inflates layoutId.
        if (viewType == TYPE_EMPTY_VIEW) {
            return new BaseViewHolder(
                    LayoutInflater.from(context).inflate(
                            R.layout.base_adapter_empty_view,
                            parent,
                            false));
        }
        return new BaseViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        layoutId, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_EMPTY_VIEW) {
            convertEmpty(holder);
        } else {
            // Safe only for non-empty data, which is the only case in which a non-empty type is
            // reported.
            D data = mData.get(position);
            convert(holder, data);
        }
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    protected abstract void convert(BaseViewHolder holder, D data);

    protected void convertEmpty(BaseViewHolder holder) {
        // Stretches the empty row to the list's measured height so the empty view fills the
        // visible area; without attachRecyclerView the row keeps its own height.
        if (mRecyclerView != null)
            holder.itemView.setMinimumHeight(mRecyclerView.getMeasuredHeight());
        // With no custom empty layout set (0), only the shared empty view is shown.
        if (emptyLayoutId <= 0) {
            return;
        }

        FrameLayout frameLayout = (FrameLayout) holder.getView(R.id.empty_layout);
        View view = View.inflate(holder.itemView.getContext(), emptyLayoutId, null);
        frameLayout.removeAllViews();
        frameLayout.addView(view);
        // addView without params gives the child default FrameLayout params, which is why this
        // cast holds.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
    }

    protected final static int TYPE_EMPTY_VIEW = -2;

    @Override
    public int getItemCount() {
        // Empty data still yields one row, the empty view; for example, 0 items gives a count of 1
        // and 3 items gives 3.
        return mData.isEmpty() ? 1 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mData.isEmpty()) {
            return TYPE_EMPTY_VIEW;
        }
        return super.getItemViewType(position);
    }

    public void setEmptyLayoutId(@LayoutRes int emptyLayoutId) {
        this.emptyLayoutId = emptyLayoutId;
        // A full refresh is needed because the empty row may already be bound.
        notifyDataSetChanged();
    }

    public List<D> getData() {
        // Returns the live internal list; changing it directly triggers no notify.
        return mData;
    }


    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void add(D data) {
        mData.add(data);
        notifyDataSetChanged();
    }

    public void add(List<D> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void update(int position) {
        notifyItemChanged(position);
    }

    public void update(@IntRange(from = 0) int position, D data) {
        // Replaces the element in place; no notify call is made here, so a redraw needs
        // update(int) or another notify. An out-of-range position is caught and printed rather
        // than thrown.
        try {
            if (getData().isEmpty()) {
                return;
            }
            getData().set(position, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(@IntRange(from = 0) int pos) {
        if (mData.isEmpty()) {
            return;
        }
        // Positions past the end are ignored; for example, with 3 items, pos 3 returns.
        if (mData.size() <= pos) {
            return;
        }
        D d = mData.get(pos);
        remove(d, pos);
    }

    public void remove(D data) {
        remove(data, -1);
    }

    public void remove(D data, int pos) {
        if (data == null) {
            return;
        }
        if (!mData.contains(data)) {
            return;
        }
        // Removes every entry that is this same instance, not merely an equal one.
        Iterator<D> iterator = mData.iterator();
        while (iterator.hasNext()) {
            D next = iterator.next();
            if (next == data) {
                iterator.remove();
            }
        }
        // A known position gets an item-removed animation; -1, as passed by remove(D), forces a
        // full refresh.
        if (pos >= 0) {
            notifyItemRemoved(pos);
        } else {
            notifyDataSetChanged();
        }
    }

    public void setData(@NonNull List<D> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }
}
