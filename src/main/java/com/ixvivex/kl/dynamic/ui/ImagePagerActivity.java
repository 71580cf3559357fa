/*
 * Full-screen pager over a list of image urls, one ImageDetailFragment per page, with a page
 * indicator and a back control. The start overloads put the urls, the start index, the type and
 * optional author fields into intent extras. onCreate reads the extras, builds the adapter and
 * moves to the start page, or to the saved page after recreation. The adapter passes the
 * activity's shared fields to every page.
 */
package com.ixvivex.kl.dynamic.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivex.kl.utils.ViewPagerFixed;
import com.ixvivex.ixvivex.R;

import java.util.ArrayList;

/**
 * 图片集查看组件
 */
public class ImagePagerActivity extends FragmentActivity {

    /**
     * Bundle key for the current page, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    private ViewPagerFixed mPager;
    private TextView indicator;
    private RelativeLayout mRlBack;
    /**
     * Starts empty and is replaced only when the intent carries image_urls.
     */
    private ArrayList<String> urls = new ArrayList<>();
    private String  bgColor = "";
    private String type = "";
    /**
     * These stay empty when the shorter start overload is used, and the empty values reach every
     * page.
     */
    private String authorNickName="";
    private String avatarUrl="";
    private String authorActNo="";


    /**
     * The list is a raw ArrayList, but it must hold Strings because onCreate reads it with
     * getStringArrayListExtra under the same key.
     */
    public static void start(Context context, int imageIndex, ArrayList imageUrls, String type, String authorNickName,String avatarUrl,String authorActNo) {
        Intent intent = new Intent(context, ImagePagerActivity.class)
                .putExtra("image_index", imageIndex)
                .putExtra("image_urls", imageUrls)
                .putExtra("type" ,type)
                .putExtra("authorNickName" ,authorNickName)
                .putExtra("avatarUrl" ,avatarUrl)
                .putExtra("authorActNo" ,authorActNo);
        context.startActivity(intent);
    }

    /**
     * Leaves out the author fields, so the pages get empty strings for them.
     */
    public static void start(Context context, int imageIndex, ArrayList imageUrls,String type) {
        Intent intent = new Intent(context, ImagePagerActivity.class)
                .putExtra("image_index", imageIndex)
                .putExtra("image_urls", imageUrls)
                .putExtra("type" ,type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagepager);

        // Falls back to the first page when no index is passed.
        int pagerPosition = getIntent().getIntExtra("image_index", 0);
        if (getIntent().hasExtra("image_urls")) {
            // If the extra has the wrong type, the result can be null. The adapter treats a null
            // list as zero pages.
            urls = getIntent().getStringArrayListExtra("image_urls");
        }
        if (getIntent().hasExtra("type")) {
            type =getIntent().getStringExtra("type");
        }
        if (getIntent().hasExtra("authorNickName")) {
            authorNickName= getIntent().getStringExtra("authorNickName");
        }
        if (getIntent().hasExtra("avatarUrl")) {
            avatarUrl= getIntent().getStringExtra("avatarUrl");
        }
        if (getIntent().hasExtra("authorActNo")) {
            authorActNo= getIntent().getStringExtra("authorActNo");
        }
        mPager = (ViewPagerFixed) findViewById(R.id.pager);
        mRlBack = (RelativeLayout) findViewById(R.id.rl_back);
        // Neither start overload adds bg_color, so the pager background is set only when the
        // intent carries it. Color.parseColor needs a form such as "#000000".
        if (getIntent().hasExtra("bg_color")) {
            bgColor = getIntent().getStringExtra("bg_color");
            mPager.setBackgroundColor(Color.parseColor(bgColor));
        }
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        mPager.setAdapter(mAdapter);
        indicator = (TextView) findViewById(R.id.indicator);

        // Always starts at page 1. For 5 urls this formats 1 and 5, and for no adapter it formats
        // 1 and 0.
        CharSequence text = mPager.getAdapter() != null ? getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount()) :  getString(R.string.viewpager_indicator, 1, 0);
        indicator.setText(text);
        // 更新下标
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based. Because this listener is set before setCurrentItem,
                // moving to index 2 of 5 updates the text with 3 and 5.
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
            }
        });
        // A saved position after recreation takes the place of the intent's index.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        mPager.setCurrentItem(pagerPosition);
        mRlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the visible page so onCreate can restore it after rotation or process recreation.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The state adapter destroys off-screen page fragments, keeps their state, and rebuilds them
     * through getItem.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> imageList;

        public String userId;

        private ImagePagerAdapter(FragmentManager fm, ArrayList<String> imageList) {
            super(fm);
            this.imageList = imageList;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages instead of a crash.
            return imageList == null ? 0 : imageList.size();
        }

        @Override
        public Fragment getItem(int position) {
            String url = imageList != null ? imageList.get(position) : "";
            // Only the url differs from page to page. Background, type and author fields are the
            // same for all pages.
            return ImageDetailFragment.newInstance(url, bgColor ,type, authorNickName, avatarUrl, authorActNo);
        }

    }
}
