/*
 * Searches the user's collected items by keyword or by a chosen collect type. Results are paged
 * from the collect service into a list that a recycler view shows. Typing, the type buttons,
 * pull-to-refresh and load-more all go through getData, which reads the search text and
 * collectTypeStr and advances currentPage only when a page comes back with items. In relay mode a
 * tapped item is handed back to the caller as intent extras. Otherwise files are opened or
 * downloaded, other items open a detail screen, and voice clips play in the list with one animated
 * icon at a time. The click handler, openFile and download pass their bodies to AspectJ aspects
 * through closure classes that call the static aroundBody methods.
 */
package com.ixvivex.kl.collect.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.ixvivex.kimui.app.KimUIFileHelper;
import com.ixvivex.kimui.audio.AudioPlayManager;
import com.ixvivex.kimui.audio.IAudioPlayListener;
import com.ixvivex.kimui.util.OpenFileUtil;
import com.ixvivex.kimui.widget.rv.decoration.SpaceItemDecoration;
import com.ixvivex.kl.collect.adapter.CollectAdapter;
import com.ixvivex.kl.collect.bean.CollectBean;
import com.ixvivex.kl.data.http.api.CollectService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.image.callback.DownloadCallback;
import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectPermissionManager;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.aspect.annotation.RequestPermission;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.base.Common;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.livedata.entity.StorageNameUtil;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 搜索收藏
 */
public class SearchCollectActivity extends BaseActivity implements View.OnClickListener {

    // AspectJ join point descriptors for onClick, openFile and download
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private static JoinPoint.StaticPart ajc$tjp_1 = null;
    private static JoinPoint.StaticPart ajc$tjp_2 = null;

    static {
        // Builds the join point descriptors once, when the class loads, so they exist before any
        // advised method can run.
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        // Each static part records the advised method's modifiers, name, declaring type, parameter
        // types and names, return type and a source location; onClick, openFile and download pass
        // them to Factory.makeJP.
        Factory factory = new Factory("SearchCollectActivity.java", SearchCollectActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.collect.activity.SearchCollectActivity",
                        "android.view.View", "v", "", "void"), 337);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "openFile", "com.ixvivex.kl.collect.activity.SearchCollectActivity",
                        "java.lang.String", "localPath", "", "void"), 487);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "download", "com.ixvivex.kl.collect.activity.SearchCollectActivity",
                        "java.lang.String:java.lang.String", "fileId:sourceType", "", "void"), 492);
    }

    /**
     * Label of the chosen collect type. While it is non-empty, refreshSearchBar locks the keyword
     * box and refreshContentLayout treats it as an active filter.
     */
    private TextView tvType;

    private ImageView searchIv;
    private EditText etSearch;
    private ImageView ibClearSearch;
    private TextView tvCancel;
    private LinearLayout llNoResult;
    private RelativeLayout rlCollectionType;
    private LinearLayout llTypeOne;
    private TextView textType, voiceType, videoType, pictureType, urlType, fileType;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView rvCollect;

    /**
     * Set from the launching intent in initData; it decides whether a tapped item is returned to
     * the caller or opened here.
     */
    private boolean isRelay = false;//转发模式
    private CollectAdapter adapter;
    /**
     * Next page to request, counting from 1. Any new search resets it to 1, and onSuccess advances
     * it only when the returned page had items, so an empty page lets load-more ask for the same
     * page again.
     */
    private int currentPage = 1;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, so the adapter
     * keeps the same reference.
     */
    private List<CollectBean> collectLists = new ArrayList<>();
    /**
     * Name of the chosen Common.CollectType constant, sent as collectType. An empty or null value
     * means no type filter.
     */
    private String collectTypeStr;

    @Override
    protected int layoutId() {
        return R.layout.activity_search_collect;
    }

    @Override
    protected void initView() {

        tvType = findViewById(R.id.tvType);

        searchIv = findViewById(R.id.searchIv);
        etSearch = findViewById(com.ixvivex.kimui.R.id.et_search);
        ibClearSearch = findViewById(R.id.ib_clear_search);
        tvCancel = findViewById(R.id.tv_cancel);
        llNoResult = findViewById(R.id.ll_no_result);
        rlCollectionType = findViewById(R.id.rl_collection_type);
        llTypeOne = findViewById(R.id.ll_type_one);
        textType = findViewById(R.id.text_type);
        voiceType = findViewById(R.id.voice_type);
        videoType = findViewById(R.id.video_type);
        pictureType = findViewById(R.id.picture_type);
        urlType = findViewById(R.id.url_type);
        fileType = findViewById(R.id.file_type);
        refreshLayout = findViewById(R.id.refreshLayout);
        rvCollect = findViewById(R.id.rvCollect);

        tvCancel.setOnClickListener(this);
        ibClearSearch.setOnClickListener(this);
        textType.setOnClickListener(this);
        voiceType.setOnClickListener(this);
        videoType.setOnClickListener(this);
        pictureType.setOnClickListener(this);
        urlType.setOnClickListener(this);
        fileType.setOnClickListener(this);
        // Every text change either clears the results (blank keyword) or restarts the search at
        // page 1, so each keystroke can send a request.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = s.toString().trim();
                // Input made only of spaces counts as empty. The list is wiped locally and no
                // request is sent.
                if (TextUtils.isEmpty(keyword)) {
                    collectLists.clear();
                    adapter.notifyDataSetChanged();
                    refreshContentLayout();
                } else {
                    currentPage = 1;
                    getData();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also runs after the clear button empties the box; it updates the clear icon, the
                // enabled state and the hint.
                currentPage = 1;
                refreshSearchBar();
            }
        });
        adapter = new CollectAdapter(this, collectLists);
        adapter.setItemClickListener(new CollectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, CollectBean bean) {
                // In relay mode, voice items cannot be forwarded and only show a warning dialog.
                if (isRelay) {
                    if (bean.getType() == Common.CollectType.VOICE) {
                        notShareDialog();
                    } else {
                        // Image, video and file items whose stored copy StorageNameUtil.expire
                        // reports as expired are refused with a toast, and nothing is returned.
                        if ((bean.getType() == Common.CollectType.IMG || bean.getType() == Common.CollectType.VIDEO || bean.getType() == Common.CollectType.FILE) &&
                                StorageNameUtil.expire(bean.getSourceType(), FileUtils.getFileName(bean.getContent()), null)) {
                            ToastManager.getInstance().shortToast(R.string.file_expire_not_share);
                            return;
                        }
                        // The caller's own intent carries the item's fields back as the result,
                        // and finish then delivers it.
                        setResult(RESULT_OK, getIntent()
                                .putExtra("type", bean.getType())
                                .putExtra("content", bean.getContent())
                                .putExtra("videoCover", bean.getVideoCover())
                                .putExtra("bigTxt", bean.getBigTxt())
                                .putExtra("duration", bean.getDuration())
                                .putExtra("sourceType", bean.getSourceType())
                                .putExtra("fileName", bean.getFileName())
                                .putExtra("size", bean.getSize()));
                        finish();
                    }
                } else {
                    // A file opens straight from the collect file cache when a copy named after
                    // the last path segment of its content exists. For example, content ending in
                    // "/a/report.pdf" looks for cache dir + "report.pdf". Otherwise the file is
                    // downloaded, and download opens it on success.
                    if (bean.getType() == Common.CollectType.FILE) {
                        final String fileName = FileUtils.getFileName(bean.getContent());
                        String localPath = KimUIFileHelper.ins().getCollectFileCacheDir() + fileName;
                        if (FileUtils.isFileExists(localPath)) {
                            openFile(localPath);
                        } else {
                            // An expired file that is not cached shows a toast instead of starting
                            // a download.
                            if ((bean.getType() == Common.CollectType.IMG || bean.getType() == Common.CollectType.VIDEO || bean.getType() == Common.CollectType.FILE) &&
                                    StorageNameUtil.expire(bean.getSourceType(), FileUtils.getFileName(bean.getContent()), null)) {
                                ToastManager.getInstance().shortToast(R.string.file_expire);
                                return;
                            }
                            download(bean.getContent(), bean.getSourceType());
                        }
                    } else {
                        // Other item types open the detail screen, unless they are expired images
                        // or videos.
                        if ((bean.getType() == Common.CollectType.IMG || bean.getType() == Common.CollectType.VIDEO || bean.getType() == Common.CollectType.FILE) &&
                                StorageNameUtil.expire(bean.getSourceType(), FileUtils.getFileName(bean.getContent()), null)) {
                            ToastManager.getInstance().shortToast(R.string.file_expire);
                            return;
                        }
                        CollectDetailActivity.start(SearchCollectActivity.this, bean);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int pos, CollectBean bean) {
            }

            @Override
            public void onItemVoiceClick(View view, int pos, CollectBean bean) {
                // Voice clips are cached in the voice cache dir by file name. A cached clip plays
                // at once, an expired uncached clip shows a toast, and any other clip is
                // downloaded and then played. The tapped view is cast to ImageView so its drawable
                // can animate.
                String fileName = FileUtils.getFileName(bean.getContent());
                String localPath = KimUIFileHelper.ins().getCollectVoiceCacheDir() + fileName;
                if (FileUtils.isFileExists(localPath)) {
                    playVoice(localPath, (ImageView) view);
                } else {
                    if (bean.getType() == Common.CollectType.VOICE &&
                            StorageNameUtil.expire(bean.getSourceType(), fileName, null)) {
                        ToastManager.getInstance().shortToast(R.string.file_expire);
                        return;
                    }
                    downloadVoice(bean.getContent(), bean.getSourceType(), (ImageView) view);
                }
            }
        });
        rvCollect.setLayoutManager(new LinearLayoutManager(this));
        rvCollect.addItemDecoration(new SpaceItemDecoration(2));
        rvCollect.setAdapter(adapter);

        // Pull-down restarts at page 1. Load-more requests currentPage, which onSuccess has
        // already moved past the last non-empty page.
        refreshLayout.setHeaderView(new SinaRefreshView(this));
        refreshLayout.setBottomView(new LoadingView(this));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                currentPage = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getData();
            }
        });
    }

    private void refreshSearchBar() {
        // The clear icon shows while a keyword or a type is set. Choosing a type disables the
        // keyword box and drops its hint, so the keyword cannot be edited while a type filter is
        // active.
        ibClearSearch.setVisibility(TextUtils.isEmpty(etSearch.getText().toString())
                && TextUtils.isEmpty(tvType.getText().toString()) ? View.INVISIBLE : View.VISIBLE);
        etSearch.setEnabled(TextUtils.isEmpty(tvType.getText().toString()));
        etSearch.setHint(TextUtils.isEmpty(tvType.getText().toString()) ? "搜索" : "");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        isRelay = getIntent().getBooleanExtra("isRelay", false);
    }

    @Override
    public void onClick(View view) {
        // Runs the click body through the view click aspect
        try {
            // methodAroundClick receives a closure that, when proceeded, runs onClick_aroundBody0
            // with this activity, the view and this join point. Any throwable is passed on
            // unchecked through rethrow.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, view, joinPoint};
            manager.methodAroundClick(new SearchCollectActivity$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Builds the query from the current keyword and type. If neither is set, it shows a toast and
     * sends nothing. Example: keyword "abc" with no type on page 1 sends keyWord=abc, pageNo=1,
     * pageSize=10.
     */
    private void getData() {
        KDataBody.Builder builder = new KDataBody.Builder();
        boolean hasCondition = false;
        if (!TextUtils.isEmpty(etSearch.getText().toString())) {
            builder.put("keyWord", etSearch.getText().toString());
            hasCondition = true;
        }
        if (!TextUtils.isEmpty(collectTypeStr)) {
            builder.put("collectType", collectTypeStr);
            hasCondition = true;
        }
        if (!hasCondition) {
            ToastManager.getInstance().shortToast("搜索条件为空");
            return;
        }
        // The page is captured before the async call, so the callback works from the page actually
        // requested even if currentPage changes in the meantime.
        final int requestPage = currentPage;
        builder.put("pageNo", requestPage);
        builder.put("pageSize", 10);
        // Hides the type picker once a search runs; only the clear button shows it again.
        rlCollectionType.setVisibility(View.GONE);
        // bindToLifecycle ties the request to the activity's lifecycle. The network call runs on
        // the io scheduler and the callbacks on the main thread, and the subscriber receives the
        // loading dialog.
        CollectService.Factory.api().queryCollectList(builder.build())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<List<CollectBean>>(loadingDialog()) {
                    @Override
                    protected void onSuccess(ResultBean<List<CollectBean>> t) {
                        // Skips all view work if the layout reference is gone when the response
                        // arrives.
                        if (refreshLayout == null) {
                            return;
                        }
                        // 结束加载动作
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                        // 显示列表;
                        rvCollect.setVisibility(View.VISIBLE);
                        // Page 1 replaces the list and later pages append. Example: requesting
                        // page 2 and getting 10 items appends them and sets currentPage to 3,
                        // while an empty page leaves it at 2.
                        if (requestPage == 1) {
                            collectLists.clear();
                        }
                        if (t != null && t.data != null) {
                            collectLists.addAll(t.data);
                            if (t.data.size() > 0) {
                                currentPage = requestPage + 1;
                            }
                        }
                        refreshContentLayout();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        if (refreshLayout == null) {
                            return;
                        }
                        // 结束加载动作
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                        refreshContentLayout();
                    }
                });
    }

    private void refreshContentLayout() {
        // Shows the list when it has items. When it is empty, the no-result view shows only if a
        // type or keyword is set, so a cleared search shows neither view.
        if (collectLists == null || collectLists.isEmpty()) {
            rvCollect.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(tvType.getText().toString()) || !TextUtils.isEmpty(etSearch.getText().toString())) {
                llNoResult.setVisibility(View.VISIBLE);
            } else {
                llNoResult.setVisibility(View.GONE);
            }
        } else {
            rvCollect.setVisibility(View.VISIBLE);
            llNoResult.setVisibility(View.GONE);
        }
    }

    @SuppressLint("CheckResult")
    private void downloadVoice(String url, String type, final ImageView img) {
        loadingDialog().show();
        ImageManager.getInstance().download(type, KimUIFileHelper.ins().getCollectVoiceCacheDir(), url, new DownloadCallback() {
            @Override
            public void next(String file) {
                loadingDialog().dismiss();
                playVoice(file, img);
            }

            @Override
            public void failed(int code, String msg) {
                loadingDialog().dismiss();
                ToastManager.getInstance().shortToast("下载失败");
            }

            @Override
            public void progress(int progress) {

            }
        });
    }

    private void stopPlayVoice() {
        // Resets the player first, then returns the icon animation to its idle frame.
        AudioPlayManager.getInstance().reset();
        stopVoiceAnimation();
    }

    @Override
    protected void onDestroy() {
        // Stops any playing clip so audio does not go on after the screen closes.
        stopPlayVoice();
        super.onDestroy();
    }

    /**
     * Animation and icon of the clip started last. playVoice uses them so that only one icon
     * animates and a second tap on the same icon stops playback.
     */
    private AnimationDrawable voiceAnimation;
    private ImageView voiceImg;

    private void stopVoiceAnimation() {
        if (voiceAnimation != null) {
            // Selects the first frame before stopping, so the icon returns to its idle look.
            voiceAnimation.selectDrawable(0);
            voiceAnimation.stop();
        }
    }

    private void startVoiceAnimation() {
        if (voiceAnimation != null) {
            // Stops and rewinds first, so every start begins at the first frame.
            stopVoiceAnimation();
            voiceAnimation.start();
        }
    }

    private void playVoice(String fileName, final ImageView img) {
        // Tapping the icon that is already playing works as a stop toggle and plays nothing new.
        if (voiceImg != null && voiceImg == img) {
            if (AudioPlayManager.getInstance().isPlaying()) {
                stopPlayVoice();
                return;
            }
        }
        // Any earlier animation and icon are reset before the new icon takes over, so a switch
        // between clips leaves no icon stuck mid-frame.
        if (voiceAnimation != null && voiceAnimation.isRunning()) {
            stopVoiceAnimation();
            voiceAnimation = null;
        }

        if (voiceImg != null) {
            voiceImg.setImageResource(R.drawable.audio_animation_left_list);
            voiceImg = null;
        }

        voiceImg = img;
        // Setting the resource gives the icon a fresh drawable. The cast on the next line requires
        // that resource to be an AnimationDrawable.
        voiceImg.setImageResource(R.drawable.audio_animation_left_list);
        voiceAnimation = (AnimationDrawable) img.getDrawable();
        Uri uri = Uri.fromFile(new File(fileName));
        // Plays the local file with the common speaker setting. The start, stop and complete
        // callbacks drive the icon animation.
        AudioPlayManager.getInstance().startPlay(this, uri, Common.getCommonProxy().getSpeakerOnOrOff(), new IAudioPlayListener() {
            @Override
            public void onStart(Uri playUri) {
                startVoiceAnimation();
            }

            @Override
            public void onStop(Uri playUri) {
                stopVoiceAnimation();
            }

            @Override
            public void onComplete(Uri playUri) {
                stopVoiceAnimation();
            }
        });
    }

    static final void openFile_aroundBody2(SearchCollectActivity activity, String localPath, JoinPoint joinPoint) {
        // Body of openFile, run when the permission aspect proceeds; it launches the intent
        // OpenFileUtil builds for the path.
        activity.startActivity(OpenFileUtil.openFile(localPath));
    }

    /**
     * The annotation names the storage permission group. processMethod receives the closure that
     * runs openFile_aroundBody2.
     */
    @RequestPermission(permissions = Manifest.permission_group.STORAGE)
    public void openFile(String localPath) {
        // Runs the body through the permission aspect
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, localPath);
            AspectPermissionManager manager = AspectPermissionManager.aspectOf();
            Object[] args = {this, localPath, joinPoint};
            manager.processMethod(new SearchCollectActivity$AjcClosure3(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Body of download. It fetches into the collect file cache and opens the saved file. On
     * failure it only dismisses the dialog and shows no message.
     */
    static final void download_aroundBody4(final SearchCollectActivity activity, String url, String sourceType, JoinPoint joinPoint) {
        activity.loadingDialog().show();
        ImageManager.getInstance().download(sourceType, KimUIFileHelper.ins().getCollectFileCacheDir(), url, new DownloadCallback() {
            @Override
            public void next(String file) {
                activity.loadingDialog().dismiss();
                activity.startActivity(OpenFileUtil.openFile(file));
            }

            @Override
            public void failed(int code, String msg) {
                activity.loadingDialog().dismiss();
            }

            @Override
            public void progress(int progress) {

            }
        });
    }

    /**
     * Like openFile, the body runs only through the permission aspect's processMethod, with url
     * and sourceType captured in the closure state.
     */
    @RequestPermission(permissions = Manifest.permission_group.STORAGE)
    public void download(final String url, String sourceType) {
        // Runs the body through the permission aspect
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, url, sourceType);
            AspectPermissionManager manager = AspectPermissionManager.aspectOf();
            Object[] args = {this, url, sourceType, joinPoint};
            manager.processMethod(new SearchCollectActivity$AjcClosure5(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private void notShareDialog() {
        // Single-button warning with a 500 ms fade-in; the button only dismisses it.
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder
                .withTitle(getString(R.string.warn))
                .withMessage(getString(R.string.share_collection_alert))
                .withButton1Text(getString(R.string.message_i_know))
                .setButton1Click(v -> dialogBuilder.dismiss())
                .withDuration(500)
                .withEffect(Effectstype.FadeIn);
        dialogBuilder.show();
    }

    static final void onClick_aroundBody0(final SearchCollectActivity activity, View view, final JoinPoint joinPoint) {
        // Handles the clear and cancel buttons and six type buttons. Each type button stores the
        // enum name, shows its label, updates the search bar and searches. Any keyword already
        // typed is kept and sent along with the type.
        switch (view.getId()) {
            case R.id.ib_clear_search:
                // Clear does nothing when no filter is set. Otherwise it resets the type, keyword,
                // page and list and shows the type picker again.
                if (TextUtils.isEmpty(activity.etSearch.getText().toString()) && TextUtils.isEmpty(activity.tvType.getText().toString())) {
                    return;
                }
                activity.collectTypeStr = "";
                // Clearing the text fires the text watcher, which wipes the list and may show the
                // no-result view. The visibility settings that follow override that.
                activity.etSearch.getText().clear();
                activity.tvType.setText("");
                activity.currentPage = 1;
                activity.collectLists.clear();
                activity.adapter.notifyDataSetChanged();
                activity.refreshSearchBar();
                activity.rlCollectionType.setVisibility(View.VISIBLE);
                activity.rvCollect.setVisibility(View.GONE);
                activity.llNoResult.setVisibility(View.GONE);
                break;
            case R.id.tv_cancel:
                activity.finish();
                break;
            case R.id.text_type:
                activity.collectTypeStr = Common.CollectType.TEX.name();
                activity.tvType.setText(activity.getString(R.string.text_type));
                activity.refreshSearchBar();
                activity.getData();
                break;
            case R.id.voice_type:
                activity.collectTypeStr = Common.CollectType.VOICE.name();
                activity.tvType.setText(activity.getString(R.string.attach_voice));
                activity.refreshSearchBar();
                activity.getData();
                break;
            case R.id.video_type:
                activity.collectTypeStr = Common.CollectType.VIDEO.name();
                activity.tvType.setText(activity.getString(R.string.video_type));
                activity.refreshSearchBar();
                activity.getData();
                break;
            case R.id.picture_type:
                activity.collectTypeStr = Common.CollectType.IMG.name();
                activity.tvType.setText(activity.getString(R.string.attach_picture));
                activity.refreshSearchBar();
                activity.getData();
                break;
            case R.id.url_type:
                activity.collectTypeStr = Common.CollectType.URL.name();
                activity.tvType.setText(activity.getString(R.string.url_type));
                activity.refreshSearchBar();
                activity.getData();
                break;

            case R.id.file_type:
                activity.collectTypeStr = Common.CollectType.FILE.name();
                activity.tvType.setText(activity.getString(R.string.attach_file));
                activity.refreshSearchBar();
                activity.getData();
                break;
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so checked throwables pass through without being wrapped.
        // The return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

}
