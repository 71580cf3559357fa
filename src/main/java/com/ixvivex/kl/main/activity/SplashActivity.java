/*
 * Decides the first screen at startup under the "/app/splash" route. On the very first run it
 * hands off to GuidePageActivity. Otherwise, when neither MainActivity nor LoginActivity is alive,
 * it fades the root view in. When the fade ends it opens MainActivity, plus any jump_path, if the
 * ISLOGIN preference is set, or LoginActivity if it is not. On first use it requests runtime
 * permissions before that and continues once results arrive, whatever they are. Later launches use
 * initCodeLogic, which also opens gesture verification when it is enabled.
 */
package com.ixvivex.kl.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ActivityUtils;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.registered.LoginActivity;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.kl.utils.ToActivityUtil;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.router.KIMRouter;
import com.ixvivex.kuliaobase.utils.GestureManager;
import com.ixvivex.kuliaobase.utils.ThreadUtils;

import java.util.List;

/**
 * Must match PATH_SPLASH_ACTIVITY in SchemaFilterActivity, which routes cold-start links here.
 */
@Route(path = "/app/splash")
public class SplashActivity extends KLActivity {
    private final static String GUIDE = "guidepage";
    /**
     * Requested together in one dialog, only on first use and API 23 or higher; the grant results
     * are never inspected.
     */
    private static final String[] permissions = {"android.permission.READ_PHONE_STATE",
            "android.permission.READ_CONTACTS", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
    private AlphaAnimation animation;
    private View rootLayout;
    /**
     * Both defaults are replaced in onCreate by the stored preference values.
     */
    private boolean isFirstUseApp = true;
    private boolean isFirstShow = true;//首次启动APP 到引导页面
    private Context context;

    /**
     * Starts a fresh splash screen from the guide page with the extra "from" set to GUIDE.
     */
    public static void startFromGuide(GuidePageActivity guidePageActivity) {
        LogManager.i("====startFromGuide==");
        Intent intent = new Intent(guidePageActivity, SplashActivity.class);
        intent.putExtra("from", GUIDE);
        guidePageActivity.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = SplashActivity.this;
        rootLayout = findViewById(R.id.splash_root);
        isFirstUseApp = PreferenceUtils.getPrefBoolean(this, "isFirstUseApp", true);
        isFirstShow = PreferenceUtils.getPrefBoolean(this, "isFirstShow", true);
        // First show goes to the guide and finishes at once, with no animation or delayed
        // navigation.
        if (isFirstShow) {
            ToActivityUtil.toActivity(this, GuidePageActivity.class);
            finish();
        } else if (checkIsTaskRoot()) {
            if (isFirstUseApp) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The answer arrives in onRequestPermissionsResult, which continues the flow
                    // whatever request code is returned.
                    requestPermissions(permissions, 100);
                } else {
                    // Below API 23 permissions are granted at install, so the flow continues
                    // immediately.
                    initCodeLogicPermission();
                }
            } else {
                initCodeLogic();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the stored flag is cleared, so later launches take initCodeLogic; the in-memory
        // field stays true, which keeps the 3000 ms delay for this run.
        PreferenceUtils.setPrefBoolean(this, "isFirstUseApp", false);
        initCodeLogicPermission();
    }

    @Override
    protected int statusBarColor() {
        return Color.TRANSPARENT;
    }

    @Override
    protected boolean fitsSystemWindows() {
        return false;
    }

    /**
     * Back is ignored so the splash cannot be left before the delayed navigation runs.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Scans every live activity; a single MainActivity or LoginActivity instance makes the result
     * false.
     */
    private boolean checkIsTaskRoot() {
        boolean isTaskRoot = true;
        List<Activity> allActivities = ActivityUtils.getActivityList();
        for (Activity mActivity : allActivities) {
            if (mActivity.getClass() == MainActivity.class || mActivity.getClass() == LoginActivity.class) {
                isTaskRoot = false;
            }
        }
        return isTaskRoot;
    }

    @SuppressLint("WrongConstant")
    protected void initCodeLogicPermission() {
        animation = new AlphaAnimation(0.3f, 1.0f);
        // First use waits 3000 ms, later launches 2000 ms; the delayed callback below uses the
        // same duration, so navigation happens as the fade ends.
        animation.setDuration(isFirstUseApp ? 3000 : 2000);
        ThreadUtils.runOnUIDelayed(new ThreadUtils.UICallBack() {
            @Override
            public void next() {
                boolean login;
                login = PreferenceUtils.getPrefBoolean(context, PreferenceModel.ISLOGIN, false);
                if (!isFirstShow) {
                    if (login) {
                        dispatcher();
                        finish();
                    } else {
                        ToActivityUtil.toActivity(SplashActivity.this, LoginActivity.class);
                        SplashActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        finish();
                    }
                }
            }
        }, animation.getDuration());
        startAnimation();
    }

    protected void initCodeLogic() {
        animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(isFirstUseApp ? 3000 : 2000);
        ThreadUtils.runOnUIDelayed(new ThreadUtils.UICallBack() {
            @Override
            public void next() {
                boolean login;
                login = PreferenceUtils.getPrefBoolean(context, PreferenceModel.ISLOGIN, false);
                if (!isFirstShow) {
                    if (login) {
                        dispatcher();
                    } else {
                        ToActivityUtil.toActivity(SplashActivity.this, LoginActivity.class);
                        SplashActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                    //判断是否开启了手势密码
                    if (GestureManager.getInstance().isOpenGesture()) {
                        KIMRouter.start("/user/setting/gestureVerify");
                    }
                    finish();
                }
            }
        }, animation.getDuration());
        startAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Depends on rootLayout and animation, which onCreate and the two init methods set first.
     */
    private void startAnimation() {
        rootLayout.startAnimation(animation);
    }

    // 调度跳转
    private void dispatcher() {
        // Filled only when SchemaFilterActivity routed a link with a path through the splash
        // screen.
        String jumpPath = getIntent().getStringExtra("jump_path");
        // MainActivity always opens first, so a routed page is started after it.
        ToActivityUtil.toActivity(SplashActivity.this, MainActivity.class);
        SplashActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        if (jumpPath == null || jumpPath.isEmpty()) return;
        // Passes every extra, including jump_path and the copied query parameters, to the target
        // route.
        KIMRouter.start(jumpPath, getIntent().getExtras());
    }
}
