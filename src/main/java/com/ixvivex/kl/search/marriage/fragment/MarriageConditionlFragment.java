/*
 * Fills the partner-requirement panel of a marriage detail screen from the mate expectations in a
 * MarriageInfoModel. initView binds the labels and sets the section title. initData loads the
 * salary labels and hides the evaluation row. The detail activity then pushes each model through
 * OnUpdateUi into setDataView. That method turns each min/max pair into a single value, a range or
 * a no-preference text, maps the income code to a salary label, and writes the have/not-have texts
 * and the marital status.
 */
package com.ixvivex.kl.search.marriage.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivex.kl.search.marriage.MarriageDetailActivity;
import com.ixvivex.kl.search.model.MarriageInfoModel;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseFragment;

/**
 * 功能描述：婚恋条件
 *
 */
public class MarriageConditionlFragment extends BaseFragment implements MarriageDetailActivity.OnUpdateUiListener {

    /**
     * 意向-标题
     */
    private TextView mTvmarriageType;
    private TextView mTextAge;
    private TextView mTvAge;
    private TextView mTextWeigth;
    private TextView mTvWeigth;
    private TextView mTextIsChildren;
    private TextView mTvIsChildren;
    private TextView mTextCar;
    private TextView mTvIsCar;
    private TextView mTvHeight;
    private TextView mTvIncome;
    /**
     * 期望城市
     */
    private TextView mTvCityName;
    /**
     * 2：是否买房
     */
    private TextView mTvIsHouse, mTvShowIsHouse, mTvIsMarriage;
    private LinearLayout mLlEvaluate;

    private TextView mTvMyEvaluate;

    /**
     * Salary labels indexed by income code minus one; index 10 is the label shown when the code is
     * 0.
     */
    private String[] salarys;

    /**
     * 新的实例
     * @return MarriageConditionlFragment 实例
     */
    public static MarriageConditionlFragment newInstance() {
        return new MarriageConditionlFragment();
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_marriage_detail;
    }

    @Override
    protected void initView(View view) {
        mTvmarriageType = (TextView) view.findViewById(R.id.tvmarriageType);
        mTextAge = (TextView) view.findViewById(R.id.text_age);
        mTvAge = (TextView) view.findViewById(R.id.tv_age);
        mTextWeigth = (TextView) view.findViewById(R.id.text_weigth);
        mTvWeigth = (TextView) view.findViewById(R.id.tv_weigth);
        mTextIsChildren = (TextView) view.findViewById(R.id.text_is_children);
        mTvIsChildren = (TextView) view.findViewById(R.id.tv_is_children);
        mTextCar = (TextView) view.findViewById(R.id.text_car);
        mTvIsCar = (TextView) view.findViewById(R.id.tv_is_car);
        mTvHeight = (TextView) view.findViewById(R.id.tv_height);
        mTvIncome = (TextView) view.findViewById(R.id.tv_income);
        mTvCityName = (TextView) view.findViewById(R.id.tv_city_name);
        mTvIsHouse = (TextView) view.findViewById(R.id.tv_is_house);
        mTvShowIsHouse = (TextView) view.findViewById(R.id.tv_show_is_house);
        mTvIsMarriage = (TextView) view.findViewById(R.id.tv_is_marriage);
        mTvMyEvaluate = (TextView) view.findViewById(R.id.tv_my_evaluate);
        mLlEvaluate = (LinearLayout) view.findViewById(R.id.ll_evaluate);

        // The title is fixed here, before any data arrives.
        mTvmarriageType.setText(getString(R.string.marriage_detail_requirement));
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // setDataView reads this array, so it depends on initData having run before the first
        // update.
        salarys = getResources().getStringArray(R.array.post_marriage_salary);
        // The evaluation row stays hidden, since nothing in this class shows it again.
        mLlEvaluate.setVisibility(View.GONE);
    }

    /**
     * 婚恋详情的ui
     *
     * @param model
     */
    public void setDataView(MarriageInfoModel model) {
        // The model and its mate expectations are read before the attach check, so both must be
        // non-null whenever this is called.
        MarriageInfoModel.MateExpectBean mateExpect = model.getMateExpect();
        int minAge = mateExpect.getMinAge();
        int maxAge = mateExpect.getMaxAge();
        int minHeight = mateExpect.getMinHeight();
        int maxHeight = mateExpect.getMaxHeight();
        int minWeight = mateExpect.getMinWeight();
        int maxWeight = mateExpect.getMaxWeight();
        int salary = mateExpect.getIncome();
        // getString and getResources need the fragment attached, so an update that arrives while
        // it is detached writes nothing.
        if (isAdded()) {
            // A minimum of 0 means no preference. Equal bounds show one value, e.g. 28 and 28 give
            // the single-age text, while 25 and 30 fill the range text with both numbers.
            if (minAge != 0) {
                if (minAge == maxAge) {
                    mTvAge.setText(getString(R.string.marriage_detail_age, minAge));
                } else {
                    mTvAge.setText(getString(R.string.detail_marriage_range_age, minAge, maxAge));
                }
            } else {
                mTvAge.setText(getString(R.string.nochoose));
            }

            // Height and weight follow the same rule as age, keyed on the minimum alone.
            if (minHeight != 0) {
                if (minHeight == maxHeight) {
                    mTvHeight.setText(getString(R.string.marriage_detail_height, minHeight));
                } else {
                    mTvHeight.setText(getString(R.string.detail_marriage_range_height, minHeight, maxHeight));
                }
            } else {
                mTvHeight.setText(getString(R.string.nochoose));
            }
            if (minWeight != 0) {
                if (minWeight == maxWeight) {
                    mTvWeigth.setText(getString(R.string.marriage_detail_weight, minWeight));
                } else {
                    mTvWeigth.setText(getString(R.string.detail_marriage_range_weight, minWeight, maxWeight));
                }
            } else {
                mTvWeigth.setText(getString(R.string.nochoose));
            }
            // Code 0 shows salarys[10] and any other code n shows salarys[n - 1], e.g. code 3
            // shows the third label, so codes must lie between 0 and the array length.
            if (salary == 0) {
                mTvIncome.setText(salarys[10]);
            } else {
                mTvIncome.setText(salarys[salary - 1]);
            }

            // Each boolean flag shows the shared have or not-have text.
            mTvIsChildren.setText(mateExpect.isChild() ? getResources().getString(R.string.have) :
                    getResources().getString(R.string.not_have));
            mTvIsHouse.setText(mateExpect.isHouse() ? getResources().getString(R.string.have) :
                    getResources().getString(R.string.not_have));
            mTvIsCar.setText(mateExpect.isCar() ? getResources().getString(R.string.have) :
                    getResources().getString(R.string.not_have));

            // Only these four status codes change the text; any other value leaves the
            // marital-status text as the layout or the previous model set it.
            switch (mateExpect.getEmotionStatus()) {
                case "BACHELORDOM":
                    mTvIsMarriage.setText(getString(R.string.is_marriage_unmarried));
                    break;
                case "DIVORCED":
                    mTvIsMarriage.setText(getString(R.string.is_marriage_married));
                    break;
                case "WIDOWED":
                    mTvIsMarriage.setText(getString(R.string.is_marriage_widowed));
                    break;
                case "UNLIMITED":
                    mTvIsMarriage.setText(getString(R.string.nochoose));
                    break;
            }
        }
    }

    @Override
    public void OnUpdateUi(MarriageInfoModel model) {
        setDataView(model);
    }
}
