/*
 * Flattens a list of FilterBean sections into one RecyclerView sequence in which each section is a
 * title row followed by one row per filter. Position arithmetic turns a flat position into a
 * section and a filter index: calcSizeOfPartBefore counts the rows of earlier sections, and
 * calcPartOfPosition and getItemViewType scan the sections for the range holding a position.
 * Binding marks a filter as chosen when it equals the entry stored for its section in
 * mSelectedFilters. Clicking a filter replaces that entry and rebinds every row, so each section
 * shows at most one chosen filter.
 */
package com.ixvivex.kl.view.tab_dropdown.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivex.kl.view.tab_dropdown.bean.FilterBean;
import com.ixvivex.ixvivex.R;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    /**
     * One selected filter per section, indexed by section. Bind and click read and write it by
     * section index; missing sections are padded with null on click.
     */
    List<FilterBean.Filter> mSelectedFilters = new ArrayList<>();

    private List<FilterBean> list = new ArrayList<>();

    private final static int TYPE_TITLE = 0; //这是title类型的标识符
    private final static int TYPE_ITEM  = 1; //这是Item类型的标识符


    public FilterAdapter(Context context, List<FilterBean> data, List<FilterBean.Filter> initSelectedFilters) {
        this.mContext = context;
        // The caller's section list is held by reference, so changes to it show on the next
        // rebind; the initial selections are copied instead.
        this.list = data;
        if(null != initSelectedFilters) {
            mSelectedFilters.clear();
            mSelectedFilters.addAll(initSelectedFilters);
        }
    }

    /**
     * Returns the live list, not a copy; sections never clicked are absent or hold null.
     */
    public List<FilterBean.Filter> getSelectedFilters() {
        return mSelectedFilters;
    }

    /**
     * Counts the rows taken by sections 0 to part-1, one title plus each filter: with sections of
     * 3 and 2 filters, calcSizeOfPartBefore(2) is (1+3)+(1+2) = 7.
     */
    private int calcSizeOfPartBefore(int part) {
        int size = 0;
        for (int i = 0; i < part; i++) {
            /**part代表有title的1，和里面item的总数size**/
            size += 1 + list.get(i).getFilterSize();
        }
        return size;
    }

    /**
     * Each pass recomputes the prefix size from scratch, so the cost grows with the square of the
     * section count; a position past the last row falls back to section 0.
     */
    private int calcPartOfPosition(int position) {
        int plistize = list.size();
        for (int part = 0; part < plistize; part++) {
            int start = calcSizeOfPartBefore(part) + 1;/**这里的+1是title,start等于part前面part的各个1+size合总**/
            int end = start + list.get(part).getFilterSize();
            // With sections of 3 and 2 filters, section 1 has start 5 and end 7; position 5 gives
            // 6, which is in range, so it belongs to section 1.
            if (position + 1 >= start && position + 1 <= end) {/**position+1是由于屏幕的item的index是从1开始**/
                return part;
            }
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        int plistize = list.size();
        for(int part = 0 ; part < plistize ; part ++){
            int start = calcSizeOfPartBefore(part) + 1;
            int end = start + list.get(part).getFilterSize();
            if(position+1 >= start && position+1 <= end){
                if(position+1 == start)
                    return TYPE_TITLE;
                else
                    return TYPE_ITEM;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The cases are the literal values of TYPE_TITLE and TYPE_ITEM, so those constants must
        // keep these values; any other type leaves the holder null.
        switch (viewType){
            case 0:
                holder = new TitleViewHolder(mContext,parent);
                break;
            case 1:
                holder = new ItemViewHolder(mContext,parent);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        switch (itemType){
            case TYPE_TITLE:
                int part = calcPartOfPosition(position);
                ((TitleViewHolder)holder).bind(list.get(part).getTitle());
                break;
            case TYPE_ITEM:
                ItemViewHolder iholder = (ItemViewHolder)holder;
                int partIndex = calcPartOfPosition(position);
                // The offset is counted from the section's title row, hence the -1 on the next
                // line: position 6 in section 1 gives 6-4 = 2, which is filter index 1.
                int childindex = position - calcSizeOfPartBefore(partIndex);
                FilterBean.Filter data = list.get(partIndex).getFilters().get(childindex - 1);
                // A missing or null entry at partIndex marks nothing.
                iholder.bind(partIndex, data, mSelectedFilters != null && partIndex < mSelectedFilters.size() && data.equals(mSelectedFilters.get(partIndex)));
                break;
        }
    }

    @Override
    public int getItemCount() {
        int listSize = list.size();
        int size = 0;
        for(int i = 0 ; i < listSize ; i ++){
            size+= 1 + list.get(i).getFilterSize();
        }
        return size;
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder{
        public TitleViewHolder(Context context,ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.kl_dropdown_item_filter_title,parent,false));
        }
        public void bind(String title){
            ((TextView)itemView.findViewById(com.ixvivex.kimui.R.id.tv_title)).setText(title);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private Button btnItem;
        public ItemViewHolder(Context context,ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.kl_dropdown_item_filter_griditem,parent,false));
            // Replaces the layout's left and right padding with dp_6 while keeping its top and
            // bottom padding.
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.dp_6);

            itemView.setPadding(padding, itemView.getPaddingTop(), padding, itemView.getPaddingBottom());
            btnItem = itemView.findViewById(R.id.btn_item);
        }
        public void bind(final int partIndex, final FilterBean.Filter data ,boolean isSelected){
            btnItem.setText(data.getName());
            btnItem.setTag(data.getName());

            btnItem.setSelected(isSelected);
            btnItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pads with null so that set() at partIndex is in range: with an empty list, a
                    // click in section 2 gives [null, null, data].
                    while (mSelectedFilters.size() <= partIndex) {
                        mSelectedFilters.add(null);
                    }
                    mSelectedFilters.set(partIndex, data);
                    // A full rebind clears the mark from the section's previous choice, which may
                    // sit on any row.
                    notifyDataSetChanged();
                }
            });

        }
    }

}
