/*
 * Shows the user's collected items as a paged, pull-to-refresh list and lets them open, play,
 * share or delete them; when started with isRelay it instead returns one tapped item to its
 * caller. initData reads isRelay and starts the first refresh, and getData loads pages into
 * collectLists, which the adapter renders, with currentPage naming the next page to fetch. Edit
 * mode, switched only through refreshEdit, turns the list into a multi-select used by sharing and
 * batch deletion and blocks refreshing meanwhile. Voice items are downloaded into a cache folder
 * when absent and played with an animated icon. openFile and download pass through the AspectJ
 * permission aspect, which runs their bodies via the two closure classes.
 */
package com.ixvivex.kl.collect.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.allefen.kimsdk.kimchat.KimParameter;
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
import com.ixvivex.kl.view.BlankPageView;
import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectPermissionManager;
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
 * 文 件 名: CollectListActivity
 * 描 述:    收藏列表页
 */
public class CollectListActivity extends BaseActivity {

    /**
     * Request code whose RESULT_OK reply makes onActivityResult leave edit mode.
     */
    public static final int REQ_CODE_SEL_USER = 513;
    /**
     * Request code for the search screen; onActivityResult forwards an OK reply from it to this
     * activity's own caller and finishes.
     */
    private static final int REQ_CODE_COLLECT = 512;
    /**
     * Static join point descriptors for openFile (tjp_0) and download (tjp_1). ajc$preClinit fills
     * them in, and every call to those methods passes them to Factory.makeJP.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private static JoinPoint.StaticPart ajc$tjp_1 = null;
    private RelativeLayout rlTitle, rlTopLeftBack, rlTopRightEdit;
    private TextView tvEdit;
    private LinearLayout searchBoxLL;
    private ImageView imgBack, searchIcon;
    private TextView tvTitle, searchText;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView rvCollect;
    private LinearLayout llDeleteOptions;
    TextView deleteCollection;
    private TextView shareCollection;
    /**
     * True while multi-select edit mode is on; it is changed only in refreshEdit, which keeps the
     * adapter, the edit button and the delete bar in step with it.
     */
    boolean isEdit;
    CollectAdapter adapter;
    private BlankPageView emptyPage;
    /**
     * Read from the intent in initData; when true, tapping an item hands it back as this
     * activity's result instead of opening it.
     */
    boolean isRelay = false;
    /**
     * Next page number to request. Pull-to-refresh resets it to 1, and each page that returns
     * items moves it forward by one.
     */
    private int currentPage = 1;
    /**
     * Handed to the adapter at construction; this class only changes it in place with clear,
     * addAll and removeAll, each time followed by notifyDataSetChanged.
     */
    private List<CollectBean> collectLists = new ArrayList<>();

    static {
        // Runs before any instance exists, so both static parts are ready before openFile or
        // download first builds a join point.
        ajc$preClinit();
    }

    // Join point descriptors for the permission-checked methods
    private static void ajc$preClinit() {
        Factory factory = new Factory("CollectListActivity.java", CollectListActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "openFile", "com.ixvivex.kl.collect.activity.CollectListActivity",
                "java.lang.String", "localPath", "", "void"), 569);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "download", "com.ixvivex.kl.collect.activity.CollectListActivity",
                "java.lang.String:java.lang.String", "fileId:sourceType", "", "void"), 574);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_collect_list;
    }

    @Override
    protected void initView() {
        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        rlTopLeftBack = (RelativeLayout) findViewById(R.id.rl_top_left_back);
        imgBack = (ImageView) findViewById(com.ixvivex.kimui.R.id.img_back);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        rlTopRightEdit = (RelativeLayout) findViewById(R.id.rl_top_right_edit);
        tvEdit = (TextView) findViewById(R.id.tvEdit);

        searchBoxLL = findViewById(R.id.searchBoxLL);
        searchIcon = findViewById(R.id.search_icon);
        searchText = findViewById(R.id.search_text);
        refreshLayout = findViewById(R.id.refreshLayout);
        rvCollect = findViewById(R.id.rvCollect);
        llDeleteOptions = findViewById(R.id.ll_delete_options);
        shareCollection = findViewById(R.id.share_collection);
        deleteCollection = findViewById(R.id.delete_collection);
        emptyPage = findViewById(R.id.emptyPage);

        // The search screen gets the same isRelay flag; its OK result comes back under
        // REQ_CODE_COLLECT.
        searchBoxLL.setOnClickListener(view -> {
            startActivityForResult(new Intent(this, SearchCollectActivity.class)
                    .putExtra("isRelay", isRelay), REQ_CODE_COLLECT);
        });
        rlTopLeftBack.setOnClickListener(view -> onBackPressed());
        tvEdit.setOnClickListener(view -> {
            refreshEdit(!isEdit);
        });

        adapter = new CollectAdapter(this, collectLists);
        adapter.setItemClickListener(new CollectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, CollectBean entity) {
                // In edit mode a tap only redraws the list and the delete label, which shows the
                // selection count: three selected gives 删除(3), none gives plain 删除.
                if (isEdit) {
                    adapter.notifyDataSetChanged();
                    deleteCollection.setText(String.format("删除%s", adapter.getSelCollectList().size() > 0 ? "(" + adapter.getSelCollectList().size() + ")" : ""));
                } else if (isRelay) {
                    if (entity.getType() == Common.CollectType.VOICE) {
                        notShareDialog();
                    } else if (entity.getType() == Common.CollectType.IMG ||
                            entity.getType() == Common.CollectType.VIDEO ||
                            entity.getType() == Common.CollectType.FILE) {
                        if (StorageNameUtil.expire(entity.getSourceType(),
                                FileUtils.getFileName(entity.getContent()), null)) {
                            notShareExpireDialog();
                            return;
                        }
                        // The item's fields are added as extras to the intent that started this
                        // activity and sent back with RESULT_OK; finish then ends the pick.
                        setResult(RESULT_OK, getIntent()
                                .putExtra("type", entity.getType())
                                .putExtra("content", entity.getContent())
                                .putExtra("videoCover", entity.getVideoCover())
                                .putExtra("bigTxt", entity.getBigTxt())
                                .putExtra("duration", entity.getDuration())
                                .putExtra("sourceType", entity.getSourceType())
                                .putExtra("fileName", entity.getFileName())
                                .putExtra("size", entity.getSize())
                        );
                        finish();
                    } else {
                        setResult(RESULT_OK, getIntent()
                                .putExtra("type", entity.getType())
                                .putExtra("content", entity.getContent())
                                .putExtra("videoCover", entity.getVideoCover())
                                .putExtra("bigTxt", entity.getBigTxt())
                                .putExtra("duration", entity.getDuration())
                                .putExtra("sourceType", entity.getSourceType())
                                .putExtra("fileName", entity.getFileName())
                                .putExtra("size", entity.getSize())
                        );
                        finish();
                    }
                } else {
                    // A file item is looked up in the collect file cache under the last segment of
                    // its content path. It is opened if it is already there; otherwise it is
                    // downloaded, unless it has expired.
                    if (entity.getType() == Common.CollectType.FILE) {
                        String name = FileUtils.getFileName(entity.getContent());
                        String path = KimUIFileHelper.ins().getCollectFileCacheDir() + name;
                        // Media files are refused while KimParameter reports a non-zero state, and
                        // the click ends with a toast.
                        if (OpenFileUtil.isMedia(path)) {
                            if (KimParameter.getInstance().getTypeNumber() != 0) { //0:空闲 非0：聊天中
                                ToastManager.getInstance().shortToast(R.string.in_call_please_wait);
                                return;
                            }
                        }
                        if (FileUtils.isFileExists(path)) {
                            openFile(path);
                        } else {
                            if (entity.getType() == Common.CollectType.IMG
                                    || entity.getType() == Common.CollectType.VIDEO
                                    || entity.getType() == Common.CollectType.FILE) {
                                if (StorageNameUtil.expire(entity.getSourceType(),
                                        FileUtils.getFileName(entity.getContent()), null)) {
                                    ToastManager.getInstance().shortToast(R.string.file_expire);
                                    return;
                                }
                            }
                            // download runs through the permission aspect and opens the file once
                            // the download completes.
                            download(entity.getContent(), entity.getSourceType());
                        }
                    } else {
                        // For non-file items the content string itself is tested as a media path.
                        // After the call check and the expiry check, the item opens in
                        // CollectDetailActivity.
                        if (OpenFileUtil.isMedia(entity.getContent())) {
                            if (KimParameter.getInstance().getTypeNumber() != 0) { //0:空闲 非0：聊天中
                                ToastManager.getInstance().shortToast(R.string.in_call_please_wait);
                                return;
                            }
                        }
                        if (entity.getType() == Common.CollectType.IMG
                                || entity.getType() == Common.CollectType.VIDEO
                                || entity.getType() == Common.CollectType.FILE) {
                            if (StorageNameUtil.expire(entity.getSourceType(),
                                    FileUtils.getFileName(entity.getContent()), null)) {
                                ToastManager.getInstance().shortToast(R.string.file_expire);
                                return;
                            }
                        }
                        CollectDetailActivity.start(CollectListActivity.this, entity);
                    }
                }
            }

            @Override
            public void onItemLongClick(View listItemView, int position, CollectBean entity) {
                // A long press asks for confirmation and then deletes only this item through
                // delCollectByID.
                final NiftyDialogBuilder mAlertDialog = NiftyDialogBuilder.getInstance(CollectListActivity.this);
                mAlertDialog.withTitle(getString(com.ixvivex.kimui.R.string.delete))
                        .withMessage(getString(R.string.delete_collection))
                        .withButton1Text(getString(com.ixvivex.kimui.R.string.ok))
                        .setButton1Click(v -> {
                            mAlertDialog.dismiss();
                            //执行删除操作
                            delCollectByID(entity);
                        })
                        .withButton2Text(getString(R.string.cancel))
                        .setButton2Click(v -> mAlertDialog.dismiss())
                        .withDuration(500)
                        .withEffect(Effectstype.FadeIn)
                        .show();
            }

            @Override
            public void onItemVoiceClick(View itemView, int position, CollectBean entity) {
                // A voice file is cached in the voice cache folder under its file name. It plays
                // at once if present; otherwise it is downloaded first. The casts require the
                // clicked view to be an ImageView, because it becomes the animated icon.
                String name = FileUtils.getFileName(entity.getContent());
                String path = KimUIFileHelper.ins().getCollectVoiceCacheDir() + name;
                if (OpenFileUtil.isMedia(path)) {
                    if (KimParameter.getInstance().getTypeNumber() != 0) { //0:空闲 非0：聊天中
                        ToastManager.getInstance().shortToast(R.string.in_call_please_wait);
                        return;
                    }
                }
                if (FileUtils.isFileExists(path)) {
                    playVoice(path, (ImageView) itemView);
                } else {
                    if (entity.getType() == Common.CollectType.VOICE) {
                        if (StorageNameUtil.expire(entity.getSourceType(),
                                FileUtils.getFileName(entity.getContent()), null)) {
                            ToastManager.getInstance().shortToast(R.string.file_expire);
                            return;
                        }
                    }
                    downloadVoice(entity.getContent(), entity.getSourceType(), (ImageView) itemView);
                }
            }
        });
        rvCollect.setLayoutManager(new LinearLayoutManager(this));
        rvCollect.addItemDecoration(new SpaceItemDecoration(2));
        rvCollect.setAdapter(adapter);

        // onRefresh resets currentPage to 1, so the reply replaces the list. onLoadMore keeps
        // currentPage, so the next page is appended.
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

        // Both buttons act on the adapter's current selection list.
        shareCollection.setOnClickListener(view -> shareCollect());
        deleteCollection.setOnClickListener(view -> delCollectByList(adapter.getSelCollectList()));
    }

    /**
     * 分享
     */
    private void shareCollect() {
        // This is the adapter's own selection list. Confirming the mixed-case dialog below removes
        // items from it directly.
        ArrayList<CollectBean> collectBeans = adapter.getSelCollectList();
        if (collectBeans == null || collectBeans.size() <= 0) {
            ToastManager.getInstance().shortToast("至少选择一项");
            return;
        }
        List<CollectBean> collectVoiceList = new ArrayList<>();
        List<CollectBean> collectExpire = new ArrayList<>();
        //过滤出语音收藏和已过期的收藏
        for (CollectBean collect : collectBeans) {
            if (collect.getType() == Common.CollectType.VOICE) {
                collectVoiceList.add(collect);
            }
            if (collect.getType() == Common.CollectType.IMG
                    || collect.getType() == Common.CollectType.VIDEO
                    || collect.getType() == Common.CollectType.FILE) {
                if (StorageNameUtil.expire(collect.getSourceType(),
                        FileUtils.getFileName(collect.getContent()), null)) {
                    if (!collectVoiceList.contains(collect)) {
                        collectExpire.add(collect);
                    }
                }
            }
        }
        // Example with 2 selected, one voice and one expired image: isAllVoice is false (1 of 2),
        // isAllExpire is false (1 of 2) and isAllExpireVoice is true (1+1 = 2), so the combined
        // notice is shown.
        boolean isAllVoice = collectVoiceList.size() == collectBeans.size();
        boolean isAllExpire = collectExpire.size() == collectBeans.size();
        boolean isAllExpireVoice = (collectExpire.size() + collectVoiceList.size()) == collectBeans.size();
        if (isAllVoice) {
            notShareDialog();
        } else if (isAllExpire) {
            notShareExpireDialog();
        } else if (isAllExpireVoice) {
            notShareVoiceAndExpireDialog();
        } else if ((collectVoiceList.size() > 0 || collectExpire.size() > 0)
                && collectBeans.size() > 1) {
            final NiftyDialogBuilder mAlertDialog = NiftyDialogBuilder.getInstance(CollectListActivity.this);
            mAlertDialog.withTitle(getString(R.string.warn))
                    .withMessage(getString(R.string.share_collection_alert2))
                    .withButton1Text(getString(com.ixvivex.kimui.R.string.ok))
                    .setButton1Click(v -> {
                        mAlertDialog.dismiss();
                        // Both excluded groups are removed from the selection before the list is
                        // redrawn, so only shareable items stay selected and are passed on.
                        collectBeans.removeAll(collectVoiceList);
                        collectBeans.removeAll(collectExpire);
                        adapter.notifyDataSetChanged();
                        CollectShareSelUserActivity.start(CollectListActivity.this, collectBeans);
                    })
                    .withButton2Text(getString(R.string.cancel))
                    .setButton2Click(v -> mAlertDialog.dismiss())
                    .withDuration(500)
                    .withEffect(Effectstype.FadeIn)
                    .show();
        } else {
            // The selection holds no voice or expired items, so all of it is shared.
            CollectShareSelUserActivity.start(this, collectBeans);
        }
    }

    /***
     * 不能分享语音的弹窗
     */
    final void notShareDialog() {
        // One-button notice. The expired and voice-plus-expired notices below are built the same
        // way and differ only in their message string.
        final NiftyDialogBuilder mAlertDialog = NiftyDialogBuilder.getInstance(this);
        mAlertDialog.withTitle(getString(R.string.warn))
                .withMessage(getString(R.string.share_collection_alert))
                .withButton1Text(getString(R.string.message_i_know))
                .setButton1Click(v -> mAlertDialog.dismiss())
                .withDuration(500)
                .withEffect(Effectstype.FadeIn)
                .show();
    }

    /***
     * 不能分享过期的弹窗
     */
    final void notShareExpireDialog() {
        final NiftyDialogBuilder mAlertDialog = NiftyDialogBuilder.getInstance(this);
        mAlertDialog.withTitle(getString(R.string.warn))
                .withMessage(getString(R.string.share_collection_alert_expire))
                .withButton1Text(getString(R.string.message_i_know))
                .setButton1Click(v -> mAlertDialog.dismiss())
                .withDuration(500)
                .withEffect(Effectstype.FadeIn)
                .show();
    }

    /***
     * 不能分享有过期的和语音的弹窗
     */
    private void notShareVoiceAndExpireDialog() {
        final NiftyDialogBuilder mAlertDialog = NiftyDialogBuilder.getInstance(this);
        mAlertDialog.withTitle(getString(R.string.warn))
                .withMessage(getString(R.string.share_collection_alert_voice_expire))
                .withButton1Text(getString(R.string.message_i_know))
                .setButton1Click(v -> mAlertDialog.dismiss())
                .withDuration(500)
                .withEffect(Effectstype.FadeIn)
                .show();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        isRelay = getIntent().getBooleanExtra("isRelay", false);
        // Starts the refresh animation; its onRefresh listener sets page 1 and calls getData for
        // the first load.
        refreshLayout.startRefresh();
    }

    private void getData() {
        // Requests 10 items for currentPage. The call is bound to the activity lifecycle and runs
        // on the io scheduler, and its results are delivered on the main thread.
        CollectService.Factory.api().queryCollectList(new KDataBody.Builder()
                .put("pageNo", currentPage)
                .put("pageSize", 10)
                .build())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<List<CollectBean>>() {
                    @Override
                    protected void onSuccess(ResultBean<List<CollectBean>> result) {
                        // If the view field is unset, the callback stops before touching any view.
                        if (refreshLayout == null) {
                            return;
                        }
                        // Both finish calls run because getData serves both refresh and load-more,
                        // and either indicator may be showing.
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                        // Example: page 1 returns 10 items, so the list is cleared, those 10 are
                        // added and currentPage becomes 2; a later load-more appends page 2 and
                        // moves on to 3.
                        if (result != null && result.data != null && !result.data.isEmpty()) {
                            if (currentPage == 1) {
                                collectLists.clear();
                            }
                            collectLists.addAll(result.data);
                            if (result.data.size() > 0) {
                                currentPage++;
                            }
                        } else {
                            // An empty reply on a later page means the end was reached, so the
                            // list is kept and a toast says so. On page 1 the list is cleared so
                            // stale items disappear.
                            if (currentPage > 1) {
                                ToastManager.getInstance().shortToast("没有更多数据了");
                            } else {
                                collectLists.clear();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // An empty list hides the edit button, shows the blank page and forces
                        // edit mode off.
                        if (collectLists.isEmpty()) {
                            tvEdit.setVisibility(View.GONE);
                            emptyPage.setVisibility(View.VISIBLE);
                            refreshEdit(false);
                        } else {
                            tvEdit.setVisibility(View.VISIBLE);
                            emptyPage.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        if (refreshLayout == null) {
                            return;
                        }
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                        // On failure the list is left as it was, and the edit button stays visible
                        // only if items exist.
                        tvEdit.setVisibility((collectLists != null && collectLists.size() > 0) ?
                                View.VISIBLE : View.GONE);
                    }

                });
    }

    /**
     * 刷新编辑状态
     */
    private void refreshEdit(boolean edit) {
        // Every call resets the delete label to plain 删除. Refresh and load-more are disabled while
        // editing, so paging cannot change the list under a selection.
        isEdit = edit;
        adapter.setEdit(isEdit);
        tvEdit.setText(isEdit ? "取消" : "编辑");
        deleteCollection.setText("删除");
        llDeleteOptions.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        adapter.notifyDataSource(isEdit);
        refreshLayout.setEnableRefresh(!isEdit);
        refreshLayout.setEnableLoadmore(!isEdit);
    }

    /**
     * 删除收藏
     */
    final void delCollectByID(CollectBean entity) {
        // Marks the item selected, because delCollectByList sends only the ids of selected items.
        entity.setSelect(true);
        List<CollectBean> collectBeans = new ArrayList<>();
        collectBeans.add(entity);
        delCollectByList(collectBeans);
    }

    /**
     * 批量删除收藏
     */
    private void delCollectByList(final List<CollectBean> list) {
        if (list == null || list.size() <= 0) {
            ToastManager.getInstance().shortToast("至少选择一项");
            return;
        }
        // Only items with isSelect set contribute ids. For example, a list of 3 with 2 selected
        // sends two ids in the "ids" field.
        List<Integer> ids = new ArrayList<>();
        for (CollectBean collect : list) {
            if (collect.isSelect()) {
                ids.add(collect.getId());
            }
        }
        CollectService.Factory.api().deleteCollectById(new KDataBody.Builder()
                .put("ids", ids).build())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Object>() {
                    @Override
                    protected void onSuccess(ResultBean<Object> result) {
                        ToastManager.getInstance().shortToast("删除成功");
                        // On success every item of the passed list is removed locally and the
                        // selection is cleared. Edit mode stays on only if items remain and the
                        // adapter was editing.
                        collectLists.removeAll(list);
                        adapter.notifyDataSetChanged();
                        adapter.getSelCollectList().clear();
                        refreshEdit(collectLists != null && collectLists.size() > 0 && adapter.isEdit());
                        deleteCollection.setText("删除");
                        tvEdit.setVisibility((collectLists != null && collectLists.size() > 0) ?
                                View.VISIBLE : View.GONE);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // On failure the server message is shown and the list is left unchanged.
                        ToastManager.getInstance().shortToast(e.getMessage());
                        tvEdit.setVisibility((collectLists != null && collectLists.size() > 0) ?
                                View.VISIBLE : View.GONE);
                    }

                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_COLLECT) {//收藏搜索结果返回
                // A search pick is passed straight through as this activity's own result.
                setResult(RESULT_OK, data);
                finish();
            } else if (requestCode == REQ_CODE_SEL_USER) {//分享完成，刷新编辑状态
                refreshEdit(false);
            }
        }
    }

    /**
     * The icon and frame animation of the voice item now playing. There is at most one at a time;
     * playVoice replaces them and stopPlayVoice stops them.
     */
    private AnimationDrawable voiceAnimation;
    private ImageView voiceImg;//播放动画

    /***
     * 下载语音文件
     */
    @SuppressLint("CheckResult")
    final void downloadVoice(String sourceId, String sourceType, ImageView img) {
        // The loading dialog stays up until a callback arrives. next receives the downloaded file
        // path and plays it on the tapped icon, and failed shows a toast.
        loadingDialog().show();
        ImageManager.getInstance().download(sourceType, KimUIFileHelper.ins().getCollectVoiceCacheDir(),
                sourceId, new DownloadCallback() {
                    @Override
                    public void next(String str) {
                        loadingDialog().dismiss();
                        playVoice(str, img);
                    }

                    @Override
                    public void failed(int errCode, String fileId) {
                        loadingDialog().dismiss();
                        ToastManager.getInstance().shortToast("下载失败");
                    }

                    @Override
                    public void progress(int prg) {

                    }
                });
    }

    //停止播放语音
    private void stopPlayVoice() {
        // The player is reset first, then the icon animation returns to its first frame.
        AudioPlayManager.getInstance().reset();
        stopVoiceAnimation();
    }

    //停止播放语音的帧动画
    private void stopVoiceAnimation() {
        if (voiceAnimation != null) {
            // Selecting frame 0 before stopping leaves the icon on its resting image instead of a
            // mid-animation frame.
            voiceAnimation.selectDrawable(0);
            voiceAnimation.stop();
        }
    }

    //开始播放语音的帧动画
    private void startVoiceAnimation() {
        if (voiceAnimation != null) {
            // Stopping first makes each start begin again from frame 0.
            stopVoiceAnimation();
            voiceAnimation.start();
        }
    }

    //播放语音
    final void playVoice(String path, ImageView img) {
        // Tapping the icon that is already playing acts as a stop toggle and starts nothing new.
        if (voiceImg != null) {
            if (voiceImg == img && AudioPlayManager.getInstance().isPlaying()) {
                stopPlayVoice();
                return;
            }
        }
        // A running animation from the previous item is stopped and dropped before the new icon
        // takes over.
        if (voiceAnimation != null) {
            if (voiceAnimation.isRunning()) {
                stopVoiceAnimation();
                voiceAnimation = null;
            }
        }
        // The previous icon gets a fresh copy of the drawable, so it shows its resting state.
        if (voiceImg != null) {
            voiceImg.setImageResource(R.drawable.audio_animation_left_list);
            voiceImg = null;
        }
        voiceImg = img;
        voiceImg.setImageResource(R.drawable.audio_animation_left_list);
        // The cast requires the drawable resource to be an AnimationDrawable. The animation starts
        // only when the player reports onStart.
        voiceAnimation = (AnimationDrawable) voiceImg.getDrawable();
        final File file = new File(path);
        // The speaker on/off setting comes from the common proxy. The listener keeps the icon
        // animation in step with playback.
        AudioPlayManager.getInstance().startPlay(this, Uri.fromFile(file), Common.getCommonProxy().getSpeakerOnOrOff(),
                new IAudioPlayListener() {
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

    /**
     * Body of openFile, reached only when the aspect proceeds through
     * CollectListActivity$AjcClosure1. It starts the viewer intent that OpenFileUtil builds for
     * the path.
     */
    static final void openFile_aroundBody0(CollectListActivity activity, String path, JoinPoint joinPoint) {
        activity.startActivity(OpenFileUtil.openFile(path));
    }

    // Runs through the storage permission aspect before opening the file
    @RequestPermission(permissions = Manifest.permission_group.STORAGE)
    public void openFile(String path) {
        try {
            // The join point records this as both caller and target, along with the path. The args
            // order (activity, path, join point) matches the indices the closure reads, and
            // processMethod decides whether the body runs.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, path);
            AspectPermissionManager manager = AspectPermissionManager.aspectOf();
            Object[] args = {this, path, joinPoint};
            manager.processMethod(new CollectListActivity$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any Throwable from the aspect is rethrown unchanged through rethrow. The throw
            // keyword only satisfies the language's flow rules, since rethrow never returns.
            throw rethrow(throwable);
        }
    }

    /**
     * Body of download: it shows the loading dialog and downloads into the collect file cache. On
     * success it opens the file; on failure it only dismisses the dialog.
     */
    static final void download_aroundBody2(CollectListActivity activity, String sourceId, String sourceType,
                                           JoinPoint joinPoint) {
        activity.loadingDialog().show();
        ImageManager.getInstance().download(sourceType, KimUIFileHelper.ins().getCollectFileCacheDir(),
                sourceId, new DownloadCallback() {
                    @Override
                    public void next(String str) {
                        activity.loadingDialog().dismiss();
                        activity.startActivity(OpenFileUtil.openFile(str));
                    }

                    @Override
                    public void failed(int errCode, String fileId) {
                        activity.loadingDialog().dismiss();
                    }

                    @Override
                    public void progress(int prg) {

                    }
                });
    }

    // Runs through the storage permission aspect before downloading the file
    @RequestPermission(permissions = Manifest.permission_group.STORAGE)
    public void download(String sourceId, String sourceType) {
        try {
            // The args order (activity, sourceId, sourceType, join point) matches the state
            // indices CollectListActivity$AjcClosure3 reads.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, sourceId, sourceType);
            AspectPermissionManager manager = AspectPermissionManager.aspectOf();
            Object[] args = {this, sourceId, sourceType, joinPoint};
            manager.processMethod(new CollectListActivity$AjcClosure3(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops both the audio and the icon animation.
        stopPlayVoice();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The shared player is stopped when the activity is destroyed.
        AudioPlayManager.getInstance().stopPlay();
        super.onDestroy();
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and the cast is unchecked after
        // erasure. The original throwable, even a checked one, therefore propagates unchanged
        // without a throws clause.
        throw (T) thrown;
    }

}
