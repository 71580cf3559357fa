/*
 * Shows a single-column list of LevelOneBean options in a drop-down panel under a tab bar. setData
 * refills mData, the list the LevelOneAdapter was built on, marks one bean as selected and
 * refreshes the list. Tapping a row stores its name as showText, marks it selected and reports it,
 * with the tab position, through the select callback. The shadow button passes its click to
 * SingleHideClickListener, which calls the hide callback. onMeasure caps the scroll area so the
 * list fits in the screen space below the tab bar.
 */
package com.ixvivex.kl.view.tab_dropdown.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.blankj.utilcode.util.ScreenUtils;
import com.ixvivex.kl.view.NoScrollListView;
import com.ixvivex.kl.view.tab_dropdown.adapter.LevelOneAdapter;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelOneBean;
import com.ixvivex.ixvivex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @content 单列的筛选
 */
public class DropDownSingleView extends RelativeLayout {

    private ScrollView mScrollView;
    private NoScrollListView mListView;
    private Button mRlShadow;
    private View view;
    private View mDropDownBar;
    private OnHildListener mOnHildListener;
    private OnSelectListener mOnSelectListener;  //选中回调

    private LevelOneAdapter adapter;
    private String showText = "";
    /**
     * The adapter holds this same list instance, so setData changes it in place instead of
     * replacing it.
     */
    private List<LevelOneBean> mData = new ArrayList<>();
    private int mPosition = -1;

    public DropDownSingleView(Context context, int mPosition, OnSelectListener mOnSelectListener
            , OnHildListener mOnHildListener) {
        super(context);
        this.mPosition = mPosition;
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.kl_dropdown_level_1_view, this, true);
        mListView = (NoScrollListView) findViewById(R.id.listView);
        mScrollView = findViewById(com.lqr.emoji.R.id.scrollView);
        mRlShadow = findViewById(R.id.rl_menu_shadow_one);

        adapter = new LevelOneAdapter(context, mData);
        mRlShadow.setOnClickListener(new SingleHideClickListener(this,mOnHildListener));
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Without a select callback the tap is ignored completely, and showText and the
                // adapter's selection stay unchanged.
                if (DropDownSingleView.this.mOnSelectListener != null) {
                    showText = mData.get(i).getName();
                    adapter.setSelectedBean(mData.get(i));
                    DropDownSingleView.this.mOnSelectListener.onSelected(mPosition, mData.get(i));
                }
            }
        });

        // The listeners are stored after the views are wired. Taps can only arrive later, so the
        // item handler already sees them.
        this.mOnHildListener = mOnHildListener;
        this.mOnSelectListener = mOnSelectListener;
    }

    public String getShowText() {
        return showText;
    }

    //设置过滤的数据以及当前选中的数据，刷新adapter
    public void setData(List<LevelOneBean> data, LevelOneBean selectedBean) {
        // When selectedBean is null, data must hold at least one item, or get(0) throws.
        if (selectedBean == null) {
            //默认把第一条作为选中节点
            selectedBean = data.get(0);
        }
        // mData is cleared and refilled before notifyDataSetChanged so the adapter draws the new
        // rows.
        mData.clear();
        mData.addAll(data);
        adapter.setSelectedBean(selectedBean);
        adapter.notifyDataSetChanged();
    }

    //设置回调
    public void setOnSelectListener(OnSelectListener listener) {
        this.mOnSelectListener = listener;
    }


    public interface OnSelectListener {
        void onSelected(int position, LevelOneBean item);
    }
    public interface OnHildListener {
        void hildDrow();
    }
    /**
     * Must be called before the first measure pass, because onMeasure reads this bar's height and
     * screen position.
     */
    public void setDropDownTabBar(View dropDownBar) {
        this.mDropDownBar = dropDownBar;
    }

    /**
     * 列表高度超过tab下方可用空间时，限制mScrollView的高度并固定自身高度
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int activityHeight = ScreenUtils.getScreenHeight();  //屏幕高度
        // This is read before super.onMeasure, so it is the list height from the previous pass,
        // which is 0 on the first pass.
        int listViewHeight = mListView.getMeasuredHeight();   //listView的高度

        int dropDownTabHeil = mDropDownBar.getHeight();
        //获取tab在屏幕上的位置，计算其下方剩余的高度
        int[] location = new int[2];
        mDropDownBar.getLocationOnScreen(location);
        // visibleHeight is the distance from the tab bar's top edge to the bottom of the screen.
        int visibleHeight = activityHeight - location[1];

        // The cast requires the scroll view's parent in the inflated layout to be a LinearLayout.
        LinearLayout.LayoutParams finalLayoutParamsLL = (LinearLayout.LayoutParams) mScrollView.getLayoutParams();
        // Example: a screen of 2000, a bar top at 400 and a bar height of 100 give visibleHeight
        // 1600. A list taller than 1600 - 100 - 100 = 1400 caps the scroll view at 1400 and forces
        // this view to exactly 1500. A shorter list leaves the incoming spec unchanged.
        if (listViewHeight > (visibleHeight - dropDownTabHeil - 100)) {
            finalLayoutParamsLL.height = visibleHeight - dropDownTabHeil - 100;
            mScrollView.setLayoutParams(finalLayoutParamsLL);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(visibleHeight - dropDownTabHeil, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
