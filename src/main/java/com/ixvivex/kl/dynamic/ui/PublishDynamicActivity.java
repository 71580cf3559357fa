/*
 * Screen for writing and publishing a post of text and up to nine photos. Picked photos live in
 * two lists that are updated together: mPhotos for the adapter, and filePaths for upload and
 * preview. SubmitClickListener sets content and contentType, then calls postDynmAdd directly for
 * text, or ImageUpload first for photos, whose callback fills refUrlList before it posts. On
 * success the post goes out on RxBus, each friend gets a command message and the screen closes.
 * Leaving with unsent input opens a confirm dialog whose buttons are ExitDialogClickListener and
 * CancelDialogClickListener.
 */
package com.ixvivex.kl.dynamic.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.ixvivex.kimui.widget.rv.manager.FullGridLayoutManager;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.DynamicService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.dynamic.adapter.ImageSelectorDynamicAdapter;
import com.ixvivex.kl.dynamic.model.DynamicsOkhttpModel;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.image.callback.UploadCallBack;
import com.ixvivex.kl.image.upload.DataBean;
import com.ixvivex.kl.utils.ImageSelector;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.utils.OnRecyclerItemClickListener;
import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBack;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.storage.DbManager;

/**
 * 描述：发布动态
 */
public class PublishDynamicActivity extends BaseActivity {
    /**
     * 字数限制文本
     */
    TextView mLimitLength;
    /**
     * 输入框
     */
    EditText mWordMessage;
    /**
     * 照片列表
     */
    private RecyclerView mRecyclerView;
    /**
     * 活动上下文
     */
    private Context context;
    /**
     * 图片选择适配器
     */
    private ImageSelectorDynamicAdapter imageSelectorAdapter;
    /**
     * IM客户端
     */
    private KimClient instance;
    /**
     * Built at the end of initData. Dragging starts only through startDrag in the long-press
     * handler, because long-press dragging is turned off in its callback.
     */
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Cap on photos; it is passed to the adapter and the picture selector, and the drag code uses
     * it to tell whether a trailing item that is not a photo is present.
     */
    private int maxSelectNum = 9;
    /**
     * onActivityResult replaces this whole list, and the inner listeners read the field on each
     * call, so they always see the current list.
     */
    List<LocalMedia> mPhotos = new ArrayList<>();
    /**
     * Compressed paths, one per non-null photo, in the same order as mPhotos; ImageUpload uploads
     * them and the preview screen indexes into them.
     */
    List<String> filePaths = new ArrayList<>();
    /**
     * File ids from the last successful upload, in the order the upload callback returned them;
     * null until an upload has succeeded.
     */
    List<String> refUrlList;
    /**
     * Trimmed post text, written by onBackPressed and again, after ToDBC, by SubmitClickListener
     * just before posting.
     */
    String content;
    /**
     * TEXT or IMG, chosen by SubmitClickListener from whether any photo is picked.
     */
    String contentType;
    /**
     * 退出对话框
     */
    NiftyDialogBuilder dialogBuilder;
    /**
     * 完成按钮
     */
    private TextView mSelectimgFinished;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        initStatusBar();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_publish_dynamic;
    }

    @Override
    protected void initView() {
        mLimitLength = findViewById(R.id.limit_length);
        mWordMessage = findViewById(R.id.word_message);
        mRecyclerView = findViewById(com.ixvivex.kimui.R.id.recyclerView);
        mSelectimgFinished = findViewById(R.id.selectimg_finished);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        context = this;
        instance = KimClient.getInstance();
        // initListener registers on mWordMessage and mSelectimgFinished, so these views must
        // already be found by now.
        initListener();
        // 实例化适配器
        imageSelectorAdapter = new ImageSelectorDynamicAdapter(context, mPhotos);
        // 根据照片数量加载不同的布局样式
        if ((mPhotos.size() == 0) || (mPhotos.size() == 1) || (mPhotos.size() == 2)) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(layoutManager);
        } else if (mPhotos.size() == 3 || mPhotos.size() == 4 || mPhotos.size() == 5) {
            // Three to five photos use a two-span grid laid out horizontally.
            FullGridLayoutManager layoutManager = new FullGridLayoutManager(context, 2);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(layoutManager);
        } else if (mPhotos.size() == 6 || mPhotos.size() == 7 || mPhotos.size() == 8 || mPhotos.size() == 9) {
            // Six to nine use a three-span grid; above nine no branch matches and no layout
            // manager is set here.
            FullGridLayoutManager layoutManager = new FullGridLayoutManager(context, 3);
            mRecyclerView.setLayoutManager(layoutManager);
        }
        imageSelectorAdapter.setList(mPhotos);
        imageSelectorAdapter.setSelectMax(maxSelectNum);
        imageSelectorAdapter.setModule(ImageManager.MODULE_IM_DYNAMIC);
        mRecyclerView.setAdapter(imageSelectorAdapter);
        // A long press inside the adapter only turns on the delete icons; dragging is started
        // separately by the touch listener below.
        imageSelectorAdapter.setOnItemLongClickListener(myOnItemClickListener);
        mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView) {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // At the cap every position is a photo, so any item may be dragged.
                if (mPhotos.size() == maxSelectNum) {
                    // 震动器
                    mItemTouchHelper.startDrag(vh);
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(70); // 震动70毫秒
                } else {
                    // Below the cap the item at index mPhotos.size() comes after the last photo
                    // and is never dragged; e.g. with 4 photos, position 4 is ignored.
                    if (vh.getLayoutPosition() == mPhotos.size()) {
                        return;
                    }
                    mItemTouchHelper.startDrag(vh);
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(70); // 震动70毫秒
                }
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {

            }
        });
        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                // False, so a drag can only begin through startDrag above, where the trailing item
                // is filtered out.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Returns the item to normal size when the drag ends, undoing the 1.09 scale set
                // in onSelectedChanged.
                ViewCompat.animate(viewHolder.itemView).setDuration(200).scaleX(1f).scaleY(1f).start();
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Since swiping is off, a non-idle state here means a drag; the picked item grows
                // by 9 percent over 200 ms.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    ViewCompat.animate(viewHolder.itemView).setDuration(200).scaleX(1.09f).scaleY(1.09f).start();
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // All four directions, so an item can move anywhere in a grid and not only along
                // one axis.
                int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder tarViewHolder) {
                //得到当拖拽的viewHolder的position
                int fromPosition = srcViewHolder.getAdapterPosition();
                //拿到当前拖拽到的item的position
                int toPosition = tarViewHolder.getAdapterPosition();

                // Below the cap, a drop onto the trailing item is refused, so that item stays
                // last.
                if (mPhotos.size() != maxSelectNum){
                    if (toPosition == mPhotos.size()){
                        return false;
                    }
                }

                // Adjacent swaps move the dragged item one step at a time; e.g. from 0 to 2 on
                // [a,b,c] gives [b,a,c], then [b,c,a]. filePaths is swapped in step so upload and
                // preview order match what is shown; this needs filePaths to be as long as
                // mPhotos.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(mPhotos, i, i + 1);
                        Collections.swap(filePaths, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(mPhotos, i, i - 1);
                        Collections.swap(filePaths, i, i - 1);
                    }
                }
                imageSelectorAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }
        });

        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * 处理点击事件
     */
    public void initListener() {
        mWordMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the untrimmed text; e.g. 1003 characters shows -3. SubmitClickListener
                // checks whether this label is visible to block posting.
                if (mWordMessage.getEditableText().toString().length() > 1000) {
                    mLimitLength.setVisibility(View.VISIBLE);
                    int than = mWordMessage.getEditableText().toString().length() - 1000;
                    String result = "-" + than;
                    mLimitLength.setText(result);
                } else {
                    mLimitLength.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The publish button; its click goes through the click aspect before any posting starts.
        mSelectimgFinished.setOnClickListener(new SubmitClickListener(this));
    }

    /**
     * 判断网络是否通畅，不通畅报错
     *
     * @return 判断结果
     */
    final boolean hasNet() {
        boolean isConnected = NetworkUtils.isConnected();
        if (!isConnected) {
            ToastManager.getInstance().netWorkError();
        }
        return isConnected;
    }

    /**
     * 图片上传
     */
    public void ImageUpload() {
        // Uploads every path in filePaths under the post module. On success, next rebuilds
        // refUrlList from the returned file ids in the order of datas, then posts.
        ImageManager.getInstance().upload(ImageManager.MODULE_IM_DYNAMIC, filePaths, new UploadCallBack() {
            @Override
            public void next(List<DataBean> datas) {
                refUrlList = new ArrayList<>();
                for (DataBean dataBean : datas) {
                    String fileId = dataBean.fileId;
                    refUrlList.add(fileId);
                }
                postDynmAdd();
            }

            @Override
            public void failed(int code, String msg) {
                // Failure closes the loading dialog opened by SubmitClickListener and shows a
                // failure toast; the screen stays open, so the user can try again.
                dismissLoadingDialogBase();
                ToastManager.getInstance().shortToast("发布失败");
            }
        });
    }

    /**
     * 发布动态
     */
    final void postDynmAdd() {
        // Built from fields set before this call; for a text post refUrlList is whatever an
        // earlier upload left, or null if none succeeded.
        KDataBody body = new KDataBody.Builder()
                .put("contentType", contentType)
                .put("content", content)
                .put("refUrl", refUrlList)
                .build();

        // The request runs on an io thread and the result comes back on the main thread, where the
        // dialog, the toasts and finish are used.
        DynamicService.Factory.api().dynmAdd(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<DynamicsOkhttpModel.DynamicsBean>() {
                    @SuppressLint("CheckResult")
                    @Override
                    protected void onSuccess(ResultBean<DynamicsOkhttpModel.DynamicsBean> result) {
                        // Hands the new post object from the reply to any RxBus subscriber.
                        RxBus.get().post(result.data);
                        //cmd消息
                        //查询出来属于我的好友，然后发给他
                        Flowable.create(new FlowableOnSubscribe<List<User>>() {
                            @Override
                            public void subscribe(FlowableEmitter<List<User>> e) throws Exception {
                                // The friend table is read on an io thread, and the send below
                                // runs on the main thread.
                                List<User> mFriends = DbManager.getInstance().getFriendTbManager().getFriends();
                                e.onNext(mFriends);
                                e.onComplete();
                            }
                        }, BackpressureStrategy.BUFFER)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<List<User>>() {
                                    @Override
                                    public void accept(List<User> mFriends) throws Exception {
                                        long dynamicId = result.data.getDynamicId();
                                        List<Pair<String, String>> targets = new ArrayList<>();
                                        for (User u : mFriends) {
                                            //除去自己
                                            if (u.getImUserId() != UserDataManager.getActId()) {
                                                // Each other friend becomes a target Pair of the id
                                                // as text and an empty second value.
                                                Pair<String, String> pair = Pair.create(u.getImUserId() + "", "");
                                                targets.add(pair);
                                                LogUtils.i(u.getImUserId());
                                            }
                                        }
                                        // The command body carries the id of the new post taken
                                        // from the server reply.
                                        KCmdMsgBody cmdBody = CmdBodyHelper.dynamicChange(1, dynamicId);
                                        KMessage message = KMessage.obtainCmdMsg(3,UserDataManager.getActId(), null,
                                                targets, null, null, cmdBody);

                                        // Send status is only logged; a failed send leaves the
                                        // already published post unchanged.
                                        instance.sendCmdMessage(message, UserDataManager.getActNo(), UserDataManager.getUserinfoModel().getDigest(), new MessageStatusCallBack() {
                                            @Override
                                            public void onAttach(KMessage message) {
                                                LogUtils.i("====onAttach====");
                                            }

                                            @Override
                                            public void onSuccess(KMessage message) {
                                                LogUtils.i("====onSuccess====");
                                            }

                                            @Override
                                            public void onFailed(KMessage message, int error_code, String error_msg) {
                                                LogUtils.i("====onFailed====");
                                            }

                                        });
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // An error while reading friends is only logged, because
                                        // the post has already succeeded by then.
                                        LogUtils.i("====发布失败====");
                                    }
                                });
                        ToastManager.getInstance().shortToast(R.string.publish_succeed);
                        dismissLoadingDialogBase();
                        finish();
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // A server or network error closes the loading dialog and shows the
                        // exception message, leaving the screen open.
                        dismissLoadingDialogBase();
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });
    }

    /**
     * 设置Adapter监听点击事件
     */
    ImageSelectorDynamicAdapter.MyOnItemClickListener myOnItemClickListener = new ImageSelectorDynamicAdapter.MyOnItemClickListener() {
        @Override
        public void MyOnItemLongClick(ImageView img, int i) {
            // Shows the delete icons only; reordering is left to the ItemTouchHelper.
            imageSelectorAdapter.setShowDeleteIcon(true);
        }

        @Override
        public void MyOnItemDelteClick(ImageView img, int i) {
            LogUtils.i("MyOnItemDelteClick==" + i);
            // An index of -1 is ignored. Otherwise the same index is removed from both lists, so
            // they stay aligned.
            if (i != -1) {
                mPhotos.remove(i);
                filePaths.remove(i);
                //注意此种刷新用法
                imageSelectorAdapter.notifyItemRemoved(i);
                // Rebinds from i onward so later items take their new positions; e.g. deleting
                // index 1 of 5 leaves 4 photos and refreshes from index 1.
                imageSelectorAdapter.notifyItemRangeChanged(i, mPhotos.size());
                imageSelectorAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void MyOnItemClick(ImageView img, int i) {
            // Opens the preview at the tapped index. The cast holds because filePaths is created
            // as an ArrayList and is only ever cleared, never replaced.
            ImagePagerActivity.start(context, i, (ArrayList<String>) filePaths, "DYNAMICPOST");
        }

        @Override
        public void MyOnAddPicClick(ImageView img, int i) {
            // Opens the picture selector with the current photos and the nine-photo cap.
            ImageSelector.showFeedback(PublishDynamicActivity.this, maxSelectNum, false, mPhotos);
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 图片选择结果回调
                case PictureConfig.CHOOSE_REQUEST:
                    // The selector's result replaces mPhotos outright rather than being added to
                    // it, and filePaths is rebuilt from each non-null entry's compressed path.
                    mPhotos = PictureSelector.obtainMultipleResult(data);
                    if (filePaths != null) {
                        filePaths.clear();
                    }
                    for (LocalMedia media : mPhotos) {
                        if (media != null) {
                            if (filePaths != null) {
                                filePaths.add(media.getCompressPath());
                            }
                        }

                    }
                    if ((mPhotos.size() == 0) || (mPhotos.size() == 1) || (mPhotos.size() == 2)) {
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        mRecyclerView.setLayoutManager(layoutManager);
                    } else if (mPhotos.size() == 3 || mPhotos.size() == 4 || mPhotos.size() == 5) {
                        // Here three to five photos use a three-span grid with no orientation
                        // call, the same as six to nine, unlike the two-span horizontal grid in
                        // initData.
                        FullGridLayoutManager layoutManager = new FullGridLayoutManager(context, 3);
                        mRecyclerView.setLayoutManager(layoutManager);
                    } else if (mPhotos.size() == 6 || mPhotos.size() == 7 || mPhotos.size() == 8 || mPhotos.size() == 9) {
                        FullGridLayoutManager layoutManager = new FullGridLayoutManager(context, 3);
                        mRecyclerView.setLayoutManager(layoutManager);
                    }
                    // Setting the adapter and its list again makes it show the new mPhotos object.
                    mRecyclerView.setAdapter(imageSelectorAdapter);
                    imageSelectorAdapter.setList(mPhotos);
                    imageSelectorAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * 返回键
     *
     * @param view View
     */
    @Override
    public void back(View view) {
        // Routes the back view through onBackPressed, so the same check for unsent input applies.
        onBackPressed();
    }

    /**
     * 返回时若有未发布的内容则弹出确认对话框
     */
    @Override
    public void onBackPressed() {
        // Stores the trimmed text in content; any picked photo or any non-blank text opens the
        // confirm dialog instead of leaving.
        KeyboardUtils.hideSoftInput(PublishDynamicActivity.this);
        content = mWordMessage.getEditableText().toString().trim();
        if (filePaths.size() > 0 || !StringUtils.isEmpty(content)) {
            dialogShowForExit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 退出确认对话框
     */
    private void dialogShowForExit() {
        // The builder is kept in dialogBuilder because both button listeners read it to dismiss
        // the dialog; button 1 leaves and button 2 stays.
        dialogBuilder = NiftyDialogBuilder.getInstance(PublishDynamicActivity.this);
        dialogBuilder.withTitle(getResources().getString(R.string.exit_publish_dynamic))
                .withMessage(getResources().getString(R.string.exit_publish_dynamic_string)+"\n")
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(Effectstype.Shake)
                .withButton1Text(getResources().getString(com.ixvivex.kimui.R.string.ok))
                .withButton2Text(getResources().getString(R.string.cancel))
                .setButton1Click(new ExitDialogClickListener(PublishDynamicActivity.this))
                .setButton2Click(new CancelDialogClickListener(PublishDynamicActivity.this))
                .show();
    }
}
