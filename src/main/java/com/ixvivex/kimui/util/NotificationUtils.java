/*
 * Posts, sounds and cancels the app's chat and call notifications through one shared instance.
 * init() sets its NotificationManager and creates the two channels; until init() runs, calls that
 * post or cancel through that manager do nothing. An IM message goes showIMDefault → showDefault,
 * which loads the conversation avatar asynchronously, → notificationNotify, which builds and posts
 * the notification. Calls take the same path through showMediaDefault. Each posted tag is recorded
 * in the KMHelper cache so the cancel methods can remove both the notification and its record,
 * while showIMOnlySoundAndVibrate plays a tone and vibration without any notification, throttled
 * by the shared playTime.
 */
package com.ixvivex.kimui.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ixvivex.kimui.R;
import com.ixvivex.kimui.app.KimUI;
import com.ixvivex.kimui.app.KimUIConfig;
import com.ixvivex.kimui.audio.AudioPlayManager;
import com.ixvivex.kimui.proxy.ImuiImage;
import com.ixvivex.kuliaobase.base.Common;

import java.util.List;
import java.util.Locale;

/**
 * Description: 通知栏管理工具类
 */
public class NotificationUtils {

    /**
     * System notification service, assigned only in init(); it is null until then, and every use
     * checks for that.
     */
    private NotificationManager nm;
    /**
     * Wall-clock time in milliseconds of the last tone or vibration allowed by
     * showIMOnlySoundAndVibrate; it starts at 0, so the first call is never throttled.
     */
    private long playTime;

    /**
     * Holder idiom: the JVM creates INSTANCE when this nested class is first initialized, which
     * happens on the first ins() call, and class-initialization locking ensures it is created only
     * once.
     */
    private static final class NotificationUtilsHolder {
        private static final NotificationUtils INSTANCE = new NotificationUtils();
    }

    public static NotificationUtils ins() {
        return NotificationUtilsHolder.INSTANCE;
    }

    /**
     * Must run before any notification is shown or cancelled, because this is the only place nm is
     * assigned; a repeated call fetches the service again and only adds channels that are still
     * missing.
     */
    public void init() {
        nm = (NotificationManager) KimUI.ins().context().getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel();
    }

    /**
     * 创建基础通知渠道
     */
    private void createNotificationChannel() {
        if (nm == null) {
            return;
        }
        // Channels exist only from Android 8.0; on earlier versions notificationNotify uses
        // per-notification defaults instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasNewMessageChannel = false;
            boolean hasMediaChannel = false;
            // Existing channels are scanned first so that a channel is created only when it is
            // absent, and an existing channel's settings are left in place.
            List<NotificationChannel> notificationChannels = nm.getNotificationChannels();
            for (NotificationChannel notificationChannel : notificationChannels) {
                switch (notificationChannel.getId()) {
                    case KimUIConfig.IM_NOTIFICATION_CHANNEL_ID:
                        hasNewMessageChannel = true;
                        break;
                    case KimUIConfig.MEDIA_NOTIFICATION_CHANNEL_ID:
                        hasMediaChannel = true;
                        break;
                }
            }
            if (!hasNewMessageChannel) {
                // High importance lets the notification show as a heads-up; lights and vibration
                // are enabled for the chat channel.
                NotificationChannel chatChannel = new NotificationChannel(KimUIConfig.IM_NOTIFICATION_CHANNEL_ID, KimUIConfig.IM_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                chatChannel.enableLights(true);
                chatChannel.enableVibration(true);
                nm.createNotificationChannel(chatChannel);
            }

            // The call channel gets the same high-importance setup; setChannelId in
            // notificationNotify decides which channel a notification uses.
            if (!hasMediaChannel) {
                NotificationChannel chatChannel = new NotificationChannel(KimUIConfig.MEDIA_NOTIFICATION_CHANNEL_ID, KimUIConfig.MEDIA_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                chatChannel.enableLights(true);
                chatChannel.enableVibration(true);
                nm.createNotificationChannel(chatChannel);
            }
        }
    }

    /**
     * IM新消息提醒
     */
    public void showIMDefault(String targetId, int chatType, String title, String content, PendingIntent intent) {
        // The per-conversation mute is checked first, then the global new-message switch; either
        // one drops the message before any channel lookup or avatar load.
        if (KMHelper.instance().isUserMuted(targetId, chatType)) {
            //当前会话已设置免打扰
            return;
        }
        if (!Common.getCommonProxy().showNewMsgNotification()) {
            //新消息通知已关闭
            return;
        }

        boolean sound;
        boolean vibrate;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Android 8.0后获取NotificationChannel中的声音配置来决定是否有声音和振动
            if (nm == null) {
                return;
            }
            // If the IM channel cannot be found, for example because init() never created it,
            // sound and vibration both default to on.
            NotificationChannel chatChannel = null;
            List<NotificationChannel> notificationChannels = nm.getNotificationChannels();
            for (NotificationChannel notificationChannel : notificationChannels) {
                if (KimUIConfig.IM_NOTIFICATION_CHANNEL_ID.equals(notificationChannel.getId())) {
                    chatChannel = notificationChannel;
                    break;
                }
            }
            if (chatChannel != null) {
                sound = chatChannel.getSound() != null;
                vibrate = chatChannel.shouldVibrate();
            } else {
                sound = true;
                vibrate = true;
            }
        } else {
            // Before 8.0 the app's own sound and vibrate switches decide; the ringer mode is
            // applied later in notificationNotify.
            sound = Common.getCommonProxy().isNewMsgSoundSwitched();
            vibrate = Common.getCommonProxy().isNewMsgVibrateSwitched();
        }
        // The tag is built from targetId and chatType with the IM_NOTIFICATION_TAG format, so each
        // conversation gets its own tag under the shared IM id, and a newer message from the same
        // conversation replaces its earlier notification instead of stacking.
        String cacheKey = String.format(Locale.getDefault(), KimUIConfig.IM_NOTIFICATION_TAG, targetId, chatType);
        showDefault(KimUIConfig.IM_NOTIFICATION_CHANNEL_ID, KimUIConfig.IM_NOTIFICATION_ID, cacheKey, targetId, chatType, title, content, intent, sound, vibrate, true);
        // The tag is recorded as soon as posting is requested so that cancelAllIM can find it; the
        // notification itself is posted later, from an avatar callback.
        KMHelper.instance().addNotificationToCache(cacheKey);
    }

    /**
     * 音视频通话提醒
     */
    public void showMediaDefault(String targetId, int chatType, String title, String content, PendingIntent intent) {
        // Calls use one fixed tag, no sound or vibration, and isSwipeDel false, so the
        // notification is ongoing. Unlike IM messages, no mute or global-switch check is made.
        showDefault(KimUIConfig.MEDIA_NOTIFICATION_CHANNEL_ID, KimUIConfig.MEDIA_NOTIFICATION_ID, KimUIConfig.MEDIA_NOTIFICATION_TAG, targetId, chatType, title, content, intent, false, false, false);
        KMHelper.instance().addNotificationToCache(KimUIConfig.MEDIA_NOTIFICATION_TAG);
    }

    /**
     * 创建默认消息通知
     */
    private void showDefault(String channelId, int id, String tag, String targetId, int chatType, String title, String content, PendingIntent intent, boolean sound, boolean vibrate, boolean isSwipeDel) {
        // Only chatType 1 (user) and 2 (group) are handled; any other value loads nothing and
        // posts nothing. The notification is posted from the image callbacks, so it appears after
        // showDefault has already returned.
        if (chatType == 1) {
            //用户消息通知
            String avatar = ContactUtils.avatarByUserID(targetId);
            ImuiImage.getProxy().loadNoticeAvatar(avatar, userOptions, new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // On load failure the bundled default avatar is decoded and the
                            // notification is still posted, so a failed image never drops the
                            // notification.
                            Bitmap defaultBitmap = BitmapFactory.decodeResource(KimUI.ins().context().getResources(), R.drawable.default_avatar);
                            notificationNotify(channelId, id, tag, title, content, defaultBitmap, intent, sound, vibrate, isSwipeDel);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets the image loader go on to deliver the bitmap to
                            // the SimpleTarget below, which posts the notification.
                            return false;
                        }
                    },
                    new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            notificationNotify(channelId, id, tag, title, content, resource, intent, sound, vibrate, isSwipeDel);
                        }
                    });
        } else if (chatType == 2) {
            //群组消息通知
            String avatar = ContactUtils.avatarByGroupID(targetId);
            ImuiImage.getProxy().loadNoticeGroupAvatar(avatar, groupOptions, new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Same fallback as in the user case, but with the group icon.
                            Bitmap defaultBitmap = BitmapFactory.decodeResource(KimUI.ins().context().getResources(), R.drawable.group_icon);
                            notificationNotify(channelId, id, tag, title, content, defaultBitmap, intent, sound, vibrate, isSwipeDel);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    },
                    new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            notificationNotify(channelId, id, tag, title, content, resource, intent, sound, vibrate, isSwipeDel);
                        }
                    });
        }
    }

    /**
     * 发送系统通知栏消息
     */
    private void notificationNotify(String channelId, int id, String tag, String title, String content,
                                    Bitmap largeIcon, PendingIntent contentIntent,
                                    boolean sound, boolean vibrate, boolean isSwipeDel) {
        // Also reached from the image callbacks, so nm is checked here as well.
        if (nm == null) {
            return;
        }
        // The builder starts with the IM channel id; on 8.0+ it is replaced below by channelId, so
        // call notifications land on the media channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(KimUI.ins().context(), KimUIConfig.IM_NOTIFICATION_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis()) //通知产生的时间，会在通知信息里显示
                .setSmallIcon(R.drawable.default_notification_icon_small) //设置小图标
                .setLargeIcon(largeIcon)
                .setAutoCancel(true); //点击后自动取消

        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }

        // IM notifications (isSwipeDel true) can be swiped away; call notifications stay ongoing
        // until cancelMedia removes them.
        builder.setOngoing(!isSwipeDel);

        AudioManager audioManager = (AudioManager) KimUI.ins().context().getSystemService(Context.AUDIO_SERVICE);
        // Without an AudioManager the method returns before notify, so nothing is posted on any
        // Android version.
        if (audioManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        } else {
            // Before 8.0, lights are always on, sound plays only in normal ringer mode, and
            // vibration runs in any mode except silent. For example, sound and vibrate both true
            // in vibrate mode gives DEFAULT_LIGHTS | DEFAULT_VIBRATE.
            int ringContent = audioManager.getRingerMode();
            int defaults = Notification.DEFAULT_LIGHTS;
            if (sound && ringContent == AudioManager.RINGER_MODE_NORMAL) {
                defaults = defaults | Notification.DEFAULT_SOUND;
            }
            if (vibrate && ringContent != AudioManager.RINGER_MODE_SILENT) {
                defaults = defaults | Notification.DEFAULT_VIBRATE;
            }
            // While AudioPlayManager is playing, no defaults are set, so the notification shows
            // without the default lights, sound or vibration.
            if (!AudioPlayManager.getInstance().isPlaying()) {
                builder.setDefaults(defaults);// 设置手机静音或响铃
            }
            builder.setPriority(Notification.PRIORITY_HIGH);
        }
        Notification notification = builder.build();
        // Posting with the same tag and id replaces an existing notification rather than adding a
        // second one.
        nm.notify(tag, id, notification);
    }

    /**
     * 检测声音开关及响铃或震动模式发送提醒声音或震动（无消息栏显示）
     */
    public void showIMOnlySoundAndVibrate(String fromId, int chatType) {
        // Uses the same mute and global-switch gates as showIMDefault, but here the tone and
        // vibration are played directly instead of through a notification.
        if (KMHelper.instance().isUserMuted(fromId, chatType)) {
            //当前会话已设置免打扰
            return;
        }
        if (!Common.getCommonProxy().showNewMsgNotification()) {
            //新消息通知已关闭
            return;
        }
        AudioManager audioManager = (AudioManager) KimUI.ins().context().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }

        int ringerMode = audioManager.getRingerMode();
        boolean sound;
        boolean vibrate;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Android 8.0后获取NotificationChannel中的声音配置来决定是否有声音和振动
            if (nm == null) {
                return;
            }
            NotificationChannel chatChannel = null;
            List<NotificationChannel> notificationChannels = nm.getNotificationChannels();
            for (NotificationChannel notificationChannel : notificationChannels) {
                if (KimUIConfig.IM_NOTIFICATION_CHANNEL_ID.equals(notificationChannel.getId())) {
                    chatChannel = notificationChannel;
                    break;
                }
            }
            if (chatChannel != null) {
                // Unlike showIMDefault, the ringer mode is applied here: sound needs normal mode,
                // and vibration needs any mode except silent.
                sound = chatChannel.getSound() != null && ringerMode == AudioManager.RINGER_MODE_NORMAL;
                vibrate = chatChannel.shouldVibrate() && ringerMode != AudioManager.RINGER_MODE_SILENT;
            } else {
                // With the IM channel missing, both are on, and this branch does not consult the
                // ringer mode.
                sound = true;
                vibrate = true;
            }
        } else {
            sound = Common.getCommonProxy().isNewMsgSoundSwitched() && ringerMode == AudioManager.RINGER_MODE_NORMAL;
            vibrate = Common.getCommonProxy().isNewMsgVibrateSwitched() && ringerMode != AudioManager.RINGER_MODE_SILENT;
        }


        /**确认与上一条消息通知间隔够大则开始消息通知**/
        long curTime = System.currentTimeMillis();
        // Plays at most once per 4000 ms. For example, a play at 10000 ms blocks a call at 12500
        // ms (2500 < 4000) but not one at 14001 ms. playTime advances even when sound and vibrate
        // are both false.
        if (curTime - playTime < 4000) {
            return;
        }
        playTime = curTime;

        if (sound) {
            onlySound();
        }
        if (vibrate) {
            onlyVibrate();
        }
    }

    /**
     * 取消音视频通知
     */
    public void cancelMedia() {
        // Removes the call notification and its cache entry; both use the fixed media tag.
        cancel(KimUIConfig.MEDIA_NOTIFICATION_TAG, KimUIConfig.MEDIA_NOTIFICATION_ID);
        KMHelper.instance().removeNotificationFromCache(KimUIConfig.MEDIA_NOTIFICATION_TAG);
    }

    /**
     * 根据不同消息通知来源取消对应通知
     */
    public void cancel(String tag, int id) {
        // Does nothing before init().
        if (nm == null) {
            return;
        }
        nm.cancel(tag, id);
    }

    /**
     * IM消息取消
     */
    public void cancelIM(String tag) {
        // Callers must pass the same per-conversation tag that showIMDefault built, or nothing is
        // cancelled.
        cancel(tag, KimUIConfig.IM_NOTIFICATION_ID);
        KMHelper.instance().removeNotificationFromCache(tag);
    }

    /**
     * IM消息全部取消（根据KMHelper记录）
     */
    public void cancelAllIM() {
        // Only tags recorded in the KMHelper cache are cancelled, all under the IM id; the cache
        // is cleared even when nm is null and nothing was cancelled.
        List<String> cache = KMHelper.instance().getNotificationCache();
        if (cache.size() > 0) {
            if (nm != null) {
                for (String tag : cache) {
                    nm.cancel(tag, KimUIConfig.IM_NOTIFICATION_ID);
                }
            }
            KMHelper.instance().removeAllNotification();
        }
    }

    /**
     * 取消所有消息通知
     */
    public void cancelAll() {
        if (nm == null) {
            return;
        }
        // Cancels every notification this app posted, including calls; the KMHelper tag cache is
        // left as it is.
        nm.cancelAll();
    }

    /**
     * 单独播放通知提示音
     */
    private void onlySound() {
        // The audio service is fetched again on each call rather than kept in a field.
        AudioManager mAudioManager = (AudioManager) KimUI.ins().context().getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager == null) {
            return;
        }
        // Only when device audio is already in normal mode, switches speakerphone on and leaves it
        // that way after the tone; call or communication modes are left as they are.
        if (mAudioManager.getMode() == AudioManager.MODE_NORMAL) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setSpeakerphoneOn(true);
        }
        // Each call creates a new Ringtone for the device's default notification tone, so
        // isPlaying is checked on that fresh object.
        Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringRtt = RingtoneManager.getRingtone(KimUI.ins().context(), ringUri);
        if (!ringRtt.isPlaying()) {
            ringRtt.play();
        }
    }

    /**
     * 单独触发震动
     */
    @SuppressLint("MissingPermission")
    private void onlyVibrate() {
        Vibrator vibrator = (Vibrator) KimUI.ins().context().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        // Before 8.0 the pattern is: wait 100 ms, buzz 100, wait 100, buzz 100, which gives two
        // short pulses, and -1 means no repeat. On 8.0+ a single 100 ms pulse at the default
        // amplitude (-1) is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            vibrator.vibrate(new long[]{100, 100, 100, 100}, -1); //震动2次
        } else {
            vibrator.vibrate(VibrationEffect.createOneShot(100, -1));
        }
    }

    /**
     * Placeholder and error image for group avatars in showDefault; as instance fields, these
     * options are built when the singleton is created.
     */
    private RequestOptions groupOptions = new RequestOptions()
            .placeholder(R.drawable.group_icon)
            .error(R.drawable.group_icon);

    /**
     * Placeholder and error image for user avatars in showDefault.
     */
    private RequestOptions userOptions = new RequestOptions()
            .placeholder(R.drawable.default_avatar)
            .error(R.drawable.default_avatar);
}
