/*
 * Shows a fixed set of ready-made views as ViewPager pages, with optional titles. The constructor
 * copies both lists into the adapter's own lists. The pager then adds a page's view to its
 * container when the page is created and removes it when the page is destroyed, so each page
 * object is the view itself.
 */
package com.ixvivex.kuliaobase.base.aac;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BasePagerAdapter<V extends View> extends PagerAdapter {

    private List<String> titles = new ArrayList<>();

    private List<V> views = new ArrayList<>();

    /**
     * Clearing and then adding copies the callers' lists, so later changes to those lists do not
     * reach the adapter; the page count comes from views alone. If titles is not empty, it needs
     * at least as many entries as views, or getPageTitle will throw for the later positions.
     */
    public BasePagerAdapter(List<String> titles, List<V> views) {
        this.titles.clear();
        this.views.clear();
        this.titles.addAll(titles);
        this.views.addAll(views);
    }

    public BasePagerAdapter(List<V> views) {
        this(new ArrayList<>(), views);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The page object returned by instantiateItem is the view itself, so a reference
        // comparison is enough.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        V view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(views.get(position));
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // With no titles given, the call falls back to PagerAdapter's own title; otherwise the
        // title at the same index is used.
        return titles.isEmpty() ? super.getPageTitle(position) : titles.get(position);
    }
}
