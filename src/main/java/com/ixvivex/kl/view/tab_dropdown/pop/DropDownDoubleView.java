/*
 * Shows a two-level picker: the left list holds top-level items and the right list shows the
 * children of the chosen parent. Tapping a left item that has children only previews them on the
 * right, while tapping a leaf on either side reports it through OnSelectListener with this tab's
 * position. Two sets of fields keep the last committed selection apart from the one being browsed,
 * so setmSelected can roll the view back when the bottom area is tapped. setDropDownTabBar must be
 * called before the first measure, because onMeasure sizes the panel from the bar's place on
 * screen.
 */
package com.ixvivex.kl.view.tab_dropdown.pop;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.blankj.utilcode.util.ScreenUtils;
import com.ixvivex.kl.view.NoScrollListView;
import com.ixvivex.kl.view.tab_dropdown.adapter.LevelTwoAdapter;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelTwoBean;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.log.LogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义View描述：二级列表的自定义View
 */
public class DropDownDoubleView extends LinearLayout{


    private NoScrollListView leftListView;//左侧ListView对象
    private NoScrollListView rightListView;//右侧ListView对象


    private ScrollView leftScrollView;//左侧整体scrollview
    private ScrollView rightScrollView;//右侧整体scrollview
    
    private Button mButton;//底部区域需要点击的部分

    private  List<LevelTwoBean> mData = new ArrayList<>();//数据源

    private LevelTwoAdapter leftListViewAdapter;
    private LevelTwoAdapter rightListViewAdapter;

    private boolean isContainAll;//是否要包含“分类”等字。

    
    private OnSelectListener mOnSelectListener;//单击事件

    
    private int mPosition;//当前下拉栏位置索引

    private View mDropDownBar;
    private int tagHeight = 0;

    /**
     * Pending left index: the parent whose children are shown on the right but not yet chosen.
     */
    private int mLeftSelectedPositions = 0;//左侧列表选择位置
    /**
     * Committed left index, set by setData, by a leaf tap on the left, or copied from the pending
     * index on a right tap.
     */
    private int mLeftSelectedPosition = 0;//左侧列表选择位置
    private int mRightSelectedPosition = 0;//右侧列表选择位置

    /**
     * Child list matching the committed selection; the plural twin below follows the pending
     * parent.
     */
    private List<LevelTwoBean> mSelectedchildrenData = null;//选中的子内容；
    private List<LevelTwoBean> mSelectedchildrenDatas = null;//选中的子内容；
    


    public interface OnSelectListener {
        void onSelected(int position,LevelTwoBean levelTwoBean);

    }

    public interface OnShadowAreaListener{
        void shadowClick();
    }

    /**
     * Linear search by id. It returns 0 both for a match in the first row and for no match, so an
     * unknown id selects the first row; a null list throws.
     */
    private int findPositionById(List<LevelTwoBean> datas, int id){
        for(int i = 0 ; i < datas.size(); i++){
            if(datas.get(i).getId() == id){
                return  i;
            }
        }
        return 0;
    }

    public void isContainAll(boolean containAll){
        isContainAll = containAll;
    }

    /**
     * Puts both adapters back to the committed selection, dropping any parent previewed since the
     * last report.
     */
    public void setmSelected(){
        if(rightListViewAdapter == null || leftListViewAdapter == null){
            return;
        }
        rightListViewAdapter.updateData(mSelectedchildrenData);
        leftListViewAdapter.updateSelectedPosition(mLeftSelectedPosition);
        rightListViewAdapter.updateSelectedPosition(mRightSelectedPosition);
    }

    public void setData(List<LevelTwoBean> levelTwoBeans, LevelTwoBean data){
        mData.clear();
        mData.addAll(levelTwoBeans);
        // parentId -1 marks a top-level item, which is selected on the left while the right list
        // is emptied. Otherwise the parent is found by parentId and the item among its children,
        // so that parent needs a non-null child list. E.g. id 12 under parent 3, with the parent
        // at index 2 and the item as its second child, selects left 2 and right 1.
        if(data.getParentId() == -1){
            leftListViewAdapter.updateSelectedPosition(findPositionById(mData,data.getId()));
            mLeftSelectedPosition = findPositionById(mData,data.getId());
            mSelectedchildrenData = null;
            leftListViewAdapter.updateData(mData);
            rightListViewAdapter.updateData(null);
        }else{
            int position = findPositionById(mData,data.getParentId());
            leftListViewAdapter.updateSelectedPosition(position);
            mLeftSelectedPosition = position;
            mLeftSelectedPositions = position;
            leftListViewAdapter.updateData(mData);
            List<LevelTwoBean> tempData = mData.get(position).getChildren();
            int rightPosition = findPositionById(tempData,data.getId());
            rightListViewAdapter.updateSelectedPosition(rightPosition);
            mRightSelectedPosition = rightPosition;
            rightListViewAdapter.updateData(tempData);
            mSelectedchildrenData = tempData;
            mSelectedchildrenDatas = tempData;
        }
    }


    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    public void setDropDownTabBar(View dropDownBar){
        mDropDownBar = dropDownBar;
    }

    public DropDownDoubleView(final Context context, final int position, final List<LevelTwoBean> datas, OnSelectListener onSelectListener, final OnShadowAreaListener shadowAreaListener) {
        super(context);

        mPosition = position;
        mOnSelectListener = onSelectListener;

        // init views
        LayoutInflater uiInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        uiInflater.inflate(R.layout.kl_dropdown_level_2_view, this, true);

        // left listView 
        leftListView = (NoScrollListView) findViewById(R.id.listView);

        //设置底部需要点击的区域
        mButton = (Button)findViewById(R.id.rl_menu_shadow_two);

        leftScrollView = (ScrollView) findViewById(R.id.scroll_view_left_two);

        rightScrollView = (ScrollView) findViewById(R.id.scroll_view_right_two);


        // 内容部分
        // 使用适配器
        leftListViewAdapter = new LevelTwoAdapter(context, mData);
        leftListView.setAdapter(leftListViewAdapter);

        rightListView = (NoScrollListView) findViewById(R.id.listView2);
        // The right list starts empty until a parent is tapped or setData restores one.
        rightListViewAdapter = new LevelTwoAdapter(context, null);
        rightListView.setAdapter(rightListViewAdapter);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int newPosition, long id) {
                invalidate();

                // A parent with children only changes the pending fields and preselects its first
                // child, and nothing is reported until a child is tapped. A leaf commits at once
                // and is reported, which needs a listener to be set.
                if(mData.get(newPosition).getChildren() != null && mData.get(newPosition).getChildren().size() > 0){
                    leftListViewAdapter.updateSelectedPosition(newPosition);
                    rightListViewAdapter.updateData(mData.get(newPosition).getChildren());
                    rightListViewAdapter.updateSelectedPosition(0);
                    mSelectedchildrenDatas = mData.get(newPosition).getChildren();
                    mLeftSelectedPositions = newPosition;
                }else{
                    leftListViewAdapter.updateSelectedPosition(newPosition);
                    rightListViewAdapter.updateData(null);
                    mLeftSelectedPosition = newPosition;
                    mSelectedchildrenData = null;
                    mOnSelectListener.onSelected(mPosition,mData.get(newPosition));
                }
                // Refreshes the content heights that the next onMeasure compares against the space
                // under the tab bar.
                measuredLeftHeight = getListheight(leftListViewAdapter,leftListView);
                measuredRightHeight = getListheight(rightListViewAdapter,rightListView);
            }
        });

        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int newPosition, long id) {
                invalidate();
                // Tapping a child turns the pending parent into the committed one before the child
                // is reported.
                mRightSelectedPosition = newPosition;
                mLeftSelectedPosition = mLeftSelectedPositions;
                mSelectedchildrenData = mSelectedchildrenDatas;
                rightListViewAdapter.updateSelectedPosition(newPosition);

                mOnSelectListener.onSelected(mPosition,(LevelTwoBean) rightListViewAdapter.getItem(newPosition));
            }
        });
        
        mButton.setOnClickListener(new ShadowClickListener(this,shadowAreaListener));
        
        

    }


    /**
     * Lets only the first onMeasure seed the two content heights from the lists' measured heights;
     * after that, only left-list taps update them.
     */
    private boolean isFrist = true;
    private int measuredLeftHeight;
    private int measuredRightHeight;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogManager.i("===onMeasure==");
        int screenHeight = ScreenUtils.getScreenHeight();
        int[] location1 = new int[2];
        if(isFrist){
            measuredLeftHeight = leftListView.getMeasuredHeight();
            measuredRightHeight = rightListView.getMeasuredHeight();
            isFrist = false;
        }

        mDropDownBar.getLocationOnScreen(location1);
        LinearLayout.LayoutParams layoutParamsLeft = ((LayoutParams) leftScrollView.getLayoutParams());
        LinearLayout.LayoutParams layoutParamsRight = ((LayoutParams) rightScrollView.getLayoutParams());

        // Space below the tab bar minus 100 px. With a 1920 px screen, the bar's top at 200 and a
        // bar 120 high, h is 1500.
        int h = screenHeight - location1[1] - mDropDownBar.getHeight() - 100;

        int maxHeight = measuredLeftHeight < measuredRightHeight ? measuredRightHeight : measuredLeftHeight;
        // tagHeight keeps the tallest content height seen so far, so once the panel has needed
        // capping it keeps capping even after the content shrinks.
        tagHeight = maxHeight > tagHeight ? maxHeight : tagHeight;
        
        // Both scroll views get the same capped height; these layout params are not set back when
        // the content fits again.
        if(maxHeight > h || this.tagHeight > h){
            layoutParamsLeft.height = h;
            layoutParamsRight.height = h;
            leftScrollView.setLayoutParams(layoutParamsLeft);
            rightScrollView.setLayoutParams(layoutParamsRight);
        }
        // The panel itself is always forced to exactly the full space under the bar, 1600 px in
        // the example, whatever height spec the parent passed.
        h = h + 100;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

    }

    //计算ListView内容的高度
    private  int getListheight(BaseAdapter listAdapter,ListView listView) {
        // Sums each row measured with an unspecified spec, plus 40 px and the dividers between
        // rows: three 100 px rows with a 2 px divider give 40 + 300 + 4 = 344. With no rows the
        // result is 40 minus one divider height.
        if (listAdapter == null) {
            return 0;
        }
        int totalHeight = 40;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0,0);
            totalHeight += listItem.getMeasuredHeight();
        }

        totalHeight += listView.getDividerHeight() * (listAdapter.getCount() -1);
        return totalHeight;
    }




}
