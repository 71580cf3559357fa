/*
 * Builds a three-column cascading picker: the left column lists top-level items, the middle lists
 * the chosen item's children, and the right lists the chosen middle item's children. A left click
 * on an item with state "-1" hides the other columns and reports that item at once. Any other left
 * click fills the middle and right columns with their first rows preselected. A middle click only
 * refills the right column, and a right click reports the item with all three indices through
 * OnSelectListener. setData restores a selection from a list, and setDropDownTabBar must be called
 * before measuring because onMeasure reads the bar's screen position.
 */
package com.ixvivex.kl.view.tab_dropdown.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.blankj.utilcode.util.ScreenUtils;
import com.ixvivex.kl.view.NoScrollListView;
import com.ixvivex.kl.view.tab_dropdown.adapter.LevelThreeAdapter;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelThreeBean;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelTwoBean;
import com.ixvivex.ixvivex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:
 * <p>
 * 3级pop目录
 */
public class DropDownThreeView extends LinearLayout {
    private OnSelectListener mOnSelectListener;
    /**
     * Tab index, passed back as the first argument of every onSelected call.
     */
    private int mPosition;
    private NoScrollListView leftListView;
    private NoScrollListView middleListView;
    private NoScrollListView rightListView;
    private Button mButton;
    /**
     * Top-level items for the left column; this same list was given to the left adapter, and it is
     * cleared and refilled in place rather than replaced.
     */
    private List<LevelThreeBean> mData = new ArrayList<>();
    /**
     * Holds the middle column's current items, so a middle click can look up which children go
     * into the right column.
     */
    private List<LevelThreeBean> mDataMiddle = new ArrayList<>();
    private LevelThreeAdapter leftListViewAdapter;
    private LevelThreeAdapter middleListViewAdapter;
    private LevelThreeAdapter rightListViewAdapter;
    /**
     * Indices of the current left, middle and right choices, reported together with each
     * right-column pick; setData does not change them.
     */
    private int frist, second, three;
    // 是否包含全部一栏
    private boolean isContainAll;
    // slide view scroll
    private ScrollView mScrollLeft, mScrollMiddle, mScrollRight;
    // 替换阴影的bar
    private View mDropDownBar;

    public DropDownThreeView(Context context, int position, List<LevelTwoBean> data,
                             OnSelectListener onSelectListener, OnShadowAreaListener listener) {
        super(context);
        mPosition = position;
        mOnSelectListener = onSelectListener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.kl_dropdown_level_3_view, this, true);
        // 一级菜单
        leftListView = (NoScrollListView) findViewById(R.id.listView);
        middleListView = (NoScrollListView) findViewById(R.id.listView2);
        rightListView = (NoScrollListView) findViewById(R.id.listView3);
        mScrollLeft = (ScrollView) findViewById(R.id.scroll_left);
        mScrollMiddle = (ScrollView) findViewById(R.id.scroll_middle);
        mScrollRight = (ScrollView) findViewById(R.id.scroll_right);
        mButton = (Button) findViewById(R.id.rl_menu_shadow_three);

        leftListViewAdapter = new LevelThreeAdapter(context, mData);
        leftListView.setAdapter(leftListViewAdapter);

        // The middle and right columns start empty and are filled by clicks or by setData.
        middleListViewAdapter = new LevelThreeAdapter(context, null);
        middleListView.setAdapter(middleListViewAdapter);

        rightListViewAdapter = new LevelThreeAdapter(context, null);
        rightListView.setAdapter(rightListViewAdapter);

        // 一级目录
        leftListView.setOnItemClickListener((parent, view, position1, id) -> {
            // State "-1" marks a top-level item with no drill-down: the middle and right columns
            // are cleared and hidden, and the item is reported with indices 0, 0, 0.
            if ("-1".equals(mData.get(position1).getState())) {
                middleListViewAdapter.updateData(null);
                middleListView.setVisibility(GONE);
                rightListViewAdapter.updateData(null);
                rightListView.setVisibility(GONE);
                mOnSelectListener.onSelected(mPosition, mData.get(position1), 0, 0, 0);
                leftListViewAdapter.updateSelectedPosition(position1);
            } else {
                frist = position1;
                second = 0;
                middleListView.setVisibility(VISIBLE);
                rightListView.setVisibility(VISIBLE);
                leftListViewAdapter.updateSelectedPosition(position1);
                middleListViewAdapter.updateSelectedPosition(0);
                // The chosen item must have at least one child, because get(0) below takes the
                // first child's children for the right column.
                middleListViewAdapter.updateData(mData.get(position1).getChildren());
                mDataMiddle.clear();
                mDataMiddle.addAll(mData.get(position1).getChildren());
                rightListViewAdapter.updateSelectedPosition(0);
                rightListViewAdapter.updateData(mData.get(position1).getChildren().get(0).getChildren());
            }
        });
        // 二级目录
        middleListView.setOnItemClickListener((parent, view, position2, id) -> {
            // A middle pick only refreshes the right column and resets its highlight to row 0;
            // nothing is reported until a right item is clicked.
            middleListViewAdapter.updateSelectedPosition(position2);
            rightListViewAdapter.updateData(mDataMiddle.get(position2).getChildren());
            second = position2;
            rightListViewAdapter.updateSelectedPosition(0);
        });
        // 三级目录
        rightListView.setOnItemClickListener((parent, view, position3, id) -> {
            three = position3;
            rightListViewAdapter.updateSelectedPosition(position3);
            // The bean comes from the right adapter, so it is the row at position3 among the
            // current middle item's children.
            mOnSelectListener.onSelected(mPosition, (LevelThreeBean) rightListViewAdapter.getItem(position3), frist, second, three);

        });

        // 阴影区域点击
        mButton.setOnClickListener(new DropDownThreeView$4(this, listener));

    }

    /**
     * Linear search that returns the index of the first item whose id matches; an unmatched id
     * falls back to 0. For example, ids [5, 8, 9] with id 8 give 1, and with id 7 give 0.
     */
    private int findPositionById(List<LevelThreeBean> data, int id) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() == id) {
                return i;
            }
        }
        return 0;
    }


    public void isContainAll(boolean isContainAll) {
        this.isContainAll = isContainAll;
    }

    /**
     * selectPosition must be a valid index into data. An entry with parentId -1 is itself a left
     * item: it is highlighted and its children fill the middle column. Otherwise the left
     * highlight is its parent, found by parentId, the middle highlight is found by its own id
     * among that parent's children, and the right column shows that child's children with row 0
     * highlighted.
     */
    public void setData(List<LevelThreeBean> data, int selectPosition) {
        mData.clear();
        mData.addAll(data);
        // 一级选中
        if (data.get(selectPosition).getParentId() == -1) {
            int cid = findPositionById(mData, data.get(selectPosition).getId());
            leftListViewAdapter.updateSelectedPosition(cid);
            leftListViewAdapter.updateData(mData);
            if ("-1".equals(data.get(selectPosition).getState())) {
                // Both branches fill the middle adapter, but only the non-"-1" branch refreshes
                // mDataMiddle; unlike a left click, setData changes no visibility.
                middleListViewAdapter.updateData(mData.get(selectPosition).getChildren());
            } else {
                middleListViewAdapter.updateData(mData.get(selectPosition).getChildren());
                mDataMiddle.clear();
                mDataMiddle.addAll(mData.get(selectPosition).getChildren());
            }
        } else {
            int pid = findPositionById(mData, data.get(selectPosition).getParentId());
            leftListViewAdapter.updateSelectedPosition(pid);
            leftListViewAdapter.updateData(mData);

            // cid indexes the parent's children, and that same index picks which grandchildren
            // list feeds the right column.
            int cid = findPositionById(mData.get(pid).getChildren(), data.get(selectPosition).getId());
            middleListViewAdapter.updateSelectedPosition(cid);
            middleListViewAdapter.updateData(mData.get(pid).getChildren());
            mDataMiddle.clear();
            mDataMiddle.addAll(mData.get(pid).getChildren());

            rightListViewAdapter.updateSelectedPosition(0);
            rightListViewAdapter.updateData(mData.get(pid).getChildren().get(cid).getChildren());


        }
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    public void setDropDownTabBar(View dropDownTabBar) {
        mDropDownBar = dropDownTabBar;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenHeigh = ScreenUtils.getScreenHeight();
        int[] location = new int[2];
        // These list heights are read before super.onMeasure, so they come from the previous
        // measure pass.
        int listViewHeightLeft = leftListView.getMeasuredHeight();
        int listViewHeightMiddle = middleListView.getMeasuredHeight();
        int listViewHeightRight = rightListView.getMeasuredHeight();
        mDropDownBar.getLocationOnScreen(location);
        LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams) mScrollLeft.getLayoutParams();
        LinearLayout.LayoutParams paramsMiddle = (LinearLayout.LayoutParams) mScrollMiddle.getLayoutParams();
        LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) mScrollRight.getLayoutParams();
        // maxWidth holds a height: screen height minus the bar's bottom edge, minus a 100px
        // margin. For example, a screen of 2000, bar top 300 and bar height 100 give 1500.
        int maxWidth = screenHeigh - location[1] - mDropDownBar.getHeight() - 100;
        int maxHeight = Math.max(listViewHeightLeft, listViewHeightMiddle);
        if (listViewHeightRight > maxHeight) {
            maxHeight = listViewHeightRight;
        }

        // Each scroll column gets the tallest list height, capped at maxWidth. In the example,
        // lists of 600, 900 and 400 give 900 for all three columns, while a 1700 list would be
        // capped to 1500.
        if (maxHeight > maxWidth) {
            paramsLeft.height = maxWidth;
            paramsMiddle.height = maxWidth;
            paramsRight.height = maxWidth;
            mScrollLeft.setLayoutParams(paramsLeft);
            mScrollMiddle.setLayoutParams(paramsMiddle);
            mScrollRight.setLayoutParams(paramsRight);
        } else {
            paramsLeft.height = maxHeight;
            paramsMiddle.height = maxHeight;
            paramsRight.height = maxHeight;
            mScrollLeft.setLayoutParams(paramsLeft);
            mScrollMiddle.setLayoutParams(paramsMiddle);
            mScrollRight.setLayoutParams(paramsRight);
        }
        int dropViewFinalHeight = maxWidth + 100;
        // The height is forced to exactly maxWidth + 100 whatever the content, so the view spans
        // from the bar's bottom to the bottom of the screen (1600 in the example).
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dropViewFinalHeight, MeasureSpec.EXACTLY));
    }

    /**
     * p1, p2 and p3 are the left, middle and right indices; all three are 0 for a direct "-1"
     * pick.
     */
    public interface OnSelectListener {
        void onSelected(int position, LevelThreeBean data, int p1, int p2, int p3);
    }

    /**
     * Called through the click aspect when the shadow button is tapped.
     */
    public interface OnShadowAreaListener {
        void shadowClick();
    }

}
