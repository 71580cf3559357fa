/*
 * Lets the user choose a chat background for one conversation and stores the chosen path in the
 * local database. The background can be one of the images bundled under the assets folder chat_bg,
 * or a cropped image from the gallery. initView reads the conversation id and type from the intent
 * and loads the current background from the group table or from the local user lookup. It then
 * shows the asset images in a three-column grid and marks the selected one. Each way of choosing
 * sets setBgPath, redraws the grid and calls saveChatBg, which writes the "bg" column to the
 * group, friend or stranger table.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.base.quickadapter.BaseAdapterHelper;
import com.ixvivex.kuliaobase.base.quickadapter.QuickAdapter;
import com.ixvivex.kuliaobase.picture.KIMPictureSelector;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.UserHelper;
import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.storage.DbManager;

public class ChatBgSettingActivity extends BaseActivity {

    private QuickAdapter<String> quickAdapter;
    /**
     * Asset URIs of the built-in backgrounds, in the order AssetManager.list returns them; grid
     * positions index straight into this list.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Currently chosen background: an asset URI, a crop output path, or whatever the database
     * held. The grid marks a cell by plain string equality with this value.
     */
    private String setBgPath;
    /**
     * Only the value 1 selects single chat; initView treats every other value, including the
     * default 0 for a missing extra, as a group.
     */
    private int type;//0代表群聊，1代表单聊
    private String id;

    private boolean isGroup = false;//是否群聊，否则单聊
    /**
     * Read only for single chats, where it decides whether saveChatBg writes to the friend table
     * or to the stranger table.
     */
    private boolean isFriend = false;//是否好友

    private RecyclerView rvContent;
    private RelativeLayout rvGallery;

    /**
     * For type 1 the id must parse as a long user id, because initView and saveChatBg pass it
     * through Long.parseLong. For any other type it is used as the group number string.
     */
    public static void start(Activity activity,String id, int type){
        activity.startActivity(new Intent(activity, ChatBgSettingActivity.class).putExtra("id",id).putExtra("type",type));
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_chat_bg_setting;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        id = getIntent().getStringExtra("id");
        type = getIntent().getIntExtra("type",0);
        rvGallery = findViewById(R.id.rlGallery);
        rvContent = findViewById(R.id.rvContent);

        rvGallery.setOnClickListener(v -> selBg());

        if(type == 1){
            isGroup= false;
            // The pair's first value tells whether the user is a friend, and the second is the
            // stored user. A null pair leaves isFriend false and setBgPath unset.
            Pair<Boolean, User> userInfoLocal = UserHelper.getUserInfoLocal(Long.parseLong(id));
            if(userInfoLocal != null){
                isFriend= userInfoLocal.first;
                if(userInfoLocal.second != null){
                    setBgPath= userInfoLocal.second.getBg();
                }
            }
        }else{
            isGroup= true;
            // A group missing from the table leaves setBgPath unset, so the default below applies.
            ChatGroup chatGroup = DbManager.getInstance().getChatGroupTbManager().searchChatGroup(id);
            if(chatGroup!=null){
                setBgPath= chatGroup.getBg();
            }
        }

        try {
            String[] files = getResources().getAssets().list("chat_bg");
            if (files != null && files.length > 0) {
                for (String filePath : files) {
                    list.add("file:///android_asset/chat_bg/" + filePath);
                }

                // When nothing was stored, the first asset becomes the background and is written
                // at once, so merely opening the screen persists a default. This only happens when
                // at least one asset exists.
                if(TextUtils.isEmpty(setBgPath)){
                    setBgPath= list.get(0);
                    saveChatBg();
                }
            }
        } catch (IOException e1) {
            // If listing fails, the grid stays empty and the stored background is left untouched.
            e1.printStackTrace();
        }

        quickAdapter = new QuickAdapter<String>(this, R.layout.item_chat_bg, list) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {

                ImageView ivSelectedInd = helper.getImageView(R.id.ivSelectedInd);
                // A gallery path never equals an asset URI, so after a gallery pick no grid cell
                // shows the tick.
                if(setBgPath.equals(item)){
                    ivSelectedInd.setVisibility(View.VISIBLE);
                }else{
                    ivSelectedInd.setVisibility(View.GONE);
                }

                Glide.with(getBaseContext()).load(item).into(helper.getImageView(R.id.ivBackground));
            }
        };
        quickAdapter.setOnItemClickListener((view, position) -> {
            // Redrawing before saving moves the tick right away; the database write follows on the
            // same thread.
            setBgPath = list.get(position);
            quickAdapter.notifyDataSetChanged();

            saveChatBg();
        });
        // Three columns, so the asset images fill rows of three.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3);
        rvContent.setLayoutManager(gridLayoutManager);
        rvContent.setAdapter(quickAdapter);

    }

    /**
     * Updates only the bg column, keyed by id. The table is chosen first by isGroup and, for
     * single chats, by isFriend, and single-chat ids go through Long.parseLong.
     */
    private void saveChatBg(){
        ContentValues contentValues = new ContentValues();
        contentValues.put("bg",setBgPath);
        if(isGroup){
            DbManager.getInstance().getChatGroupTbManager().updateChatGroup(id, contentValues);
        }else{
            if(isFriend){
                DbManager.getInstance().getFriendTbManager().updateFriend(Long.parseLong(id), contentValues);
            }else{
                DbManager.getInstance().getStrangerTbManager().updateStranger(Long.parseLong(id), contentValues);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored and leave the background unchanged.
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:

                    List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                    if (images != null && !images.isEmpty()) {
                        // With single selection and cropping enabled, only the first item is read;
                        // its crop output path, not the original file, becomes the background.
                        setBgPath = images.get(0).getCutPath();
                        quickAdapter.notifyDataSetChanged();

                        saveChatBg();
                    }
                    break;

            }
        }
    }

    /**
     * Opens the picture selector for exactly one still image, with no camera and no GIFs. The crop
     * frame is fixed at 3:4 and cannot be dragged or rotated. The result comes back in
     * onActivityResult under PictureConfig.CHOOSE_REQUEST.
     */
    private void selBg(){
        KIMPictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)//单选
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(true) // 是否可播放音频
                .isCamera(false)
                .enableCrop(true)
                .isZoomAnim(true)
                .glideOverride(160, 160)
                .withAspectRatio(3, 4)//裁剪比例
                .hideBottomControls(true)
                .rotateEnabled(false)
                .isGif(false)
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true) // 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST); //结果回调onActivityResult code

    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK on every back press, whether or not the background changed, so a
        // caller waiting for a result can refresh.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
