// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base.BaseQuickAdapter):
// a RecyclerView adapter over a List that inflates one layout per row and lets convert() fill it,
// with one optional header and footer view, row and child-view click listeners (positions count
// data rows only) and expand / collapse of IExpandable rows.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.entity.IExpandable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildLongClickListener {
        boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    private static final int HEADER_VIEW = 0x10000111;
    private static final int FOOTER_VIEW = 0x10000333;

    public Context mContext;
    protected List<T> mData;
    private final int layoutResId;
    private LinearLayout header;
    private LinearLayout footer;
    private OnItemClickListener itemClick;
    private OnItemChildClickListener childClick;
    private OnItemChildLongClickListener childLongClick;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<>() : data;
        this.layoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void addData(T data) {
        mData.add(data);
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public int getHeaderLayoutCount() {
        return header == null ? 0 : 1;
    }

    public int addHeaderView(View view) {
        header = addTo(header, view);
        return 0;
    }

    public int addFooterView(View view) {
        footer = addTo(footer, view);
        return 0;
    }

    private LinearLayout addTo(LinearLayout box, View view) {
        if (box == null) {
            box = new LinearLayout(view.getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        box.addView(view);
        notifyDataSetChanged();
        return box;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClick = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        childClick = listener;
    }

    public void setOnItemChildLongClickListener(OnItemChildLongClickListener listener) {
        childLongClick = listener;
    }

    void childClick(View v, BaseViewHolder holder) {
        if (childClick != null) {
            childClick.onItemChildClick(this, v, holder.getAdapterPosition() - getHeaderLayoutCount());
        }
    }

    boolean childLongClick(View v, BaseViewHolder holder) {
        return childLongClick != null
                && childLongClick.onItemChildLongClick(this, v, holder.getAdapterPosition() - getHeaderLayoutCount());
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size() + (footer == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        int p = position - getHeaderLayoutCount();
        if (p < 0) {
            return HEADER_VIEW;
        }
        return p < mData.size() ? getDefItemViewType(p) : FOOTER_VIEW;
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == HEADER_VIEW || viewType == FOOTER_VIEW) {
            LinearLayout box = viewType == HEADER_VIEW ? header : footer;
            if (box.getParent() != null) {
                ((ViewGroup) box.getParent()).removeView(box);
            }
            return (K) new BaseViewHolder(box);
        }
        K holder = (K) new BaseViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false));
        holder.adapter = this;
        holder.itemView.setOnClickListener(v -> {
            if (itemClick != null) {
                itemClick.onItemClick(this, v, holder.getAdapterPosition() - getHeaderLayoutCount());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int p = position - getHeaderLayoutCount();
        if (p >= 0 && p < mData.size()) {
            convert(holder, mData.get(p));
        }
    }

    /** Shows the row's child rows below it; position counts the header. Returns how many. */
    @SuppressWarnings("unchecked")
    public int expand(int position, boolean animate) {
        int p = position - getHeaderLayoutCount();
        if (p < 0 || p >= mData.size() || !(mData.get(p) instanceof IExpandable)) {
            return 0;
        }
        IExpandable<T> item = (IExpandable<T>) mData.get(p);
        int n = 0;
        if (!item.isExpanded()) {
            item.setExpanded(true);
            if (item.getSubItems() != null) {
                mData.addAll(p + 1, item.getSubItems());
                n = item.getSubItems().size();
            }
            notifyDataSetChanged();
        }
        return n;
    }

    /** Hides the row's child rows again; position counts the header. Returns how many. */
    @SuppressWarnings("unchecked")
    public int collapse(int position, boolean animate) {
        int p = position - getHeaderLayoutCount();
        if (p < 0 || p >= mData.size() || !(mData.get(p) instanceof IExpandable)) {
            return 0;
        }
        IExpandable<T> item = (IExpandable<T>) mData.get(p);
        int n = 0;
        if (item.isExpanded()) {
            item.setExpanded(false);
            List<T> subs = item.getSubItems();
            while (subs != null && p + 1 < mData.size() && subs.contains(mData.get(p + 1))) {
                mData.remove(p + 1);
                n++;
            }
            notifyDataSetChanged();
        }
        return n;
    }
}
