/*
 * Adapter for lists that mix row layouts, where each element supplies its own view type and
 * layout. getItemViewType returns the element's type. onCreateViewHolder then finds the first
 * element with that type and inflates its layout. An empty list falls back to BaseAdapter's empty
 * row.
 */
package com.ixvivex.kuliaobase.base.aac.helper;

import android.support.annotation.IntRange;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class MutableBaseAdapter<D extends MutableBaseAdapter.DataType> extends BaseAdapter<D> {

    /**
     * Elements with the same itemDataType should share one layout, since the layout is taken from
     * the first such element.
     */
    public interface DataType {
        /**
         * 返回对应的数据类型
         * 最大支持到 255
         *
         * @return 数据类型
         */
        @IntRange(from = 0, to = 0xff)
        int itemDataType();

        @LayoutRes
        int itemLayoutId();
    }

    public MutableBaseAdapter() {
        // -1 is passed because the single layout id is never inflated; onCreateViewHolder below
        // replaces that path.
        super(-1);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (getData().isEmpty()) {
            // An empty list reports TYPE_EMPTY_VIEW, which is outside 0 to 255, so the base class
            // inflates the empty row.
            return super.onCreateViewHolder(parent, viewType);
        }
        for (D d : getData()) {
            if (d.itemDataType() == viewType) {
                return new BaseViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(
                                d.itemLayoutId(),
                                parent,
                                false)
                );
            }
        }
        // Reached only if no current element has the requested type.
        throw new IllegalArgumentException("没有对应的类型布局要加载");
    }

    @Override
    public int getItemViewType(int position) {
        if (getData().isEmpty()) {
            return super.getItemViewType(position);
        }
        return getData().get(position).itemDataType();
    }
}
