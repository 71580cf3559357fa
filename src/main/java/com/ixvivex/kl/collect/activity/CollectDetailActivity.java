/*
 * Shows one collected item passed in through the "bean" intent extra, and picks one of four
 * content areas by its type: text or URL, image, video, or voice. The header shows the sender's
 * avatar, a display name and the add time, and the share button opens user selection unless the
 * stored file has expired. Video is streamed through a local caching proxy that adds auth headers
 * to its requests. Voice plays from a local cache file if present; otherwise download() goes
 * through the permission aspect to performDownload, which plays the file on success. The voice
 * playback state is shared by playVoice and the stop helpers, and onPause and onDestroy stop
 * playback and close the proxy.
 */
package com.ixvivex.kl.collect.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.headers.HeaderInjector;
import com.ixvivex.kimui.app.KimUIFileHelper;
import com.ixvivex.kimui.audio.AudioPlayManager;
import com.ixvivex.kimui.audio.IAudioPlayListener;
import com.ixvivex.kimui.util.ContactUtils;
import com.ixvivex.kimui.util.DensityUtils;
import com.ixvivex.kimui.widget.circle.CircleImageView;
import com.ixvivex.kl.collect.bean.CollectBean;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.image.callback.DownloadCallback;
import com.ixvivex.kl.image.callback.ImageLoadCallback;
import com.ixvivex.kl.utils.MD5Utils;
import com.ixvivex.kl.utils.SmileUtils;
import com.ixvivex.kl.utils.TimeUtils;
import com.ixvivex.kl.view.CollectVideoPreviewView;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectPermissionManager;
import com.ixvivex.kuliaobase.aspect.annotation.RequestPermission;
import com.ixvivex.kuliaobase.base.Account;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.base.Common;
import com.ixvivex.kuliaobase.data.http.livedata.entity.StorageNameUtil;
import com.ixvivex.kuliaobase.toast.ToastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class CollectDetailActivity extends BaseActivity {
    /**
     * Built once in the static initializer; each download() call wraps it in a fresh join point.
     */
    private static JoinPoint.StaticPart downloadStaticPart;

    private RelativeLayout rlTitle;
    private RelativeLayout rlTopLeftBack;
    private ImageView imgBack;
    private TextView tvTitle;
    private RelativeLayout rlShare;

    private CircleImageView ivAvatar;
    private TextView tvNickname;
    private TextView tvAddTime;

    private ScrollView svTextContent;
    private TextView tvContent;

    private ImageView imgContent;

    private LinearLayout llVoiceRoot;
    private LinearLayout llVoice;
    ImageView voiceContent;
    private TextView voiceLength;

    private CollectVideoPreviewView videoPlayer;

    private CollectBean currentCollect;

    /**
     * Created only for video items, so it stays null for every other type.
     */
    private HttpProxyCacheServer proxy;

    /**
     * The default avatar shows while loading and on error, and no disk cache is used.
     */
    private RequestOptions options = new RequestOptions()
            .placeholder(R.drawable.default_avatar)
            .error(R.drawable.default_avatar)
            .diskCacheStrategy(DiskCacheStrategy.NONE);

    /**
     * Screen width in pixels, set in initView and used to size the voice bubble.
     */
    private int screenWidth;

    static {
        initStaticParts();
    }

    // Join point description of download(), used by the storage permission aspect
    private static void initStaticParts() {
        Factory factory = new Factory("CollectDetailActivity.java", CollectDetailActivity.class);
        downloadStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "download", "com.ixvivex.kl.collect.activity.CollectDetailActivity", "", "",
                        "", "void"), 262);
    }

    /**
     * The extra key "bean" must match the key initData reads back with getSerializableExtra.
     */
    public static void start(Activity context, CollectBean bean) {
        Intent intent = new Intent(context, CollectDetailActivity.class);
        intent.putExtra("bean", bean);
        context.startActivity(intent);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_collect_detail;
    }

    @Override
    protected void initView() {
        rlTitle = findViewById(R.id.rl_title);
        rlTopLeftBack = findViewById(R.id.rl_top_left_back);
        imgBack = findViewById(com.ixvivex.kimui.R.id.img_back);
        tvTitle = findViewById(R.id.tvTitle);
        rlShare = findViewById(R.id.rlShare);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvNickname = findViewById(R.id.tv_nickname);
        tvAddTime = findViewById(R.id.tv_add_time);
        svTextContent = findViewById(R.id.svTextContent);
        tvContent = findViewById(R.id.tvContent);
        imgContent = findViewById(R.id.imgContent);
        llVoiceRoot = findViewById(R.id.llVoiceRoot);
        llVoice = findViewById(R.id.llVoice);
        voiceContent = findViewById(R.id.voiceContent);
        voiceLength = findViewById(R.id.voiceLength);
        videoPlayer = findViewById(R.id.videoPlayer);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // If the extra is missing, the method returns before any content or listener is set up.
        currentCollect = (CollectBean) getIntent().getSerializableExtra("bean");
        if (currentCollect == null) {
            return;
        }
        // INVISIBLE, unlike GONE, keeps the share button's space in the title bar for voice items.
        rlShare.setVisibility(currentCollect.getType() == Common.CollectType.VOICE ? View.INVISIBLE : View.VISIBLE);
        rlShare.setOnClickListener(v -> {
            // Only image, video and file items are checked for expiry; the check uses the source
            // type and the file name taken from the content path.
            if ((currentCollect.getType() == Common.CollectType.IMG
                    || currentCollect.getType() == Common.CollectType.VIDEO
                    || currentCollect.getType() == Common.CollectType.FILE)
                    && StorageNameUtil.expire(currentCollect.getSourceType(), FileUtils.getFileName(currentCollect.getContent()), null)) {
                ToastManager.getInstance().shortToast(R.string.file_expire_not_share);
                return;
            }
            ArrayList<CollectBean> collectBeans = new ArrayList<>();
            collectBeans.add(currentCollect);
            CollectShareSelUserActivity.start(CollectDetailActivity.this, collectBeans);
        });
        ImageManager.getInstance().net().setModule("im-avatar").setType("https://im.example:7443/api/fs/get/%s?fileId=%s").setImageId(currentCollect.getHeadPortrait()).setOption(options).load(ivAvatar,null);
        // The contact display name is preferred; a 12-character name becomes its first 10
        // characters plus "...". An empty or null name falls back to the collected user name.
        String remark = ContactUtils.displayName(currentCollect.getUserId(), 1);
        if (!TextUtils.isEmpty(remark)) {
            if (remark.length() > 10) {
                remark = remark.substring(0, 10) + "...";
            }
            tvNickname.setText(remark);
        } else {
            tvNickname.setText(currentCollect.getUserName());
        }
        tvAddTime.setText(TimeUtils.formatCollectionTime(currentCollect.getAddTime()));
        // Each case shows exactly one content area and hides the other three. Types with no case,
        // such as FILE, load no content and leave the views at their layout visibility.
        switch (currentCollect.getType()) {
            case TEX:
            case URL:
                svTextContent.setVisibility(View.VISIBLE);
                imgContent.setVisibility(View.GONE);
                llVoiceRoot.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.GONE);
                // Emoji codes in the text are replaced with image spans before the text is shown.
                SpannableString span = SmileUtils.replaceEmojicon(this, currentCollect.getBigTxt());
                tvContent.setText(span, TextView.BufferType.SPANNABLE);
                break;
            case IMG:
                svTextContent.setVisibility(View.GONE);
                imgContent.setVisibility(View.VISIBLE);
                llVoiceRoot.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.GONE);
                // An error and an expired file both show the same failure drawable.
                ImageManager.getInstance().net().setModule(currentCollect.getSourceType()).setType("https://im.example:7443/api/fs/get/%s?fileId=%s").setImageId(currentCollect.getContent()).load(imgContent ,new ImageLoadCallback() {
                    @Override
                    public void error(String url) {
                        imgContent.setImageResource(R.drawable.imageloadfailure);
                    }

                    @Override
                    public void expire(String url) {
                        imgContent.setImageResource(R.drawable.imageloadfailure);
                    }

                });
                break;
            case VIDEO:
                svTextContent.setVisibility(View.GONE);
                imgContent.setVisibility(View.GONE);
                llVoiceRoot.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.VISIBLE);
                String fileId=currentCollect.getContent();
                //地址
                String url=String.format("%s%s?fileId=%s", "https://im.example:7443/api/fs/get/", currentCollect.getSourceType(),fileId);
                //构建缓存
                proxy = new HttpProxyCacheServer.Builder(this)
                        .headerInjector(new UserAgentHeadersInjector(fileId))
                        .cacheDirectory(new File(KimUIFileHelper.ins().getCollectVideoCacheDir()))
                        .build();
                // The player reads from the local proxy address, not from the remote URL.
                String proxyUrl = proxy.getProxyUrl(url);
                JzvdStd jzvdStd = findViewById(R.id.videoPlayer);
                JZDataSource dataSource = new JZDataSource(proxyUrl);
                //设置请求头
                HashMap<String, String> map = new HashMap<>();
                map.put("appType", "KIM");
                map.put("actNo", Account.getAccountProxy().getActNo());
                // The digest is the MD5 of the file id joined with the current token, the same
                // value UserAgentHeadersInjector computes.
                map.put("digest", MD5Utils.md5(fileId + UserDataManager.getToken()));

                dataSource.headerMap = map;
                jzvdStd.fullscreenButton.setVisibility(View.GONE);
                jzvdStd.setUp(dataSource,0);
                ImageManager.getInstance().net().setModule(currentCollect.getSourceType()).setType("https://im.example:7443/api/fs/get/%s?fileId=%s").setImageId(currentCollect.getVideoCover()).load(jzvdStd.thumbImageView,null);
                // Playback starts as soon as the detail screen opens, after the cover is
                // requested.
                jzvdStd.startVideo();
                break;
            case VOICE:
                svTextContent.setVisibility(View.GONE);
                imgContent.setVisibility(View.GONE);
                llVoiceRoot.setVisibility(View.VISIBLE);
                videoPlayer.setVisibility(View.GONE);
                // screenWidth / 2 / 120 is integer division, so the fraction is dropped first. For
                // example, 1080 px gives 540 / 120 = 4, and a 10-second clip gives 40 px before 65
                // dp is added.
                int width = (int) ((screenWidth / 2 / 120) * currentCollect.getDuration());
                ViewGroup.LayoutParams layoutParams = llVoice.getLayoutParams();
                layoutParams.width = width + DensityUtils.dp2px(65);
                // The bubble is capped at half the screen width, for example 540 px on a 1080 px
                // screen.
                if (layoutParams.width > screenWidth * 0.5) {
                    layoutParams.width = (int) (screenWidth * 0.5);
                }
                llVoice.setLayoutParams(layoutParams);
                // Shows the duration followed by two apostrophes, for example "12''".
                voiceLength.setText(String.format("%s''", currentCollect.getDuration() + ""));
                llVoice.setOnClickListener(v -> {
                    String fileName = FileUtils.getFileName(currentCollect.getContent());
                    String filePath = KimUIFileHelper.ins().getCollectVoiceCacheDir() + fileName;
                    // A cached file plays at once; otherwise expiry is checked before starting a
                    // download.
                    if (FileUtils.isFileExists(filePath)) {
                        playVoice(filePath, voiceContent);
                    } else {
                        if (currentCollect.getType() == Common.CollectType.VOICE
                                && StorageNameUtil.expire(currentCollect.getSourceType(), fileName, null)) {
                            ToastManager.getInstance().shortToast(R.string.file_expire);
                            return;
                        }
                        // The call goes through the permission aspect rather than straight to
                        // performDownload.
                        download();
                    }
                });
                break;
        }
    }

    /**
     * Downloads the voice file into the collect voice cache directory, named from the item's
     * content. On success it dismisses the activity's loading dialog and plays the downloaded
     * path. On failure it dismisses the dialog and shows a toast. Progress updates are ignored.
     */
    static void performDownload(CollectDetailActivity activity, JoinPoint joinPoint) {
        ImageManager.getInstance().download(activity.currentCollect.getSourceType(), KimUIFileHelper.ins().getCollectVoiceCacheDir(), activity.currentCollect.getContent(), new DownloadCallback() {
            @Override
            public void progress(int percent) {

            }

            @Override
            public void next(String filePath) {
                activity.loadingDialog().dismiss();
                activity.playVoice(filePath, activity.voiceContent);
            }

            @Override
            public void failed(int code, String msg) {
                activity.loadingDialog().dismiss();
                ToastManager.getInstance().shortToast("下载失败");
            }
        });
    }

    // The permission aspect runs performDownload once the storage permission is granted
    @RequestPermission(permissions = "android.permission-group.STORAGE")
    public void download() {
        // Any throwable from the aspect, checked ones included, passes through rethrow unchanged,
        // so the method declares no exceptions.
        try {
            JoinPoint joinPoint = Factory.makeJP(downloadStaticPart, this, this);
            AspectPermissionManager manager = AspectPermissionManager.aspectOf();
            // CollectDetailActivity$AjcClosure1.run reads index 0 as the activity and index 1 as
            // the join point.
            Object[] state = {this, joinPoint};
            manager.processMethod(new CollectDetailActivity$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * These hold the image showing the current playback and its frame animation; playVoice sets
     * them and the stop helpers act on them.
     */
    private ImageView voiceImg;
    private AnimationDrawable voiceAnimation;

    private void stopPlayVoice() {
        // Resets the shared player and then returns the icon to its idle frame.
        AudioPlayManager.getInstance().reset();
        stopVoiceAnimation();
    }

    private void stopVoiceAnimation() {
        if (voiceAnimation != null) {
            // Selecting frame 0 before stopping leaves the icon on its first frame instead of
            // wherever the animation paused.
            voiceAnimation.selectDrawable(0);
            voiceAnimation.stop();
        }
    }

    private void startVoiceAnimation() {
        if (voiceAnimation != null) {
            // Stops first so a restart always begins at frame 0.
            stopVoiceAnimation();
            voiceAnimation.start();
        }
    }

    final void playVoice(String path, ImageView image) {
        // Tapping the image that is already playing acts as a toggle and only stops playback.
        if (voiceImg != null && voiceImg == image && AudioPlayManager.getInstance().isPlaying()) {
            stopPlayVoice();
            return;
        }
        if (voiceAnimation != null && voiceAnimation.isRunning()) {
            stopVoiceAnimation();
            voiceAnimation = null;
        }
        // The previous image gets a fresh animation drawable, so it no longer shows a stopped
        // mid-animation frame.
        if (voiceImg != null) {
            voiceImg.setImageResource(R.drawable.audio_animation_left_list);
            voiceImg = null;
        }
        voiceImg = image;
        voiceImg.setImageResource(R.drawable.audio_animation_left_list);
        // The cast relies on the audio_animation_left_list resource being an animation-list
        // drawable.
        voiceAnimation = (AnimationDrawable) voiceImg.getDrawable();
        // The speaker or earpiece choice comes from a common setting. The listener starts the
        // animation on start and rewinds it on stop or completion.
        AudioPlayManager.getInstance().startPlay(this, Uri.fromFile(new File(path)), Common.getCommonProxy().getSpeakerOnOrOff(), new IAudioPlayListener() {
            @Override
            public void onStart(Uri uri) {
                startVoiceAnimation();
            }

            @Override
            public void onStop(Uri uri) {
                stopVoiceAnimation();
            }

            @Override
            public void onComplete(Uri uri) {
                stopVoiceAnimation();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When the video player handles the back press itself, the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops voice playback and releases every Jzvd player, so audio does
        // not continue in the background.
        stopPlayVoice();
        Jzvd.releaseAllVideos();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AudioPlayManager.getInstance().stopPlay();
        // The proxy exists only when a video item was shown.
        if (proxy != null) {
            proxy.shutdown();
        }
        super.onDestroy();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Gives the caching proxy the appType, actNo and digest headers for each request it makes to
     * the file server.
     */
    public static class UserAgentHeadersInjector implements HeaderInjector {
        private String fileId;

        UserAgentHeadersInjector(String fileId) {
            this.fileId = fileId;
        }

        @Override
        public Map<String, String> addHeaders(String url) {
            // A new map is built on every call, so the account number and token are read fresh for
            // each request.
            Map<String, String> map = new HashMap<>();
            //设置请求头
            map.put("appType", "KIM");
            map.put("actNo", Account.getAccountProxy().getActNo());
            map.put("digest", MD5Utils.md5(fileId + UserDataManager.getToken()));
            return map;
        }
    }
}
