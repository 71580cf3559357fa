/*
 * Horizontal tab strip built from XML attributes. init inflates one equal-width item per text
 * entry, tags each with its index and gives it a KLTabBarClickListener. On click, that listener
 * calls setSelectedPosition and then notifies mListener. An item shows as selected by setting its
 * title's selected state, so the ColorStateList can recolor it, and by showing its selector bar.
 * onMeasure fixes the bar's height regardless of what the parent offers.
 */
package com.ixvivex.kl.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivex.ixvivex.R;

/**
 * 仿 Tab BAR 的导航栏
 * 可以针对目前某个 item 进行选择
 */

public class KLTabBar extends LinearLayout {
    private Context mContext;

    /**
     * Package-private so KLTabBarClickListener can call it. It may be null, in which case clicks
     * only change the selection.
     */
    OnItemClickedListener mListener;

    /**
     * Skips init, so no items are built; only mContext is set, because onMeasure reads it.
     */
    public KLTabBar(Context context) {
        super(context);
        mContext = context;
    }

    public KLTabBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public KLTabBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        mContext = context;
        // 设置布局为横向布局
        setOrientation(HORIZONTAL);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.KLTabBar);

        CharSequence[] text = array.getTextArray(3);
        boolean divider = array.getBoolean(2, false);
        // The initial selection defaults to the first item; an index outside the item range leaves
        // no item selected.
        int selectedIndex = array.getInteger(1, 0);
        ColorStateList selectTextColor = array.getColorStateList(0);
        // 颜色 默认为 blue_14
        int selectorColor = array.getColor(4, getResources().getColor(com.ixvivex.kimui.R.color.blue_14));
        array.recycle();

        for (int i = 0; i < text.length; i++) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.kl_tab_bar_item, null);
            TextView title = (TextView) itemView.findViewById(R.id.tv_item);
            ImageView selectImageView = (ImageView) itemView.findViewById(R.id.iv_selector);
            View horizontalDiderView = itemView.findViewById(R.id.iv_horizontal_divider);
            title.setText(text[i]);
            title.setTextColor(selectTextColor);
            selectImageView.setBackgroundColor(selectorColor);
            // Dividers appear only between items. For example, with three texts and dividers on,
            // items 0 and 1 show one and item 2 does not.
            if (divider && i != text.length - 1) {
                horizontalDiderView.setVisibility(VISIBLE);
            } else {
                horizontalDiderView.setVisibility(GONE);
            }
            if (i == selectedIndex) {
                title.setSelected(true);
                selectImageView.setVisibility(VISIBLE);
            } else {
                title.setSelected(false);
                selectImageView.setVisibility(GONE);
            }

            // KLTabBarClickListener parses this index tag back to learn which item was clicked.
            itemView.setTag(i);
            // A width of zero with weight 1 splits the bar's width equally among all items.
            LinearLayout.LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            addView(itemView, layoutParams);

            itemView.setOnClickListener(new KLTabBarClickListener(this));
        }
    }

    /**
     * 设置选择的位置
     *
     * @param position 目前选中的位置
     */
    public void setSelectedPosition(int position) {
        // Visits every child, so only the matching item ends up selected and all others are
        // cleared. An out-of-range position clears them all.
        for (int i = 0; i < this.getChildCount(); i++) {
            View itemView = this.getChildAt(i);
            TextView title = (TextView) itemView.findViewById(R.id.tv_item);
            ImageView selector = (ImageView) itemView.findViewById(R.id.iv_selector);

            if (position == i) {
                title.setSelected(true);
                selector.setVisibility(VISIBLE);
            } else {
                title.setSelected(false);
                selector.setVisibility(GONE);
            }
        }
    }

    public interface OnItemClickedListener {
        void onClicked(int index);
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces an exact height from the dp_41 dimension, ignoring the height spec passed in;
        // width is measured normally.
        int heightMeasure = MeasureSpec.makeMeasureSpec(mContext.getResources().getDimensionPixelSize(R.dimen.dp_41), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasure);
    }
}
