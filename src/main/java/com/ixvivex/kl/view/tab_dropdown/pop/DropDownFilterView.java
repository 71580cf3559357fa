/*
 * Shows a filter panel as a 4-column grid in which each section is a title row spanning the full
 * width, followed by its options at one column each. Sections sit back to back, so
 * calcSizeOfPartBefore maps a section index to adapter positions for both the span lookup and the
 * divider drawing. The confirm button hands the adapter's selected filters and this tab's position
 * to the listener through ConfirmClickListener. onMeasure keeps the panel within the space under
 * the tab bar given to setDropDownTabBar.
 */
package com.ixvivex.kl.view.tab_dropdown.pop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.ixvivex.kl.view.tab_dropdown.adapter.FilterAdapter;
import com.ixvivex.kl.view.tab_dropdown.bean.FilterBean;
import com.ixvivex.ixvivex.R;

import java.util.ArrayList;
import java.util.List;

public class DropDownFilterView extends LinearLayout{

    private List<FilterBean> lists = new ArrayList<>();
    private RecyclerView recyclerView;
    private Context mContext;//上下文对象

    private Button mBtnConfirm;

    /**
     * Package-private so ConfirmClickListener can read the listener, the position and the adapter
     * directly.
     */
    OnSelectListener mListener;
    int mPosition;//当前下拉栏位置索引

    private View mDropDownBar;



    FilterAdapter mAdapter;

    public interface OnSelectListener {
        void onSelected(int position,List<FilterBean.Filter> filter);

    }

    public void setDropDownTabBar(View dropDownBar){
        mDropDownBar = dropDownBar;
    }


    public void init(Context context) {
        mContext = context;
        View.inflate(context, R.layout.kl_dropdown_filter_view, this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_drop_down_filter);
        mBtnConfirm = (Button) findViewById(R.id.bt_confirm);
        mBtnConfirm.setOnClickListener(new ConfirmClickListener(this));


    }

    /**
     * Counts the adapter rows taken by the sections before partIndex, one title plus its options
     * for each. With section sizes 3 and 5, part 1 starts after 4 rows.
     */
    private int calcSizeOfPartBefore(int partIndex) {
        int beforeSize = 0;
        for (int i = 0; i < partIndex; i++) {
            beforeSize++; //Title size
            beforeSize += this.lists.get(i).getFilterSize();
        }
        return beforeSize;
    }

    public void setData(List<FilterBean> lists,List<FilterBean.Filter> filters) {
        this.lists = lists;
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        GridLayoutManager.SpanSizeLookup lookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions are shifted to 1-based here. With sizes 3 and 5, section 0 covers 1..4
                // and section 1 covers 5..10, so position 4 (5 once shifted) is the second title
                // and spans all 4 columns; positions past the last section get 1.
                int partCount = DropDownFilterView.this.lists.size();
                for (int i = 0; i < partCount; i++) {
                    int start = calcSizeOfPartBefore(i) + 1;//start 为Title
                    int end = start + DropDownFilterView.this.lists.get(i).getFilterSize();
                    if (position + 1 >= start && position + 1 <= end) {
                        if((position + 1) == start){
                            return manager.getSpanCount();//Title线占满整行
                        }else{
                            return 1;//子选项占1列
                        }
                    }
                }
                return 1;
            }
        };
        manager.setSpanSizeLookup(lookup);
        recyclerView.setLayoutManager(manager);
        // addItemDecoration appends, so every setData call registers one more divider decoration.
        recyclerView.addItemDecoration(new HorizontalDivider(mContext));
        mAdapter = new FilterAdapter(getContext(), this.lists,filters);
        recyclerView.setAdapter(mAdapter);


    }

    /**
     * Draws a full-width line under the last option of each section, dp_5 below that item's bottom
     * edge and as thick as the dp_05 stroke width.
     */
    private class HorizontalDivider extends RecyclerView.ItemDecoration {

        private Paint sPaint;

        public HorizontalDivider(Context context) {
            sContext = context;
            sPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            sPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.dp_05));
            sPaint.setColor(context.getResources().getColor(com.ixvivex.kimui.R.color.divider_color));
            sPaint.setStyle(Paint.Style.FILL);
        }

        private Context sContext;
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            int partCount = lists.size();
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                // A child being removed can report -1 here, which shifts to 0 and matches no
                // section, so no line is drawn for it.
                int childPosition = parent.getChildAdapterPosition(child);
                int oldPosition = childPosition;


                for (int j = 0; j < partCount; j++) {
                    int start = calcSizeOfPartBefore(j) + 1;//start 为Title
                    int end = start + lists.get(j).getFilterSize();//end 为该组最后一项
                    if (oldPosition + 1 >= start && oldPosition + 1 <= end) {
                        // A section with no options ends on its title, so in that case the line
                        // goes under the title row.
                        if((oldPosition + 1) == end){
                            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                            float top = child.getBottom() + sContext.getResources().getDimensionPixelOffset(R.dimen.dp_5);
                            int right = parent.getMeasuredWidth();
                            float bottom = top + sPaint.getStrokeWidth();
                            c.drawRect(0, top, right, bottom, sPaint);
                        }
                        break;
                    }
                }
            }

        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenHeight = ScreenUtils.getScreenHeight();
        int[] location1 = new int[2];
        mDropDownBar.getLocationOnScreen(location1);

        // Space below the tab bar less 100 px. A larger incoming height is replaced by exactly
        // this value and a smaller one passes through unchanged: with h at 1500, an 1800 px spec
        // becomes exactly 1500, while 1200 stays as it came.
        int h = screenHeight - location1[1] - mDropDownBar.getHeight() - 100;


        if(MeasureSpec.getSize(heightMeasureSpec) > h){
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public DropDownFilterView(Context context, int position, OnSelectListener onSelectListener) {
        super(context);
        mPosition = position;
        init(context);
        mListener = onSelectListener;

    }
}
