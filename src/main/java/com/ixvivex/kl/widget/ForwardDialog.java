/*
 * Builds a confirmation dialog for forwarding content: a horizontal strip of the chosen
 * recipients, a preview of what is being forwarded, and negative and positive buttons. Callers set
 * the message id, recipient list, content list and button listeners on ForwardDialog.Builder, then
 * call create(). create() inflates the layout, fills it from that state and returns the dialog
 * without showing it. Button clicks go through BuilderButtonClickListener, which reads the
 * Builder's listeners and dialog when the click happens.
 */
package com.ixvivex.kl.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixvivex.kimui.util.MessageUtils;
import com.ixvivex.kl.collect.bean.CollectBean;
import com.ixvivex.kl.collect.bean.SelFriendBean;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.utils.AppUtils;
import com.ixvivex.kl.utils.SmileUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.quickadapter.BaseAdapterHelper;
import com.ixvivex.kuliaobase.base.quickadapter.QuickAdapter;
import com.ixvivex.kuliaobase.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain Dialog subclass; all content setup lives in the Builder.
 */
public class ForwardDialog extends Dialog {

    public ForwardDialog(@NonNull Context context) {
        super(context);
    }

    public ForwardDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected ForwardDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Collects the forward settings, and its setters return this for chaining. create() reads the
     * lists and msgId only once, so the content setters must be called before it.
     */
    public static class Builder {

        private Context context;

        /**
         * Set by create() and passed to the button callbacks as their DialogInterface. It stays
         * null until create() runs, and each later create() replaces it.
         */
        ForwardDialog dialog;

        /**
         * Button positive-button listener
         */
        DialogInterface.OnClickListener positiveListener;
        /**
         * Button negative-button listener
         */
        DialogInterface.OnClickListener negativeListener;
        /**
         * Shared Glide options for avatar and preview loads, with the default avatar used as both
         * placeholder and error image.
         */
        private RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                //禁用掉Glide的缓存功能
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        /**
         * Stays 0 unless set. Only a negative value lets a single text item skip the message
         * lookup in create().
         */
        private long msgId;
        /**
         * Starts empty so create() works when no list is set. The setter stores the caller's
         * reference, and create() calls size() on it, so it must not be set to null.
         */
        private List<CollectBean> collectList = new ArrayList<>();
        /**
         * The adapter uses this list both as its data and for the one-versus-many name check, and
         * create() needs it to be non-null.
         */
        private List<SelFriendBean> userList = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }


        /**
         * 单聊消息id
         *
         * @param msgId
         * @return
         */
        public Builder setSingleMsgMsgId(long msgId) {
            this.msgId = msgId;
            return this;
        }

        /**
         * 转发对象列表
         *
         * @param list
         * @return
         */
        public Builder setUserList(List<SelFriendBean> list) {
            this.userList = list;
            return this;
        }
        /**
         * 收藏消息内容
         *
         * @param list
         * @return
         */
        public Builder setCollectList(List<CollectBean> list) {
            this.collectList = list;
            return this;
        }

        /**
         * 创建类
         *
         * @return ForwardDialog
         */
        @SuppressWarnings("deprecation")
        public ForwardDialog create() {
            // A fresh dialog on every call, stored so button clicks can hand it to the callbacks.
            dialog = new ForwardDialog(context, R.style.BGDimAnimationDialog);

            // instantiate the dialog with the custom Theme and custom layout
            View layout = LayoutInflater.from(context).inflate(R.layout.forward_dialog, null);
            TextView send_to_text = (TextView) layout.findViewById(R.id.send_to);
            RecyclerView multi_user_list =  (RecyclerView) layout.findViewById(R.id.multi_user_list);
            // This id comes from the emoji library's R class, not the app's.
            FrameLayout content = (FrameLayout) layout.findViewById(com.lqr.emoji.R.id.content);
            ImageView forward_image =(ImageView) layout.findViewById(R.id.forward_image);
            TextView forward_text =(TextView) layout.findViewById(R.id.forward_text);
            RelativeLayout forward_link =(RelativeLayout)layout.findViewById(R.id.forward_link);
            ImageView link_icon = (ImageView) layout.findViewById(R.id.link_icon);
            TextView tv_link = (TextView) layout.findViewById(R.id.tv_link);
            RelativeLayout forward_video = (RelativeLayout) layout.findViewById(R.id.forward_video);
            ImageView video_cover = (ImageView) layout.findViewById(R.id.video_cover);
            RelativeLayout forward_file = (RelativeLayout) layout.findViewById(R.id.forward_file);
            ImageView file_icon = (ImageView) layout.findViewById(R.id.file_icon);
            TextView tv_filename =(TextView) layout.findViewById(R.id.tv_filename);

            Button btn_negative = (Button) layout.findViewById(R.id.btn_negative);
            Button btn_positive = (Button) layout.findViewById(R.id.btn_positive);

            // Binds each recipient to an avatar and a name, using the userList reference held when
            // create() runs.
            QuickAdapter forwardAdapter = new QuickAdapter<SelFriendBean>(context, R.layout.forward_dialog_multi_list_item, userList) {

                @Override
                protected void convert(BaseAdapterHelper helper, SelFriendBean item) {
                    ImageView avatar = helper.getImageView(R.id.avatar);
                    TextView username = helper.getTextView(R.id.username);
                    // With more than one recipient only avatars show; a single recipient also
                    // shows a name.
                    if (userList.size()>1){
                        username.setVisibility(View.GONE);
                    }else{
                        username.setVisibility(View.VISIBLE);
                    }
                    // An empty group id marks a one-to-one contact; any other value means the item
                    // is a group.
                    if (TextUtils.isEmpty(item.getGroupId())) {
                            // With no avatar id the local default avatar is shown and nothing is
                            // loaded from the network.
                            if (TextUtils.isEmpty(item.getAvatarUrl())) {
                                avatar.setImageResource(R.drawable.default_avatar);
                            } else {
                                ImageManager.getInstance()
                                        .net()
                                        .setOption(options)
                                        .setModule(ImageManager.MODULE_IM_AVATAR)
                                        .setType("https://im.host.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                                        .setImageId(item.getAvatarUrl())
                                        .setOption(new RequestOptions().error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar))
                                        .load(avatar, null);
                            }
                            // A remark name, when present, is shown in place of the nickname.
                            if (TextUtils.isEmpty(item.getMarkName())) {
                                username.setText(item.getNickname());
                            } else {
                                username.setText(item.getMarkName());
                            }
                    } else {
                        // Groups fall back to the group icon and always show the group name.
                        if (TextUtils.isEmpty(item.getAvatarUrl())) {
                            avatar.setImageResource(R.drawable.group_icon);
                        } else {
                            ImageManager.getInstance()
                                    .net()
                                    .setOption(options)
                                    .setModule(ImageManager.MODULE_IM_GROUP)
                                    .setType("https://im.host.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                                    .setImageId(item.getAvatarUrl())
                                    .setOption(new RequestOptions().error(R.drawable.group_icon).placeholder(R.drawable.group_icon))
                                    .load(avatar, null);
                        }



                        username.setText(item.getGroupName());

                    }

                }
            };
            // A horizontal strip, so several recipients line up in one row.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            multi_user_list.setLayoutManager(linearLayoutManager);
            multi_user_list.setAdapter(forwardAdapter);

            // Several items show only a count line built from the forward_msg_count format.
            // Exactly one item shows a preview chosen by its type, and an empty list adds no
            // preview.
            if (collectList.size()>1){
                forward_text.setVisibility(View.VISIBLE);
                forward_text.setText(String.format(StringUtils.getString(R.string.forward_msg_count),collectList.size()));
            }else if (collectList.size()==1){
                CollectBean collectBean = collectList.get(0);
                // A type without a case here adds no preview.
                switch (collectBean.getType()){
                    case TEX:
                        String txt;
                        // The text is trimmed and passed through replaceBlank before its length is
                        // checked. Past 100 characters it keeps the first 100 and appends "...",
                        // so a 150-character text shows 103 characters.
                        if (AppUtils.replaceBlank(collectBean.getBigTxt().trim()).length() > 100) {
                            txt = AppUtils.replaceBlank(collectBean.getBigTxt().trim()).substring(0, 100) + "...";
                        } else {
                            txt = AppUtils.replaceBlank(collectBean.getBigTxt().trim());
                        }
                        // A negative id shows the text directly. Any other id, including the
                        // default 0, loads the message to check whether it is an expression
                        // message.
                        if (msgId < 0) {
                            forward_text.setVisibility(View.VISIBLE);
                            forward_text.setText(SmileUtils.replaceEmojicon(context, txt));
                        }else {
                            // For an expression message the big-text field is used as an image id
                            // and loaded into the image view, and no text is shown.
                            if (MessageUtils.isExpressionMessage(MessageUtils.loadMessageByMsgId(msgId))) {
                                forward_image.setVisibility(View.VISIBLE);
                                ImageManager.getInstance()
                                        .net()
                                        .setOption(options)
                                        .setModule(collectBean.getSourceType())
                                        .setType("https://im.host.example:7443/api/fs/get/%s?fileId=%s")
                                        .setImageId(collectBean.getBigTxt())
                                        .load(forward_image, null);
                            }else { // 普通文本
                                forward_text.setVisibility(View.VISIBLE);
                                forward_text.setText(SmileUtils.replaceEmojicon(context, txt));
                            }
                        }
                        break;

                    case IMG:
                        // Images load a thumbnail by the item's content id, in the module given by
                        // its source type.
                        forward_image.setVisibility(View.VISIBLE);
                        ImageManager.getInstance()
                                .net()
                                .setOption(options)
                                .setModule(collectBean.getSourceType())
                                .setType("https://im.host.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                                .setImageId(collectBean.getContent())
                                .load(forward_image, null);
                        break;
                    case VIDEO:
                        // Both the container and the cover are made visible, and only the cover
                        // image is loaded, using the video cover id.
                        forward_video.setVisibility(View.VISIBLE);
                        video_cover.setVisibility(View.VISIBLE);
                        ImageManager.getInstance()
                                .net()
                                .setOption(options)
                                .setModule(collectBean.getSourceType())
                                .setType("https://im.host.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                                .setImageId(collectBean.getVideoCover())
                                .load(video_cover, null);
                        break;
                    // Links show the raw big text, without the emoji conversion used for plain
                    // text.
                    case URL:
                        forward_text.setVisibility(View.VISIBLE);
                        forward_text.setText(collectBean.getBigTxt());
                        break;
                    case FILE:
                        // Files show a fixed icon and the file name; nothing is loaded.
                        forward_file.setVisibility(View.VISIBLE);
                        file_icon.setVisibility(View.VISIBLE);
                        file_icon.setImageResource(R.drawable.forward_dialog_file);
                        tv_filename.setText(collectBean.getFileName());
                        break;
                }
            }

            // Both buttons share one listener, which tells them apart by view id.
            btn_negative.setOnClickListener(btnListener);
            btn_positive.setOnClickListener(btnListener);

            dialog.setContentView(layout);
            // The window attributes are read after setContentView, and the width is set to 300 dp
            // converted to pixels. The height is left to the theme and layout.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = Utils.dip2px(context, 300);
            dialog.getWindow().setAttributes(params);

            // Back can cancel the dialog, and cancelling calls neither button callback.
            dialog.setCancelable(true);
            return dialog;
        }
        /**
         * Instance field initializers run before the constructor body, so this listener exists
         * before create() is called even though it is declared here.
         */
        private View.OnClickListener btnListener = new BuilderButtonClickListener(this);

        /**
         * Set the Dialog buttons
         *
         * @param listener
         *            the positive button listener
         * @return
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            // Read at click time, so this can be set before or after create().
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the Dialog buttons
         *
         * @param listener
         *            the negative button listener
         * @return
         */
        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            // Also read at click time; leaving it null makes the negative button do nothing.
            this.negativeListener = listener;
            return this;
        }

    }
}
