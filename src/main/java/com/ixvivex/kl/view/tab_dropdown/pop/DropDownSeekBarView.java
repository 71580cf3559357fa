/*
 * Shows an age-range picker inside a drop-down panel. A two-thumb SeekBarPressure reports min and
 * max values, which are truncated to ints, kept in minAge and maxAge and in screenModel, and shown
 * in mTvAge as "min - max". The confirm button and the shadow button are handled by separate
 * listener classes in this package. Both copy the ages into screenModel, push them back to the bar
 * as percentages of 80 and call the hide callback. setSeekBar also reports screenModel, with the
 * tab position, to the select callback.
 */
package com.ixvivex.kl.view.tab_dropdown.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivex.kl.view.tab_dropdown.bean.ScreenSpModel;
import com.ixvivex.ixvivex.R;

/**
 * @content 年龄区间的筛选
 */
public class DropDownSeekBarView extends LinearLayout {

    private TextView mButton;
    private Button mButtonHild;
    private View view;
    private Context mContext;
    /**
     * mPosition is the tab index handed back to the select callback; mTvAge shows the current
     * range.
     */
    private int mPosition = -1;private TextView mTvAge;
    private OnSelectListener mOnSelectListener;
    OnHildListener mOnHildListener;
    ScreenSpModel screenModel;
    private View mDropDownBar;
    /**
     * These hold the current range in ages and start at the full 0 to 80 span. The click listeners
     * read them directly, along with screenModel and mOnHildListener, so they must stay
     * package-private.
     */
    int maxAge = 80;
    int minAge = 0;
    private int myProgressHigh = 80;
    private int myProgressLow = 0;
    private SeekBarPressure mSeekBarPressure;


    public DropDownSeekBarView(Context context, int mPosition, OnSelectListener mOnSelectListener
    ,OnHildListener mOnHildListener) {
        super(context);
        this.mPosition = mPosition;
        this.mOnSelectListener = mOnSelectListener;
        this.mOnHildListener = mOnHildListener;
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflating with attachToRoot set to true makes this layout the parent, so the
        // findViewById calls below search its own children.
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.kl_dropdown_seekbar_view, this, true);
        mSeekBarPressure = view.findViewById(R.id.seekBar_screen);
        mButtonHild = view.findViewById(R.id.rl_menu_shadow_one);
        mButton = view.findViewById(R.id.btn_confirm);
        mTvAge = (TextView) view.findViewById(R.id.tv_age);
        screenModel = new ScreenSpModel();
        // Shows "0 - 80" before the user has dragged either thumb.
        refreshAgeInfo(minAge, maxAge);
        initListener();
    }

    private void refreshAgeInfo(int minAge, int maxAge) {
        if (minAge == 0 && maxAge == 80) {
            mTvAge.setText(minAge + " - " + maxAge);
        } else {
            mTvAge.setText(minAge + " - " + maxAge);
        }
    }
    private void initListener() {
        mButtonHild.setOnClickListener(new SeekBarHideClickListener(this));
        mButton.setOnClickListener(new SeekBarConfirmClickListener(this));
        mSeekBarPressure.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBarPressure SeekBar, double minValue, double maxValue) {
                // Casting truncates toward zero, so a reported 35.9 is stored as age 35. The model
                // and the fields are updated together, so a later confirm or setSeekBar sees the
                // same range.
                screenModel.setMaxAge((int) (maxValue));
                screenModel.setMinAge((int) (minValue));
                maxAge = (int) maxValue;
                minAge = (int) minValue;
                /**刷新年龄显示*/
                refreshAgeInfo(minAge, maxAge);
            }

            @Override
            public void onProgressBefore() {

            }

            @Override
            public void onProgressAfter() {

            }
        });
    }

    /**
     * Converts the stored ages to percentages of an 80-year span using integer math. For example,
     * ages 20 and 60 give progress 25 and 75, while age 1 gives 1 because 100 / 80 truncates.
     */
    public void setSeekBarData(){

        mSeekBarPressure.setProgressHigh(100 * (screenModel.getMaxAge() + 0) / 80);
        mSeekBarPressure.setProgressLow(100 * (screenModel.getMinAge() + 0) / 80);

    }

    /**
     * Commits the range by updating the model first, so the select callback gets fresh ages, and
     * then resyncing the bar from the model. mOnSelectListener must be non-null here.
     */
    public void setSeekBar(){

        screenModel.setMaxAge(maxAge);
        screenModel.setMinAge(minAge);
        mOnSelectListener.onSelected(mPosition,screenModel);
        setSeekBarData();
    }

    public void setDropDownTabBar(View dropDownBar) {
        this.mDropDownBar = dropDownBar;
    }

    public interface OnSelectListener {
        void onSelected(int position, ScreenSpModel item);
    }

    public interface OnHildListener {
        void hildDrow();
    }
}
