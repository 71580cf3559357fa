/*
 * Pages a ViewPager through a list of fragments, taking each tab title from a parallel string
 * array at the same position. getItemPosition returns POSITION_NONE, so every notifyDataSetChanged
 * makes the pager drop its current pages and rebuild them from the list.
 */
package com.ixvivex.kl.contactlist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import java.util.List;

public class AddfriendAdapter extends FragmentStatePagerAdapter {
    private String[] mItem;
    private List<Fragment> mFragments;

    /**
     * Leaves both fields null, so getCount reports 0 and no page or title is ever requested.
     */
    public AddfriendAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * mItem needs a title for every index of fragments, because getPageTitle looks it up by page
     * position.
     */
    public AddfriendAdapter(FragmentManager fm, List<Fragment> fragments, String[] mItem) {
        super(fm);
        this.mItem = mItem;
        this.mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return null==mFragments?0:mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mItem[position];
    }

    @Override
    public Object instantiateItem(View container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        super.destroyItem(container, position, object);
    }


}
