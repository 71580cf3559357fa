/*
 * Sets up the app process at startup: utilities, networking, crash handling, settings, the UI kit,
 * two IM clients, the Bluetooth device manager, the emoji kit and activity lifecycle tracking. In
 * the main process only, IM SDK callbacks for a remote kick-off or a failed authentication first
 * sync health data if it was initialized, then destroy the device connection and take one of two
 * logout paths. logoutPas clears local session state and shows the account-conflict dialog.
 * tokenInvalidLogout goes through logout, which also logs the SDK out and, once that completes,
 * reopens MainActivity if any activity is started. The lifecycle observer keeps the
 * started-activity count, the top activity and the saved font scale that these paths depend on.
 */
package com.ixvivex.kl.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.allefen.kimsdk.kimchat.KimClient;
import com.allefen.kimsdk.kimchat.KimParameter;
import com.ixvivex.kimui.app.KimUI;
import com.ixvivex.kimui.event.LogutEvent;
import com.ixvivex.kimui.ui.activity.KAudioActivity;
import com.ixvivex.kimui.ui.activity.KVideoActivity;
import com.ixvivex.kimui.util.NotificationUtils;
import com.ixvivex.kl.expression.ExpDataManager;
import com.ixvivex.kl.healthy.SyncDataManager;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.personalhomepage.model.SettingsManager;
import com.ixvivex.kl.proxy.Proxy;
import com.ixvivex.kl.test.location.LocationManager;
import com.ixvivex.kl.utils.ActivityUtils;
import com.ixvivex.kl.utils.FileUtils;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.kl.utils.ResUtils;
import com.ixvivex.kl.widget.AccountConflictDialog;
import com.ixvivex.ixvivex.BuildConfig;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.app.KBaseApp;
import com.ixvivex.kuliaobase.base.Common;
import com.ixvivex.kuliaobase.bluetooth.connect.SingleDeviceConnectManager;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.network.KIMNetWorkManager;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.user.UserDefault;
import com.ixvivex.kuliaobase.view.helper.DialogHelper;
import com.lqr.emoji.LQREmotionKit;

import java.text.SimpleDateFormat;

import ixvivex.com.kimsdk.external.assistant.AuthFailListener;
import ixvivex.com.kimsdk.external.assistant.DynamicListener;
import ixvivex.com.kimsdk.external.assistant.KickOffListener;
import ixvivex.com.kimsdk.external.assistant.LogOutCallback;

public class KlApplication extends KBaseApp {
    /**
     * Set in onCreate and returned by getContext and getInstance; it is null until onCreate runs.
     */
    public static KlApplication context;
    /**
     * Number of activities between onStart and onStop; above zero means some screen is visible,
     * which tokenInvalidLogout checks before relaunching MainActivity.
     */
    private int mStartedActivityCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls because initImSdk, the device manager init and the emoji
        // loader below read this static field rather than this.
        context = this;
        LocationManager.init(this);
        ToastManager.init(this);
        KIMNetWorkManager.init(this);
        CrashHander.getInstance().init();
        Proxy.init();
        SettingsManager.init(this);
        KimUI.ins().init(this);
        //初始化IM sdk
        initImSdk();
        // Unlike initImSdk, this runs in every process, so the call-screen client is configured
        // even where the messaging SDK is skipped.
        initImMedia();
        SingleDeviceConnectManager.init(context,false);
        setupApplicationForegroundObserver();
        // Emoji images are loaded through Glide; any exception is printed and swallowed, so a
        // failed load leaves the ImageView as it was.
        LQREmotionKit.init(context, (context, url, imageView) -> {
            //加载网络图片
            try {
                Glide.with(context).load(url).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        Common.getCommonProxy().setMainActivity(MainActivity.class);
    }

    private void initImMedia() {

        KimClient.getInstance().init(this);
        KimParameter.getInstance().setGoAudioActivity(KAudioActivity.class);
        KimParameter.getInstance().setGoVideoActivity(KVideoActivity.class);

        // Dispatcher and P2P hosts and ports come from BuildConfig fields, so they change per
        // build variant rather than at runtime.
        KimParameter.getInstance().setDISPATCHER_IP(BuildConfig.IM_MEDIA_DISPATCHER_IP);
        KimParameter.getInstance().setPort_dispatcherTop(BuildConfig.IM_MEDIA_DISPATCHER_PORT);
        KimParameter.getInstance().setP2P_IP(BuildConfig.IM_MEDIA_P2P_IP);
        KimParameter.getInstance().setPort_p2pTop(BuildConfig.IM_MEDIA_P2P_PORT);

    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the blankj utilities used later (AppUtils,
        // TimeUtils, ActivityUtils) are ready by then.
        com.blankj.utilcode.util.Utils.init(this);
    }

    @SuppressLint("SimpleDateFormat")
    public void initImSdk() {
        LogManager.appLog().file("initImSdk", "---isMainProcess:" + com.ixvivex.kuliaobase.utils.Utils.isMainProcess());
        // Returning here in secondary processes means the SDK, its three listeners and the Dynamic
        // receiver are set up only once, in the main process.
        if (!com.ixvivex.kuliaobase.utils.Utils.isMainProcess()) {
            return;
        }
        ixvivex.com.kimsdk.external.KimClient imSdk = ixvivex.com.kimsdk.external.KimClient.getInstance();
        imSdk.init(context);
        /**
         * 异地强制下线回调
         */
        imSdk.setKickoffListener(new KickOffListener() {
            @Override
            public void onKickOff() {
                // The sync callback ignores isSuccess and error, so the device teardown, the
                // upload of today's health file (named by the date in yyyyMMdd form) and logoutPas
                // run even when the sync fails.
                if (PreferenceModel.IS_INIT_HEALTHY) {//已经同步过健康数据可以直接调用同步接口
                    //此处调用同步接口
                    PreferenceModel.EXIT_METHOD = false;
                    SyncDataManager.getInstance().syncData(null, (isSuccess, entity, error) -> {
                        LogManager.healthyLog().file("onKickOff:------------logout--isInitHealthy:true");
                        PreferenceModel.EXIT_SYNC_HEALTH = true;
                        SingleDeviceConnectManager.getInstance().destroy();
                        String date = TimeUtils.getNowString(new SimpleDateFormat("yyyyMMdd"));
                        // Called from the sync callback; if that arrives on the main looper,
                        // uploadHealthyFileWithWindow moves the work to a new thread.
                        uploadHealthyFileWithWindow(date);
                        logoutPas();
                    });
                } else {//没有初始化健康数据时不需要同步数据
                    LogManager.healthyLog().file("onKickOff------------logout--isInitHealthy:false");
                    SingleDeviceConnectManager.getInstance().destroy();
                    logoutPas();
                }
            }
        });
        // The dynamic notice (friends' moments row of the messages tab): a friend's new moment sets
        // it until the feed is opened; the "Dynamic" broadcast of a logout clears it.
        ixvivex.com.kimsdk.external.KimClient.addDynamicListener(new DynamicListener() {
            @Override
            public void recFriendDynamicChange(long userId) {
                PreferenceUtils.setPrefBoolean(context, PreferenceModel.IS_DYNAMICREAD, false);
            }

            @Override
            public void recDynamicReplyChange(long userId) {
            }
        });
        // Any "Dynamic" broadcast marks the dynamic notice as read; logout and logoutPas both send
        // one, so a logout clears it.
        BroadcastReceiver dynamicReset = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                PreferenceUtils.setPrefBoolean(c, PreferenceModel.IS_DYNAMICREAD, true);
            }
        };
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(dynamicReset, new IntentFilter("Dynamic"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dynamicReset, new IntentFilter("Dynamic"));
        }
        ixvivex.com.kimsdk.external.KimClient.setAuthFailListener(new AuthFailListener() {
            @Override
            public void onAuthFail() {
                //认证不过
                LogManager.healthyLog().file("onAuthFail------------logout");
                // Same shape as the kick-off handling but goes through tokenInvalidLogout, with no
                // health file upload and no change to the exit flags.
                if (PreferenceModel.IS_INIT_HEALTHY) {//已经同步过健康数据可以直接调用同步接口
                    SyncDataManager.getInstance().syncData(null, (isSuccess, entity, error) -> {
                        LogManager.healthyLog().file("onAuthFail------------logout--isInitHealthy:true");
                        SingleDeviceConnectManager.getInstance().destroy();
                        tokenInvalidLogout();//调用退出
                    });
                } else {//没有初始化健康数据时不需要同步数据
                    LogManager.healthyLog().file("onAuthFail------------logout--isInitHealthy:false");
                    SingleDeviceConnectManager.getInstance().destroy();
                    tokenInvalidLogout();//调用退出
                }
            }
        });
    }

    private void showDialog() {
        // When the app is in the background, a logout notification is posted through the top
        // activity; the conflict dialog is requested either way.
        if (!AppUtils.isAppForeground()) {
            DialogHelper.logoutNotification(ActivityUtils.getTopActivity(),
                    ResUtils.getString(R.string.msg_be_logged_in),
                    ResUtils.getString(R.string.msg_account_offline));
        }
        AccountConflictDialog.show();
    }

    /**
     * Clears the in-memory user, the expression timestamp and IM notifications, and disconnects
     * the call client. It then hands callback to the SDK logout, clears the login flag and stored
     * user info, and broadcasts "Dynamic". The SDK calls callback when its logout finishes.
     */
    public void logout(LogOutCallback callback) {
        UserDefault.clearMemory();
        ExpDataManager.ins().resetLastTime();
        NotificationUtils.ins().cancelAllIM();
        KimClient.getInstance().outConnectLogin();
        ixvivex.com.kimsdk.external.KimClient.getInstance().logout(callback);
        PreferenceUtils.setPrefBoolean(context, PreferenceModel.ISLOGIN, false);
        PreferenceUtils.removePreference(PreferenceManager.getDefaultSharedPreferences(context), PreferenceModel.USER_INFO);
        Intent intent = new Intent("Dynamic");
        sendBroadcast(intent);
    }

    /**
     * Differs from logout: it does not call the SDK logout and keeps USER_INFO. It also posts
     * LogutEvent on RxBus and ends by showing the account-conflict dialog.
     */
    public void logoutPas() {
        UserDefault.clearMemory();
        ExpDataManager.ins().resetLastTime();
        NotificationUtils.ins().cancelAllIM();
        KimClient.getInstance().outConnectLogin();
        PreferenceUtils.setPrefBoolean(context, PreferenceModel.ISLOGIN, false);
        Intent intent = new Intent("Dynamic");
        sendBroadcast(intent);
        RxBus.get().post(new LogutEvent());
        showDialog();
    }

    public void tokenInvalidLogout() {
        this.logout(new LogOutCallback() {
            @Override
            public void operationComplete(int i, String s) {
                // Relaunch only while a screen is visible; CLEAR_TOP finishes activities above an
                // existing MainActivity, and NEW_TASK is needed because startActivity is called on
                // the Application, not on an activity.
                if (mStartedActivityCount > 0) {
                    Intent intent = new Intent(com.blankj.utilcode.util.ActivityUtils.getTopActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    public void uploadHealthyFileWithWindow(String date) {
        // Off the main thread the compress and upload run in place; on the main thread they move
        // to a new thread. A null path from compress means there is nothing to upload.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            String path = FileUtils.compress(date);//压缩
            if (path != null)//是否有需要上传的数据
                FileUtils.upLoadFileWithWindow(path, true);
        } else {
            new Thread(() -> {
                String path = FileUtils.compress(date);//压缩
                if (path != null)//是否有需要上传的数据
                    FileUtils.upLoadFileWithWindow(path, true);
            }).start();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static KlApplication getInstance() {
        return context;
    }

    /**
     * register activity life cycle callback
     */
    private void setupApplicationForegroundObserver() {
        // setup app foreground observer
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The text size saved by ChangeTextSizeActivity (which then restarts the app) is the
                // font scale of every screen, set before the screen inflates its views.
                Configuration config = new Configuration(activity.getResources().getConfiguration());
                config.fontScale = getSharedPreferences("coolchat_textsize", 0).getFloat("textSize", 1f);
                activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Going from 0 to 1 is the move from background to foreground.
                mStartedActivityCount++;
                if (mStartedActivityCount == 1) {
                    // 前台
                    LogUtils.i("=======前台===");
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The resumed activity becomes the top activity that showDialog and getTopActivity
                // use.
                ActivityUtils.setTopActivity(activity);
                LogUtils.i("onActivityResumed---" + activity.getClass().getSimpleName());
                // While the conflict dialog is still flagged as showing, it is shown again on each
                // newly resumed screen other than the splash screen, so it follows the user across
                // screens.
                if (AccountConflictDialog.isShowing() && !(activity.getClass().getSimpleName().equals("SplashActivity"))) {
                    AccountConflictDialog.show();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }


            @Override
            public void onActivityStopped(Activity activity) {
                // Going from 1 to 0 is the move to background.
                mStartedActivityCount--;
                if (mStartedActivityCount == 0) {
                    // 后台
                    LogUtils.i("=======后台===");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only if the destroyed activity is still the top one, so finishing a
                // screen further down does not drop a newer top activity.
                if (ActivityUtils.getTopActivity() == activity)
                    ActivityUtils.setTopActivity(null);
            }
        });
    }

    /**
     * May return null before any activity resumes or after the top activity is destroyed.
     */
    @Nullable
    public static Activity getTopActivity() {
        return ActivityUtils.getTopActivity();
    }
}
