/*
 * Shows one sticker package, fetched by id, with its cover, name, description, a label for the
 * DYNAMIC_STATE type and a four-column grid of its images, plus one button that downloads or
 * removes the package. A caller launches it through start or startWithExpressionId, and initView
 * reads those extras and builds the grid adapter. initData then calls getData, whose result is
 * stored in currentExp and passed to initPackageInfo to fill the views and choose the button
 * state. Saving records the package on the server, then copies its files locally while the shared
 * loading dialog stays up. Removing deletes it on the server and locally, broadcasts events over
 * RxBus and closes the screen.
 */
package com.ixvivex.kl.expression.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.ixvivex.kimui.event.DelExpressionEvent;
import com.ixvivex.kimui.event.RefreshExpressionEvent;
import com.ixvivex.kimui.widget.rv.manager.FullGridLayoutManager;
import com.ixvivex.kl.data.http.api.ExpressionService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.expression.ExpDataManager;
import com.ixvivex.kl.expression.ExpHelper;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.base.quickadapter.BaseAdapterHelper;
import com.ixvivex.kuliaobase.base.quickadapter.QuickAdapter;
import com.ixvivex.kuliaobase.data.bean.ExpressionPackageBean;
import com.ixvivex.kuliaobase.data.bean.UserExpressionResultBean;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情专辑信息界面
 */
public class ExpressionInfoActivity extends BaseActivity {

    private ImageView imgBanner;
    private TextView expressionNameTv;
    //操作按钮（下载/移除）
    TextView operationTv;
    private TextView textView15;
    private TextView expressionInfoTv;
    private RecyclerView expressionGv;
    private NestedScrollView mScrollView;

    private QuickAdapter<ExpressionPackageBean.ExpressionBean> quickAdapter;
    /**
     * Backing list of quickAdapter; initPackageInfo appends the package images here and then
     * notifies the adapter.
     */
    private List<ExpressionPackageBean.ExpressionBean> list = new ArrayList<>();

    private static final String SHOW_REMOVE_EXTRA = "show_remove";
    /**
     * Only consulted when the package already exists locally; it defaults to false, so a screen
     * opened through startWithExpressionId never offers removal.
     */
    private boolean showRemove = false;

    /**
     * Set by getData on a successful fetch; the remove success handler rebinds the button to
     * save(currentExp), which is reachable only after initPackageInfo has run with this value.
     */
    ExpressionPackageBean currentExp;
    /**
     * The default expression drawable serves both while an image loads and when it fails, so grid
     * cells are never blank.
     */
    private RequestOptions options = new RequestOptions().placeholder(R.drawable.default_expression)
            .error(R.drawable.default_expression);

    private static final String ID_EXTRA = "id";
    private static final String POSITION_EXTRA = "position";
    /**
     * Stays -1 when no position extra is given; it is forwarded in DelExpressionEvent after a
     * removal.
     */
    int position = -1;
    private String id;

    /**
     * Launch path for callers that know the row position and whether removal may be offered.
     */
    public static void start(Context context, String id, int position, boolean showRemove) {
        Intent intent = new Intent(context, ExpressionInfoActivity.class);
        intent.putExtra(ID_EXTRA, id);
        intent.putExtra(POSITION_EXTRA, position);
        intent.putExtra(SHOW_REMOVE_EXTRA, showRemove);
        context.startActivity(intent);
    }

    /**
     * Passes only the id, so position stays -1 and showRemove stays false in initView.
     */
    public static void startWithExpressionId(Context context, String id) {
        Intent intent = new Intent(context, ExpressionInfoActivity.class);
        intent.putExtra(ID_EXTRA, id);
        context.startActivity(intent);
    }


    @Override
    protected int layoutId() {
        return R.layout.activity_expression_info;
    }

    @Override
    protected void initView() {

        // getData sends this id as the "id" field of the query body.
        id = getIntent().getStringExtra(ID_EXTRA);
        position = getIntent().getIntExtra(POSITION_EXTRA, -1);
        showRemove = getIntent().getBooleanExtra(SHOW_REMOVE_EXTRA, false);

        mScrollView = findViewById(R.id.mScrollView);
        imgBanner = findViewById(R.id.imgBanner);
        expressionNameTv = findViewById(R.id.expressionNameTv);
        operationTv = findViewById(R.id.operationTv);
        textView15 = findViewById(R.id.textView15);
        expressionInfoTv = findViewById(R.id.expressionInfoTv);
        expressionGv = findViewById(R.id.expressionGv);

        // Each cell loads its image through ImageManager under the "im-exp" module, with the
        // item's imgUrl as the image id and the shared placeholder options.
        quickAdapter = new QuickAdapter<ExpressionPackageBean.ExpressionBean>(this, R.layout.item_expression_preview, list) {
            @Override
            protected void convert(BaseAdapterHelper helper, ExpressionPackageBean.ExpressionBean item) {
                String getUrl = "https://im.chatapp.example:7443/api/fs/get/%s?fileId=%s";
                ImageManager.getInstance().net().
                        setModule("im-exp").
                        setType(getUrl).
                        setImageId(item.imgUrl).
                        setOption(options).
                        load(helper.getImageView(R.id.imgExpression), null);
            }
        };
        // Four images per row.
        expressionGv.setLayoutManager(new FullGridLayoutManager(this, 4));
        expressionGv.setAdapter(quickAdapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getData();
    }

    private void getData() {
        // Runs the query on the IO scheduler and handles the result on the main thread, bound to
        // this activity's lifecycle. A null result or null data is ignored, and failures are
        // silent, so the views stay empty in either case.
        ExpressionService.Factory.api()
                .queryExpressionInfo(new KDataBody.Builder().put("id", id).build()).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<ExpressionPackageBean>(loadingDialog()) {
                    @Override
                    protected void onSuccess(ResultBean<ExpressionPackageBean> result) {
                        if (result == null || result.data == null) return;
                        currentExp = result.data;
                        initPackageInfo(currentExp);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                    }
                });


    }

    private void initPackageInfo(ExpressionPackageBean item) {

        String getUrl = "https://im.chatapp.example:7443/api/fs/get/%s?fileId=%s";
        ImageManager.getInstance().net().setModule("im-exp").setType(getUrl).setImageId(item.cover).load(imgBanner, null);
        expressionNameTv.setText(item.name);
        expressionInfoTv.setText(item.description);
        // The label is visible only when type equals DYNAMIC_STATE, otherwise GONE, so it takes no
        // space.
        textView15.setVisibility(item.type.equals("DYNAMIC_STATE") ? View.VISIBLE : View.GONE);

        // Three button states: present and showRemove true gives a remove button; present without
        // showRemove gives a gray downloaded button with no click listener set here; absent gives
        // a download button bound to save.
        if (ExpDataManager.ins().isPackageExists(item.id)) {

            if (showRemove) {
                downloadButtonStatus(R.string.expression_remove, "#0094f8", R.drawable.blue_stroke_shape13);
                operationTv.setOnClickListener(v -> dialogShowForRemove(item));
            } else {
                downloadButtonStatus(R.string.Have_downloaded, "#999999", R.drawable.expression_button_gray);
            }

        } else {
            downloadButtonStatus(R.string.expression_download, "#00baff", R.drawable.blue_stroke_shape13);
            operationTv.setOnClickListener(v -> save(item));
        }

        // Images are appended only when the package has at least one; a null or empty imgs leaves
        // the grid empty.
        if (item.imgs != null && item.imgs.size() > 0) {
            list.addAll(item.imgs);
            quickAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Confirmation dialog: the first button dismisses and then calls del; the second button or a
     * tap outside only dismisses.
     */
    public void dialogShowForRemove(ExpressionPackageBean item) {
        NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder
                .withTitle(getResources().getString(R.string.expression_remove_dialog))
                .withMessage(getResources().getString(R.string.expression_remove_dialog_info) + "\n")
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(Effectstype.Shake)
                .withButton1Text(getResources().getString(com.ixvivex.kimui.R.string.ok))
                .withButton2Text(getResources().getString(R.string.cancel))
                .setButton1Click(v -> {
                    dialogBuilder.dismiss();
                    del(item);
                })
                .setButton2Click(v -> dialogBuilder.dismiss())
                .show();
    }

    @SuppressLint("CheckResult")
    private void del(ExpressionPackageBean item) {
        // doOnNext runs before the subscriber sees the response and deletes the local stickers
        // only when the HTTP call succeeded and the body code equals SUCCESS_CODE.
        ExpressionService.Factory.api().delUserExpression(new KDataBody.Builder().
                put("id", item.id).build()).compose(bindToLifecycle()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                doOnNext(response -> {
                    if (response != null && response.isSuccessful() && response.body() != null && response.body().code.equals(ResultBean.SUCCESS_CODE)) {
                        ExpHelper.delSticker(item.id);
                    }
                }).
                subscribe(new CommonSubscriber<UserExpressionResultBean>(loadingDialog("正在移除...")) {
                    @Override
                    protected void onSuccess(ResultBean<UserExpressionResultBean> result) {
                        // After removal the button goes back to download and is rebound to
                        // save(currentExp). DelExpressionEvent carries position and
                        // RefreshExpressionEvent asks listeners to redraw; local sticker view and
                        // files are refreshed from the returned data before the screen closes.
                        downloadButtonStatus(R.string.expression_download, "#ffffff", R.drawable.blue_shape13);
                        operationTv.setOnClickListener(v -> save(currentExp));
                        ToastManager.getInstance().shortToast(R.string.expression_remove_success);
                        RxBus.get().post(new DelExpressionEvent(position));
                        RxBus.get().post(new RefreshExpressionEvent());
                        ExpDataManager.ins().refreshStickerView();
                        ExpDataManager.ins().syncExpFileToLocal(result.data);

                        finish();
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // Server or network errors are shown as the exception message.
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });
    }


    @SuppressLint("CheckResult")
    private void download(UserExpressionResultBean data) {
        ExpDataManager.ins().syncExpFileToLocal(data, new ExpDataManager.OnDownloadCallback() {

            @Override
            public void onSuccess() {
                loadingDialog().dismiss();
            }

            @Override
            public void onFailed() {
                loadingDialog().dismiss();
            }
        });
    }

    @SuppressLint("CheckResult")
    final void save(ExpressionPackageBean item) {
        loadingDialog().setContent("正在下载中...");
        loadingDialog().show();
        ExpressionService.Factory.api().saveUserExpression(new KDataBody.Builder().
                put("id", item.id).build()).compose(bindToLifecycle()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new CommonSubscriber<UserExpressionResultBean>() {
                    @Override
                    protected void onSuccess(ResultBean<UserExpressionResultBean> result) {
                        // On success the button turns gray and loses its click listener, so a
                        // second tap cannot save again; the file copy then starts through
                        // download, which closes the dialog.
                        downloadButtonStatus(R.string.Have_downloaded, "#999999", R.drawable.expression_button_gray);
                        operationTv.setOnClickListener(null);
                        RxBus.get().post(new RefreshExpressionEvent());
                        download(result.data);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // Failure closes the dialog at once and toasts the message only when it is
                        // non-empty.
                        loadingDialog().dismiss();
                        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                            ToastManager.getInstance().shortToast(e.getMessage());
                        }

                    }
                });
    }


    /**
     * color is a hex string such as "#999999", parsed by Color.parseColor, which throws
     * IllegalArgumentException for a malformed value; resId is the label and res the background
     * drawable.
     */
    final void downloadButtonStatus(int resId, String color, int res) {
        operationTv.setText(getString(resId));
        operationTv.setTextColor(Color.parseColor(color));
        operationTv.setBackgroundResource(res);
    }
}
