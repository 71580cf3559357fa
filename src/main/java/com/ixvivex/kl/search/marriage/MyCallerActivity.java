/*
 * Shows two pages in a pager with a tab bar kept in step with it. initView binds the views, then
 * initData builds the page list, sets the adapter and wires the listeners. The list holds
 * ReadMeFragment at index 0 and IsawFragment at index 1, so tab positions map to those pages in
 * that order. A tab click moves the pager, and any page change, by swipe or by that click, marks
 * the matching tab.
 */
package com.ixvivex.kl.search.marriage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixvivex.kl.search.adapter.MyViewPagerAdapter;
import com.ixvivex.kl.search.marriage.fragment.IsawFragment;
import com.ixvivex.kl.search.marriage.fragment.ReadMeFragment;
import com.ixvivex.kl.view.KLTabBar;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyCallerActivity extends BaseActivity {


    private TextView mTvtitle;
    private KLTabBar mTabbarCaller;
    private View mView;
    private ViewPager mViewpagerCaller;
    private MyViewPagerAdapter myViewPagerAdapter;
    /**
     * Entry order defines the page positions; each call to initData appends two more fragments.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected int layoutId() {
        return R.layout.activity_my_caller;
    }

    @Override
    protected void initView() {
        mTvtitle = (TextView) findViewById(R.id.tvtitle);
        mTabbarCaller = (KLTabBar) findViewById(R.id.tabbar_caller);
        mView = (View) findViewById(R.id.view);
        mViewpagerCaller = (ViewPager) findViewById(R.id.viewpager_caller);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        IsawFragment isawFragment = IsawFragment.newInstance();
        ReadMeFragment readMeFragment = ReadMeFragment.newInstance();
        fragmentList.add(readMeFragment);
        fragmentList.add(isawFragment);
        myViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        mViewpagerCaller.setAdapter(myViewPagerAdapter);
        // The listeners go on after the adapter is set, so the positions they pass refer to the
        // two pages just added.
        initListener();
    }

    private void initListener() {
        mTabbarCaller.setOnItemClickedListener(new KLTabBar.OnItemClickedListener() {
            @Override
            public void onClicked(int position) {
                // This only moves the pager; setCurrentItem then fires onPageSelected, which
                // re-selects this same tab.
                mViewpagerCaller.setCurrentItem(position);
            }
        });
        mViewpagerCaller.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTabbarCaller.setSelectedPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
}
