package com.ixvivex.kl.personalhomepage.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.toast.ToastManager;

import java.util.ArrayList;

import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.storage.DbManager;

/**
 * 选择可以看我动态的好友；选好后返回 RESULT_OK，所选账号放在 "actNos"
 */
public class SetFriendsPermissionActivity extends KLActivity {

    private final ArrayList<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_friends_permission);
        BaseQuickAdapter<User, BaseViewHolder> adapter = new BaseQuickAdapter<User, BaseViewHolder>(R.layout.item_friends_permission,
                DbManager.getInstance().getFriendTbManager().getFriendsAccept(UserDataManager.getActId())) { // friends without oneself
            @Override
            protected void convert(BaseViewHolder holder, User user) {
                String markName = user.getMarkName();
                holder.setText(R.id.name, markName == null || markName.isEmpty() ? user.getNickname() : markName);
                ((CheckBox) holder.getView(R.id.check_box)).setChecked(selected.contains(user.getImUserNo()));
                ImageManager.getInstance().net()
                        .setModule(ImageManager.MODULE_IM_AVATAR)
                        .setType("https://im.chat.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                        .setImageId(user.getAvatarUrl())
                        .setOption(RequestOptions.circleCropTransform().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar))
                        .load(SetFriendsPermissionActivity.this, (ImageView) holder.getView(R.id.imgAvatar), null);
            }
        };
        adapter.setOnItemClickListener((a, view, position) -> {
            String actNo = ((User) a.getData().get(position)).getImUserNo();
            if (!selected.remove(actNo)) {
                selected.add(actNo);
            }
            a.notifyItemChanged(position);
        });
        RecyclerView recyclerView = findViewById(com.ixvivex.kimui.R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.tv_save).setOnClickListener(v -> {
            if (selected.isEmpty()) {
                ToastManager.getInstance().shortToast(R.string.at_least_choose_one);
                return;
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("actNos", selected));
            finish();
        });
    }
}
