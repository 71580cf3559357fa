/*
 * Feedback form where the user types text, picks a category with two radio rows and may attach up
 * to three images, then submits. Clicks pass through AspectViewClickManager's around advice via
 * FeedbackActivity$AjcClosure1 into onClick_aroundBody0. A submit with no images calls postSubmit
 * at once with an empty refUrlList. With images and a network, ImageUpload first uploads
 * filePaths, fills refUrlList with the returned file ids and then calls postSubmit. mPhotos feeds
 * the thumbnail adapter and filePaths holds their compressed paths; both are refilled from the
 * picker result in onActivityResult and trimmed together on delete.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.VersionService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.image.callback.UploadCallBack;
import com.ixvivex.kl.image.upload.DataBean;
import com.ixvivex.kl.personalhomepage.adapter.ImageSelectorAdapter;
import com.ixvivex.kl.utils.ImageSelector;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Description: <意见反馈页面><br>
 */

public class FeedbackActivity extends KLActivity implements View.OnClickListener {
    /**
     * Built once in the static initializer and reused for every click's JoinPoint.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private Context context;
    private EditText mEtContent;
    private RecyclerView mRecyclerView;
    private ImageView mIvProblem;
    private ImageView mIvSuggest;
    private RelativeLayout mRlProblem;
    private RelativeLayout mRlSuggest;
    private Button mButtonSubmit;
    /**
     * Category sent as "type": "S" for the problem row, which is the default, and "Q" for the
     * suggestion row.
     */
    private String type = "S";
    private ImageSelectorAdapter imageSelectorAdapter;
    /**
     * Cap handed both to the adapter and to the image picker.
     */
    private int maxSelectNum = 3;
    /**
     * Selected images shown by the adapter; each picker result replaces this with a new list,
     * which is then given to the adapter.
     */
    private List<LocalMedia> mPhotos = new ArrayList<>();
    /**
     * File ids from the image upload, sent as "refUrl"; cleared before a text-only submit so ids
     * from an earlier upload are not sent again.
     */
    List<String> refUrlList = new ArrayList<>();
    /**
     * Text captured at submit time and read later by postSubmit, possibly after an upload
     * callback.
     */
    private String content;

    static {
        // Runs at class load, before any click can read ajc$tjp_0.
        ajc$preClinit();
    }

    // Join point of onClick, handed to the click aspect
    private static void ajc$preClinit() {
        Factory factory = new Factory("FeedbackActivity.java", FeedbackActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ixvivex.kl.personalhomepage.setting.activity.FeedbackActivity",
                        "android.view.View", "v", "", "void"), 105);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        context = this;
        initView();
    }

    private void initView() {
        mEtContent = findViewById(R.id.et_content);
        // This id comes from another module's R class, not from this app's.
        mRecyclerView = findViewById(com.ixvivex.kimui.R.id.recyclerView);
        mIvProblem = findViewById(R.id.iv_problem);
        mRlProblem = findViewById(R.id.rl_problem);
        mIvSuggest = findViewById(R.id.iv_suggest);
        mRlSuggest = findViewById(R.id.rl_suggest);
        mButtonSubmit = findViewById(R.id.button_submit);
        imageSelectorAdapter = new ImageSelectorAdapter(context, mPhotos);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Horizontal, so the selected thumbnails sit in one row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        imageSelectorAdapter.setList(mPhotos);
        imageSelectorAdapter.setSelectMax(maxSelectNum);
        mRecyclerView.setAdapter(imageSelectorAdapter);
        // The one listener object set here carries the long-click, delete, item-click and
        // add-picture callbacks below.
        imageSelectorAdapter.setOnItemLongClickListener(myOnItemClickListener);
        mButtonSubmit.setOnClickListener(this);
        mRlProblem.setOnClickListener(this);
        mRlSuggest.setOnClickListener(this);
    }

    ImageSelectorAdapter.MyOnItemClickListener myOnItemClickListener = new ImageSelectorAdapter.MyOnItemClickListener() {
        @Override
        public void MyOnItemLongClick(ImageView imageView, int position) {
            // A long press on any thumbnail turns on the adapter's delete icons; position is not
            // used.
            imageSelectorAdapter.setShowDeleteIcon(true);
        }

        @Override
        public void MyOnItemDelteClick(ImageView imageView, int position) {
            // -1 marks no valid position. mPhotos and filePaths are trimmed at the same index; for
            // example, deleting position 1 of 3 leaves 2 in each.
            if (position != -1) {
                mPhotos.remove(position);
                filePaths.remove(position);
                imageSelectorAdapter.notifyItemRemoved(position);
                // Rebinds the items from the removed position onward so their positions shift down
                // by one.
                imageSelectorAdapter.notifyItemRangeChanged(position, mPhotos.size());
            }
        }

        @Override
        public void MyOnItemClick(ImageView imageView, int position) {
            // Guards against an empty list; only an item that pictureToVideo maps to 1 opens the
            // full-screen preview, and other types do nothing.
            if (mPhotos.size() > 0) {
                LocalMedia media = mPhotos.get(position);
                int pictureType = PictureMimeType.pictureToVideo(media.getPictureType());
                switch (pictureType) {
                    case 1:
                        PictureSelector.create(FeedbackActivity.this)
                                       .themeStyle(R.style.picture_my_style)
                                       .openExternalPreview(position, mPhotos);
                        break;
                }
            }
        }

        // Hands the picker the cap and the current mPhotos; onActivityResult handles a
        // CHOOSE_REQUEST result by rebuilding both lists.
        @Override
        public void MyOnAddPicClick(ImageView imageView, int position) {
            //选择图片
            ImageSelector.showFeedback(FeedbackActivity.this, maxSelectNum, false, mPhotos);
        }
    };

    // Click body, run through the click aspect's around advice
    static final void onClick_aroundBody0(FeedbackActivity activity, View v, JoinPoint point) {
        // Static, so fields are reached through activity; the two rows only toggle type and the
        // radio images, while submit validates and sends.
        switch (v.getId()) {
            //问题
            case R.id.rl_problem:
                activity.type = "S";
                activity.mIvProblem.setImageResource(R.drawable.radio_select);
                activity.mIvSuggest.setImageResource(R.drawable.radio_normal);
                break;
            //建议
            case R.id.rl_suggest:
                activity.type = "Q";
                activity.mIvProblem.setImageResource(R.drawable.radio_normal);
                activity.mIvSuggest.setImageResource(R.drawable.radio_select);
                break;
            //提交
            case R.id.button_submit:
                // Read at click time; empty text stops here with a toast, before any dialog is
                // opened.
                activity.content = activity.mEtContent.getEditableText().toString();
                if (TextUtils.isEmpty(activity.content)) {
                    ToastManager.getInstance().shortToast(R.string.please_input_feedback_content);
                    return;
                }
                // The dialog opens only after validation, and each later branch ends by dismissing
                // it: on success, on failure, or for lack of a network.
                activity.showLoadingDialogBase(R.string.issubmmiting);
                // With no images there is nothing to upload, so the request goes out directly.
                if (activity.mPhotos.size() == 0) {
                    //直接提交
                    activity.refUrlList.clear();
                    activity.postSubmit();
                } else {
                    // With images, the upload needs a connection; when offline, hasNet shows a
                    // network toast and the dialog is closed without sending.
                    if (activity.hasNet()) {//先上传图片
                        activity.ImageUpload();
                    } else {
                        activity.dismissLoadingDialogBase();
                    }
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Pairs the static part with this target and the clicked view v.
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, v, point};
            // The around advice decides whether the closure runs the switch body.
            manager.methodAroundClick(new FeedbackActivity$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Lets any Throwable from the advice leave unchanged, even checked ones that onClick
            // cannot declare.
            throw rethrow$(throwable);
        }
    }

    /**
     * 判断是否有网络
     */
    private boolean hasNet() {
        // Returns the connectivity state and, when it is false, also shows a network-error toast,
        // so callers need not report it.
        boolean connected = NetworkUtils.isConnected();
        if (!connected) {
            ToastManager.getInstance().netWorkError();
        }
        return connected;
    }

    /**
     * Compressed file paths of the selected images, filled in mPhotos order and uploaded by
     * ImageUpload.
     */
    List<String> filePaths = new ArrayList<>();

    /**
     * Uploads every path in filePaths under the app-log module; postSubmit runs from the success
     * callback, so the request waits for the upload to finish.
     */
    public void ImageUpload() {
        //进行图片上传
        ImageManager.getInstance().upload(ImageManager.MODULE_APP_LOG, filePaths, new UploadCallBack() {
            @Override
            public void next(List<DataBean> data) {
                // Replaces any earlier ids with the fileId of each returned item, in the order
                // returned.
                refUrlList.clear();
                for (DataBean datum : data) {
                    String fileId = datum.fileId;
                    refUrlList.add(fileId);
                }
                postSubmit();
            }

            @Override
            public void failed(int code, String msg) {
                // An upload failure ends the submit: the dialog closes, a fixed retry message is
                // shown, and nothing is sent.
                dismissLoadingDialogBase();
                ToastManager.getInstance().shortToast("提交失败，请稍后再试");
            }
        });
    }

    private void postSubmit() {
        // Builds the body from content, type and refUrlList as they stand now, so those must be
        // set before this call.
        KDataBody kDataBody = new KDataBody.Builder().put("content", content)
                                                     .put("type", type)
                                                     .put("refUrl", refUrlList)
                                                     .put("nickName", UserDataManager.getNickName())
                                                     .build();
        Map<String, Object> params = new HashMap<>();
        // Extra parameters: the platform marker "AD" and this build's version code.
        params.put("appVer", "AD");
        params.put("versionNo", AppUtils.getAppVersionCode());
        // The call runs on an io thread and its results arrive on the main thread, where the
        // dialog and toasts can be touched.
        VersionService.Factory.api()
                              .submit(params, kDataBody)
                              .compose(bindToLifecycle())
                              .subscribeOn(Schedulers.io())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(new CommonSubscriber<String>() {
                                  @Override
                                  protected void onSuccess(ResultBean<String> bean) {
                                      dismissLoadingDialogBase();
                                      ToastManager.getInstance().shortToast(R.string.submit_info_success);
                                      // The form closes only after a successful submit; on failure
                                      // it stays open with its text and images for another try.
                                      finish();
                                  }

                                  @Override
                                  protected void onFailure(ApiException e) {
                                      dismissLoadingDialogBase();
                                      // Shows the message carried by the ApiException.
                                      ToastManager.getInstance().shortToast(e.getMessage());
                                  }
                              });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST://图片选择结果回调
                    // The picker result replaces mPhotos with a new list and filePaths is rebuilt
                    // from it, so earlier picks not in the result are dropped.
                    mPhotos = PictureSelector.obtainMultipleResult(data);
                    if (filePaths != null) {
                        filePaths.clear();
                    }
                    for (LocalMedia path : mPhotos) {
                        Log.i("图片-----》", path.getCompressPath());
                        // Only non-null entries add their compressed path.
                        if (path != null) {
                            if (filePaths != null) {
                                filePaths.add(path.getCompressPath());
                            }
                        }
                    }
                    // The adapter must get the new list object, because mPhotos was reassigned
                    // rather than filled in place.
                    imageSelectorAdapter.setList(mPhotos);
                    imageSelectorAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked cast to T, inferred as RuntimeException at call sites, lets a checked
        // Throwable escape without wrapping; the method never returns normally.
        throw (T) thrown;
    }
}
