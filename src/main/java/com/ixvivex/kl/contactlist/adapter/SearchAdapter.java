/*
 * Binds contact search results to BaseQuickAdapter rows and highlights the current search key in
 * the account line and the name line. setKeyStr stores the key. For each row, convert either
 * highlights the text through showTV or sets it plainly, then loads the avatar through
 * ImageManager with one shared set of RequestOptions.
 */
package com.ixvivex.kl.contactlist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.utils.ResUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.utils.Utils;

import java.util.List;

import ixvivex.com.kimsdk.external.personnel.User;

/**
 * @Description contact search adapter
 */
public class SearchAdapter extends BaseQuickAdapter<User, BaseViewHolder> {
    private Context context;
    private List<User> data;
    /**
     * Starts empty, and every contains check passes for an empty key, so each row takes the
     * highlight path until setKeyStr sets a real key.
     */
    private String key = "";
    private RequestOptions options;

    public SearchAdapter(Context context, int layoutResId, @Nullable List<User> data) {
        super(layoutResId, data);
        this.context = context;
        this.data = data;
        // Shared by all rows: the default avatar serves as placeholder and error image, and
        // nothing is cached on disk.
        options = new RequestOptions().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    /**
     * The account number and the key are both lowercased before matching.
     */
    public void setKeyStr(String str)
    {
        key = str;
    }
    @Override
    protected void convert(BaseViewHolder helper, User itemDatas) {
        helper.getAdapterPosition();
        ImageView imageView = helper.getView(R.id.avatar);
        // Null fields become empty strings. The lowercased copies are used for matching and the
        // copies in original case for display.
        String imUserNo = itemDatas.getImUserNo() == null ? "":itemDatas.getImUserNo().toLowerCase();
        String nickName = itemDatas.getNickname() == null ? "":itemDatas.getNickname().toLowerCase();
        String markName = itemDatas.getMarkName() == null ? "":itemDatas.getMarkName().toLowerCase();
        String userNoStr =  itemDatas.getImUserNo() == null ? "":itemDatas.getImUserNo();
        String nickNameStr =  itemDatas.getNickname() == null ? "":itemDatas.getNickname();
        String markNameStr =  itemDatas.getMarkName() == null ? "":itemDatas.getMarkName();

        // Example: account "ABc12" and key "bc" match after lowercasing, so the account label
        // followed by "ABc12" is shown with the highlight.
        if (imUserNo.contains(key.toLowerCase()))
        {
            showTV(helper.getView(R.id.messageTv), ResUtils.getString(R.string.account)+userNoStr);
        }
        else
        {
            helper.setText(R.id.messageTv,  ResUtils.getString(R.string.account)+userNoStr);
        }

        if (!StringUtils.isEmpty(markNameStr)) {
            // A remark name shows as "remark(nickname)", for example "Bob(Al)". This string is
            // matched in lower case.
            String nameStr = markNameStr + "(" + nickNameStr + ")";
            // The combined string is lowercased here, so "Bob(Al)" matches the key "AL".
            if (nameStr.toLowerCase().contains(key.toLowerCase())) {
                showTV(helper.getView(R.id.name), nameStr);
            } else {
                helper.setText(R.id.name, markNameStr + "(" + nickNameStr + ")");
            }
        }
        else
        {
            if (nickName.contains(key)) {
                showTV(helper.getView(R.id.name), nickNameStr);
            } else {
                helper.setText(R.id.name, nickNameStr);
            }
        }
        // Loads the avatar with the shared options; a null avatar URL is passed as an empty id.
        ImageManager.getInstance()
                .net()
                .setModule("im-avatar")
                .setType("https://im.chat.example:7443/api/fs/get/%s?fileId=%s")
                .setImageId(itemDatas.getAvatarUrl() == null ? "" : itemDatas.getAvatarUrl())
                .setOption(options)
                .load(imageView,null);

    }
    /**
     * A null key leaves the view's text untouched. Otherwise the range from Utils.myIndexOf(msg,
     * key), spanning the key's length, is coloured #00BBFE.
     */
    private void showTV(TextView tv, String msg) {
        if (key != null) {
            LogManager.i(Utils.myIndexOf(msg,key) + "");
            Utils.setTVFontColor(tv,msg, Color.parseColor("#00BBFE"), Utils.myIndexOf(msg, key),
                    Utils.myIndexOf(msg, key) + key.length());
        }
    }
}
