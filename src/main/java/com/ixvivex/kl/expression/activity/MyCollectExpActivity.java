/*
 * Shows the user's collected expressions in a three-column grid and lets the user select several
 * of them for deletion. isEdit switches the grid into selection mode: a tap toggles the item's sel
 * flag, getSelIdList collects the ids of the selected items, and the delete label shows how many
 * are selected. delUserCollectExp sends the selected ids to the server. When the response carries
 * a success code, it removes the matching files from the local selfSticker folder on the io
 * thread, then reloads the list and resyncs and refreshes the stickers on the main thread. Cancel
 * leaves selection mode and clears every flag.
 */
package com.ixvivex.kl.expression.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.ExpressionService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.expression.ExpDataManager;
import com.ixvivex.kl.expression.ExpHelper;
import com.ixvivex.kl.expression.bean.MyCollectExpBean;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.image.callback.ImageLoadCallback;
import com.ixvivex.kl.utils.GridSpacingItemDecoration;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.base.quickadapter.BaseAdapterHelper;
import com.ixvivex.kuliaobase.base.quickadapter.QuickAdapter;
import com.ixvivex.kuliaobase.data.bean.UserExpressionResultBean;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyCollectExpActivity extends BaseActivity {

    private RelativeLayout rlEdit;
    private TextView tvEdit;
    private RecyclerView rvUserCollectExp;
    private LinearLayout llBottomBar;
    private TextView tvCancel;
    private TextView tvDelete;

    private List<MyCollectExpBean> list = new ArrayList<>();
    private QuickAdapter<MyCollectExpBean> quickAdapter;

    /**
     * Read by convert to show or hide each checkbox, and by the item click listener to decide
     * whether a tap toggles selection.
     */
    private boolean isEdit;
    /**
     * Glide keeps no disk copy of these images; a placeholder shows while loading and a failure
     * drawable if the request errors.
     */
    private RequestOptions expOptions = new RequestOptions()
            .placeholder(R.drawable.default_expression)
            .error(R.drawable.imageloadfailure)
            .diskCacheStrategy(DiskCacheStrategy.NONE);
    @Override
    protected int layoutId() {
        return R.layout.activity_my_collect_exp;
    }

    @Override
    protected void initView() {
        rlEdit = findViewById(R.id.rlEdit);
        tvEdit = findViewById(R.id.tvEdit);
        rvUserCollectExp = findViewById(R.id.rvUserCollectExp);
        llBottomBar = findViewById(R.id.llBottomBar);
        tvCancel = findViewById(R.id.tvCancel);
        tvDelete = findViewById(R.id.tvDelete);

        quickAdapter = new QuickAdapter<MyCollectExpBean>(this, R.layout.my_collect_exp_item, list) {
            @Override
            protected void convert(BaseAdapterHelper helper, MyCollectExpBean item) {
                ImageView imgExp = helper.getImageView(R.id.imgExp);
                CheckBox cbSel = (CheckBox) helper.getView(R.id.cbSel);
                // Because visibility follows isEdit, one notifyDataSetChanged after isEdit changes
                // shows or hides every checkbox.
                cbSel.setVisibility(isEdit?View.VISIBLE:View.GONE);
                cbSel.setChecked(item.isSel());
                // Loads by the item's source type and image id; both the error and expire
                // callbacks fall back to the same failure drawable.
                ImageManager.getInstance()
                        .net()
                        .setModule(item.getSourceType())
                        .setType("https://im.chat.example:7443/api/fs/get/%s?fileId=%s")
                        .setImageId(item.getImgUrl())
                        .setOption(expOptions)
                        .load(imgExp,new ImageLoadCallback() {
                            @Override
                            public void error(String imageId) {
                                imgExp.setImageResource(R.drawable.imageloadfailure);
                            }

                            @Override
                            public void expire(String imageId) {
                                imgExp.setImageResource(R.drawable.imageloadfailure);
                            }
                        });

            }
        };
        quickAdapter.setOnItemClickListener((view, pos) -> {
            // Outside edit mode a tap does nothing.
            if (isEdit) {
                MyCollectExpBean expBean = list.get(pos);
                expBean.setSel(!expBean.isSel());
                quickAdapter.notifyDataSetChanged();
                // Recounts after each toggle: three selected items append "(3)" to the label,
                // while zero leaves the bare label.
                int selSize = getSelIdList().size();
                tvDelete.setText(String.format("删除%s",selSize>0?"("+selSize+")":""));
            }
        });
        rvUserCollectExp.addItemDecoration(new GridSpacingItemDecoration(3, 5, false));
        rvUserCollectExp.setLayoutManager(new GridLayoutManager(this, 3));
        rvUserCollectExp.setAdapter(quickAdapter);
        rlEdit.setOnClickListener(v -> {
            // rlEdit is hidden as soon as edit mode turns on, so this handler only ever enters
            // edit mode; leaving it is handled by tvCancel.
            isEdit = !isEdit;
            if (isEdit) {
                rlEdit.setVisibility(View.GONE);
                llBottomBar.setVisibility(View.VISIBLE);
            }
            quickAdapter.notifyDataSetChanged();
        });
        tvCancel.setOnClickListener(v -> {
            // isEdit must be false before clearSel, because clearSel's notifyDataSetChanged is
            // what hides the checkboxes.
            isEdit = false;
            clearSel();
            rlEdit.setVisibility(View.VISIBLE);
            llBottomBar.setVisibility(View.GONE);
        });
        tvDelete.setOnClickListener(v -> {
            // Sends nothing and only shows a toast when no item is selected.
            if (getSelIdList().size()<=0) {
                ToastManager.getInstance().shortToast("至少选择一项");
                return;
            }
            delUserCollectExp();
        });
    }

    /**
     * Builds a new list on each call in grid order, skipping null entries; it is empty when
     * nothing is selected.
     */
    public List<Long> getSelIdList() {
        List<Long> selIdList = new ArrayList<>();
        for (MyCollectExpBean expBean : list) {
            if (expBean != null && expBean.isSel()) {
                selIdList.add(expBean.getId());
            }
        }
        return selIdList;
    }

    public void clearSel() {
        for (MyCollectExpBean expBean : list) {
            if (expBean != null) {
                expBean.setSel(false);
            }
        }
        tvDelete.setText("删除");
        quickAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getData();
    }

    private void getData() {
        // Scoped to the current account through UserDataManager.getActId.
        KDataBody kDataBody = new KDataBody.Builder()
                .put("userNumber", UserDataManager.getActId())
                .build();
        ExpressionService.Factory.api()
                .queryUserCollectExp(kDataBody)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<List<MyCollectExpBean>>() {
                    @Override
                    protected void onSuccess(ResultBean<List<MyCollectExpBean>> t) {
                        // Cleared before the null check, so a response without data empties the
                        // grid rather than keeping old items.
                        list.clear();
                        if (t != null && t.data != null) {
                            list.addAll(t.data);
                        }
                        quickAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFailure(ApiException ex) {

                    }
                });
    }

    private void delUserCollectExp() {
        // Captured once, so the request body and the file-removal closure below use exactly the
        // same ids.
        List<Long> selIdList = getSelIdList();
        KDataBody kDataBody = new KDataBody.Builder()
                .put("userNumber", UserDataManager.getActId())
                .put("ids",selIdList)
                .build();
        ExpressionService.Factory.api()
                .delUserCollectExp(kDataBody)
                .compose(bindToLifecycle())
                .doOnNext(response -> {
                    if (response != null
                            && response.isSuccessful()
                            && response.body() != null
                            && response.body().code.equals(ResultBean.SUCCESS_CODE)) {
                        // remove the local sticker files of the deleted items
                        String selfSticker = ExpHelper.getStickerPackagePath("selfSticker");
                        File file = new File(selfSticker);
                        File[] files = file.listFiles();
                        if (files != null) {
                            for (File f : files) {
                                // A file's name without its extension is read as an id: with 42
                                // selected, a file named 42.gif is deleted.
                                if (selIdList.contains(Long.parseLong(FileUtils.getFileNameNoExtension(f.getName())))) {
                                    f.delete();
                                }
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<UserExpressionResultBean>(loadingDialog()) {
                    @Override
                    protected void onSuccess(ResultBean<UserExpressionResultBean> t) {
                        // Edit mode stays on after a delete; the label is reset, and getData
                        // replaces the list with the server's current items.
                        tvDelete.setText("删除");
                        getData();
                        // Resyncs local files with the returned result, then redraws the sticker
                        // view.
                        ExpDataManager.ins().syncExpFileToLocal(t.data);
                        ExpDataManager.ins().refreshStickerView();
                    }

                    @Override
                    protected void onFailure(ApiException ex) {
                        // Shows the same fixed message whatever the exception holds, and edit mode
                        // and the current selection are left as they were.
                        ToastManager.getInstance().shortToast("删除失败");
                    }
                });
    }
}
