/*
 * Locks the screen behind a stored gesture pattern. initData reads the saved code and builds a
 * GestureContentView whose callback finishes the activity on a match, or counts a miss and shows
 * how many tries remain. After MAX_COUNT misses it clears the gesture and login preferences and
 * opens the login screen. A tap on the forget link passes through AspectViewClickManager's around
 * advice, which reaches onClickBody through the closure; that handler turns the gesture off and
 * logs out, syncing health data first when needed. Back never simply closes this screen: a second
 * press within one second goes to the home screen.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ActivityUtils;
import com.ixvivex.kl.data.http.api.LoginService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.data.http.bean.KRequestBody;
import com.ixvivex.kl.healthy.SyncDataManager;
import com.ixvivex.kl.main.KlApplication;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.personalhomepage.setting.widget.GestureContentView;
import com.ixvivex.kl.personalhomepage.setting.widget.GestureDrawline;
import com.ixvivex.kl.registered.LoginActivity;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.bluetooth.connect.SingleDeviceConnectManager;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.toast.ToastManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ixvivex.com.kimsdk.external.assistant.LogOutCallback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * @描述 手势密码验证界面
 */
@Route(path = "/user/setting/gestureVerify")
public class GestureVerificationActivity extends BaseActivity implements View.OnClickListener{

    private static final int MAX_COUNT = 5;// 限制最大输错次数
    /**
     * Misses made since this activity was created; checkedFail compares it with MAX_COUNT, so the
     * first miss leaves 5 - 1 = 4 tries.
     */
    private int count = 0;

    private GestureContentView mGestureContentView;
    private FrameLayout mGestureContainer;
    private TextView mTextForget,
            mTextTip
            ;

    private boolean isSysExit = false;//是否返回系统退出

    @Override
    protected boolean fitsSystemWindows() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_gesture_verification;
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK because the given context may not be an activity, and Android
     * requires this flag when starting an activity from a non-activity context.
     */
    public static void startFromBackground(Context context){
        Intent intent = new Intent(context, GestureVerificationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        // initData uses these views for listeners and tip text, so these lookups must run before
        // it.
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        mTextForget = (TextView) findViewById(R.id.text_forget_gesture);
        mTextTip = (TextView) findViewById(R.id.text_tip);
    }

    @Override
    protected void initData(Bundle extras) {
        mTextForget.setOnClickListener(this);
        // Falls back to a built-in default code when none has been saved, so the pattern check
        // always has a value to compare against.
        final String gestureCode = PreferenceUtils.getPrefString(GestureVerificationActivity.this,
                PreferenceModel.GESTURE_CODE, "7412369");
        // 初始化手势密码
         mGestureContentView = new GestureContentView(GestureVerificationActivity.this,
                 true, gestureCode, new GestureDrawline.GestureCallBack() {
             @Override
             public void onGestureCodeInput(String inputCode) {
             }

             @Override
             public void checkedSuccess() {
                 mGestureContentView.clearDrawlineState(0);
                 finish();
             }

             @Override
             public void checkedFail() {
                 count++;
                 mGestureContentView.clearDrawlineState(1300);
                 mTextTip.setVisibility(View.VISIBLE);
                 // Example: on the third miss count is 3, so leftTimes is 5 - 3 = 2; on the fifth
                 // miss it reaches 0 and the block below runs.
                 int leftTimes = MAX_COUNT - count;
                 mTextTip.setText("您还剩余" + leftTimes + "次机会");

                 // 左右移动动画
                 Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerificationActivity.this, R.anim.shake);
                 mTextTip.startAnimation(shakeAnimation);
                 // At the limit, the gesture switch and login flag are set to false and the saved
                 // code and user info are removed, so the user must sign in again; finish() drops
                 // this lock screen behind LoginActivity.
                 if (count >= MAX_COUNT) {
                     PreferenceUtils.setPrefBoolean(GestureVerificationActivity.this, PreferenceModel.IS_OPEN_GESTURE, false);
                     PreferenceUtils.setPrefBoolean(GestureVerificationActivity.this, PreferenceModel.ISLOGIN, false);
                     PreferenceUtils.removePreference(PreferenceManager.getDefaultSharedPreferences(GestureVerificationActivity.this),
                             PreferenceModel.GESTURE_CODE);
                     PreferenceUtils.removePreference(PreferenceManager.getDefaultSharedPreferences(GestureVerificationActivity.this),
                             PreferenceModel.USER_INFO);
                     LoginActivity.start(GestureVerificationActivity.this);
                     finish();
                 }
             }
         });

        // Places the gesture grid inside the container found in initView.
        mGestureContentView.setParentView(mGestureContainer);
    }

    /**
     * Static description of the onClick execution, built once in the static initializer and reused
     * by every click to make that call's JoinPoint.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("GestureVerificationActivity.java", GestureVerificationActivity.class);
        ajc$tjp_0 = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.setting.activity.GestureVerificationActivity", "android.view.View", "view", "", "void"), 133);
    }

    /**
     * Real click handling, reached only when the advice proceeds through the closure; the activity
     * arrives as ajc$this because the method is static.
     */
    static final void onClickBody(final GestureVerificationActivity ajc$this, View view, JoinPoint ajc$tjp_0) {
        switch (view.getId()) {
            case R.id.text_forget_gesture:
                //保存手势密码开启状态
                PreferenceUtils.setPrefBoolean(ajc$this, PreferenceModel.IS_OPEN_GESTURE, false);
                PreferenceUtils.removePreference(PreferenceManager.getDefaultSharedPreferences(ajc$this),
                        PreferenceModel.GESTURE_CODE);
                // When the health module is marked as initialised, exit() waits for the sync
                // callback, which also sets the exit flags and clears IS_INIT_HEALTHY; otherwise
                // exit() runs at once.
                if (PreferenceModel.IS_INIT_HEALTHY) {
                    PreferenceModel.EXIT_METHOD = true;
                    SyncDataManager.getInstance(). syncData(null, (isSyncComplete, result, profile) -> {
                        PreferenceModel.EXIT_SYNC_HEALTH = true;
                        LogManager.healthyLog().file("exit:------------logout--isInitHealthy:true");
                        PreferenceModel.IS_INIT_HEALTHY = false;
                        ajc$this.exit();
                    });
                } else {
                    LogManager.healthyLog().file("exit:------------logout--isInitHealthy:false");
                    ajc$this.exit();
                }
                // Runs right after the sync is started, so in the health branch the activity is
                // finished before the callback calls exit().
                ajc$this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Builds a JoinPoint for this call and hands a closure holding the activity, view and
            // join point to AspectViewClickManager's around advice instead of handling the click
            // directly.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
            AspectViewClickManager aspect = AspectViewClickManager.aspectOf();
            GestureVerificationActivity$AjcClosure1 closure = new GestureVerificationActivity$AjcClosure1(new Object[]{
                    this, view, joinPoint
            });
            aspect.methodAroundClick(closure.linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Throwables from the advice are rethrown unchanged through rethrow, since onClick
            // cannot declare checked exceptions.
            throw rethrow(throwable);
        }
    }

    /**
     * Destroys the device connection, sends the logout request, then signs out of the app session.
     * When that sign-out reports completion, MainActivity is started from the current top activity
     * with CLEAR_TOP.
     */
    private void exit() {
        // 断开连接
        SingleDeviceConnectManager.getInstance().destroy();
        logoutHttp();
        KlApplication.getInstance().logout(new LogOutCallback() {
            @Override
            public void operationComplete(int operationCode, String errorMessage) {
                Intent intent = new Intent(ActivityUtils.getTopActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

    }

    private void logoutHttp() {
        // Builds the logout body from the shared request fields. The call runs on an IO thread and
        // reports on the main thread, and both outcomes are ignored, so exit() does not wait for
        // the server's answer.
        Map<String, Object> data = KRequestBody.getRequestBody();
        KDataBody dataBody = new KDataBody.Builder().setData(data).build();
        LoginService.Factory.api().logout(dataBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<UserInfo>() {
                    @Override
                    protected void onSuccess(ResultBean<UserInfo> resultBean) {
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if (!isSysExit) {
            isSysExit = true;// 按下的如果是BACK，同时没有重复
            ToastManager.getInstance().longToast(getString(R.string.touch_again_to_back));
            // Each first press schedules a Timer task that clears isSysExit after one second, so
            // only two presses within that second count as a double press.
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isSysExit = false; // 取消退出
                }
            }, 1000); // 如果1秒钟内没有再次按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            // A second press opens the launcher home screen without finishing this activity.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }
    }

    // 不声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is; the
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
