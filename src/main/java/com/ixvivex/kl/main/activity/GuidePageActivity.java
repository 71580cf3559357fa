/*
 * Shows three local guide images in an auto-playing XBanner and clears the "isFirstShow"
 * preference as soon as data is set up. The start button is visible only while the banner reports
 * its last page. Its click passes through AspectViewClickManager's around advice, which is given a
 * closure that runs onClick_aroundBody0 and so opens SplashActivity through startFromGuide.
 * Auto-play runs from onResume to onStop.
 */
package com.ixvivex.kl.main.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.entity.LocalImageInfo;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 引导页
 */
public class GuidePageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built once in the static initializer; onClick builds each click's join point from it.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;
    private Context context;
    private XBanner mBanner;
    private ImageView mStartButton;

    static {
        initJoinPoints();
    }

    // Static join point used by the click aspect around onClick
    private static void initJoinPoints() {
        // Describes onClick's signature (public, one View parameter named v, void) so the click
        // aspect can match and inspect the method.
        Factory factory = new Factory("GuidePageActivity.java", GuidePageActivity.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.main.activity.GuidePageActivity",
                        "android.view.View", "v", "", "void"), 90);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_guide_page;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        initStatusBar(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setImmerseLayout();
        mBanner = findViewById(R.id.banner);
        mStartButton = findViewById(R.id.start_Button);
        mStartButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        context = this;
        // Cleared when the guide's data loads, not when start is pressed, so the guide counts as
        // seen even if the user leaves early.
        PreferenceUtils.setPrefBoolean(context, "isFirstShow", false);
        List<LocalImageInfo> list = new ArrayList<>();
        list.add(new LocalImageInfo(R.mipmap.we1));
        list.add(new LocalImageInfo(R.mipmap.we2));
        list.add(new LocalImageInfo(R.mipmap.we3));

        mBanner.setBannerData(list);
        // Each page's view that is an ImageView gets the drawable id stored in its LocalImageInfo;
        // any other view type is left unchanged.
        mBanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    LocalImageInfo info = (LocalImageInfo) model;
                    imageView.setImageResource(info.getXBannerUrl());
                }
            }
        });
        mBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // With three images getRealCount() is 3, so the button shows only while position
                // is 2 and hides as soon as scrolling reports any earlier page.
                if (position == mBanner.getRealCount() - 1) {
                    mStartButton.setVisibility(View.VISIBLE);
                } else {
                    mStartButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // Click body, run through the click aspect's around advice
    static final void onClick_aroundBody0(GuidePageActivity activity, View v, JoinPoint point) {
        // Only the start button has a case; clicks from any other view id do nothing.
        switch (v.getId()) {
            case R.id.start_Button:
                SplashActivity.startFromGuide(activity);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The join point has this as both caller and target and v as its argument; the state
            // array order must match the casts in the closure's run.
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, v, point};
            manager.methodAroundClick(new GuidePageActivity$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // Any Throwable from the advice, checked or not, propagates unchanged, because onClick
            // cannot declare checked exceptions.
            throw rethrow(thrown);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopAutoPlay in onStop, so the banner only advances while the screen is in
        // the foreground.
        mBanner.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBanner.stopAutoPlay();
    }


    /**
     * 透明状态栏
     */
    private void setImmerseLayout() {
        // From Lollipop, content is laid out under a transparent status bar; from M, the
        // light-status-bar flag also switches to dark icons. Below Lollipop nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            // 设置状态栏底色为透明
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable be thrown without a throws clause; it never
        // returns, and the RuntimeException return type lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }

}
