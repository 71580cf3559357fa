/*
 * Shows one person's marriage profile (age, height, weight, income, children, house, car, marital
 * status and self-evaluation) in a fixed layout. initView looks up the text views, initData loads
 * the salary labels and shows the evaluation row, and setDataView fills the views from a
 * MarriageInfoModel. The hosting MarriageDetailActivity pushes data through OnUpdateOwnUi, which
 * forwards to setDataView, so setDataView relies on initView and initData having run first.
 */
package com.ixvivex.kl.search.marriage.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivex.kl.search.marriage.MarriageDetailActivity;
import com.ixvivex.kl.search.model.MarriageInfoModel;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseFragment;

public class MarriageDetailFragment extends BaseFragment implements MarriageDetailActivity.OnUpdateOwnUiListener {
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
    private TextView mTvCityName;
    private TextView mTvIsHouse;
    private TextView mTvShowIsHouse;
    private TextView mTvIsMarriage;
    private TextView mTvmarriageType;
    private LinearLayout mLlEvaluate;
    private TextView mTvMyEvaluate;
    /**
     * Income labels from the post_marriage_salary array, filled in initData; setDataView reads it
     * by position, so it is null until initData has run.
     */
    private String[] salarys;

    public static MarriageDetailFragment newInstance() {
        MarriageDetailFragment marriageDetailFragment = new MarriageDetailFragment();
        return marriageDetailFragment;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_marriage_detail;
    }

    @Override
    protected void initView(View view) {
        mTextAge = (TextView) view.findViewById(R.id.text_age);
        mTvmarriageType = (TextView) view.findViewById(R.id.tvmarriageType);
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
        // The header text is set once here, not per model, so it stays the same for every profile
        // shown.
        mTvmarriageType.setText(getString(R.string.marriage_detail_information));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        salarys = getResources().getStringArray(R.array.post_marriage_salary);
        // The evaluation row is made visible even when no evaluation text arrives later.
        mLlEvaluate.setVisibility(View.VISIBLE);
    }

    @Override
    protected void lazyLoad() {


    }

    public void setDataView(MarriageInfoModel model) {
        // getString and getResources need the fragment attached to its activity; an update
        // delivered while detached is dropped, not queued.
        if (isAdded()) {
            // A zero age, height or weight is treated as not filled in and shows the no_filled
            // text instead of a formatted number.
            if (model.getAge() != 0) {
                mTvAge.setText(getString(R.string.marriage_detail_age, model.getAge()));
            } else {
                mTvAge.setText(getString(R.string.no_filled));
            }
            if (model.getMyselfHeight() != 0) {
                mTvHeight.setText(getString(R.string.marriage_detail_height, model.getMyselfHeight()));
            } else {
                mTvHeight.setText(getString(R.string.no_filled));
            }
            if (model.getMyselfWeight() != 0) {
                mTvWeigth.setText(getString(R.string.marriage_detail_weight, model.getMyselfWeight()));
            } else {
                mTvWeigth.setText(getString(R.string.no_filled));
            }
            // Income is a 1-based position into salarys: income 3 shows salarys[2], while zero
            // picks salarys[10], so the array needs at least eleven entries.
            if (model.getIncome() == 0) {
                mTvIncome.setText(salarys[10]);
            } else {
                mTvIncome.setText(salarys[model.getIncome() - 1]);
            }
            mTvIsChildren.setText(model.isChild() ? getResources().getString(R.string.have) : getResources().getString(R.string.not_have));
            mTvIsHouse.setText(model.isHouse() ? getResources().getString(R.string.have) : getResources().getString(R.string.not_have));
            mTvIsCar.setText(model.isCar() ? getResources().getString(R.string.have) : getResources().getString(R.string.not_have));
            // Status strings other than the three cases leave the previous marital status text in
            // place.
            switch (model.getMateStatus()) {
                case "BACHELORDOM":
                    mTvIsMarriage.setText(getString(R.string.is_marriage_unmarried));
                    break;
                case "DIVORCED":
                    mTvIsMarriage.setText(getString(R.string.is_marriage_married));
                    break;
                case "WIDOWED":
                    mTvIsMarriage.setText(getString(R.string.is_marriage_widowed));
                    break;
            }
            // An empty evaluation keeps the text the view already has, so a later model without
            // one does not clear an earlier one.
            if (!TextUtils.isEmpty(model.getMyselfEvaluate())) {
                mTvMyEvaluate.setText(model.getMyselfEvaluate());
            }
        }
    }

    /**
     * Callback from MarriageDetailActivity; every update goes through the isAdded check in
     * setDataView.
     */
    @Override
    public void OnUpdateOwnUi(MarriageInfoModel model) {
        setDataView(model);
    }
}
