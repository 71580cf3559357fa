/*
 * Binds each reply of a dynamic post into one TextViewSpan line, with clickable name spans, web
 * links and emoji images. A top-level reply reads "name: content". A reply to someone reads as the
 * first name, the tv_reply string, the target name, then the content. The constructor prepares the
 * DynamicUtils singleton, and convert then asks it for display names and spans on every row. Taps
 * and long presses on the ll_dynamicadd container go to the BaseQuickAdapter child listeners.
 */
package com.ixvivex.kl.dynamic.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.kl.dynamic.DynamicUtils;
import com.ixvivex.kl.dynamic.model.MyDynamicsBean;
import com.ixvivex.kl.utils.SmileUtils;
import com.ixvivex.kl.widget.TextViewSpan;
import com.ixvivex.ixvivex.R;

import java.util.List;

/**
 * Package:com.ixvivex.kl.dynamic.adapter
 */
public class DynamicCommentAdapter extends BaseQuickAdapter<MyDynamicsBean.MyRepliesBean, BaseViewHolder> {

    private Activity context;
    private List<MyDynamicsBean.MyRepliesBean> data;

    public DynamicCommentAdapter(Activity context, int layoutResId, @Nullable List<MyDynamicsBean.MyRepliesBean> data) {
        super(layoutResId, data);
        this.context = context;
        this.data = data;
        // Initialises the DynamicUtils singleton with this activity once per adapter, ahead of the
        // getInstance calls made in convert.
        DynamicUtils.init(context);
    }

    @Override
    protected void convert(BaseViewHolder holder, MyDynamicsBean.MyRepliesBean item) {
        int position = holder.getAdapterPosition();
        TextViewSpan comment_name_content = (TextViewSpan) holder.getView(R.id.comment_name_content);
        // Child clicks and long clicks on this container are reported through BaseQuickAdapter's
        // item-child listeners, not handled here.
        holder.addOnClickListener(R.id.ll_dynamicadd);
        holder.addOnLongClickListener(R.id.ll_dynamicadd);
        // Auto-link marks web addresses in the text, and they are coloured with the kimui blue
        // resource.
        comment_name_content.setAutoLinkMask(Linkify.WEB_URLS);
        comment_name_content.setLinkTextColor(context.getResources().getColor(com.ixvivex.kimui.R.color.blue));
        // An empty target account means a top-level comment; otherwise the row reads as a reply
        // from the first account to the target.
        if (StringUtils.isEmpty(item.getTargetActNo())) {
            // The span length passed is that of the first display name; the text ends with a space
            // after the content.
            Spannable span = DynamicUtils.getInstance().setClickableSpan(DynamicUtils.getInstance().getDynamicsName(item.getActNo()) + ": " + item.getReplyContent() + " ",
                    DynamicUtils.getInstance().getDynamicsName(item.getActNo()).length(), item.getActNo(), false);
            // LinkMovementMethod is needed for the clickable spans and links to receive taps.
            comment_name_content.setMovementMethod(LinkMovementMethod.getInstance());
            comment_name_content.setText(SmileUtils.replaceEmojicon(context, span), TextView.BufferType.SPANNABLE);
        } else {
            String content = DynamicUtils.getInstance().getDynamicsName(item.getActNo()) + " " + context.getString(R.string.tv_reply) + " " +
                    DynamicUtils.getInstance().getDynamicsName(item.getTargetActNo()) + ": " + item.getReplyContent() + " ";
            // The offsets hold only while the tv_reply text plus its two spaces is four
            // characters: with names of 3 and 2 characters the first span ends at 3 and the second
            // runs from 7 to 9.
            Spannable span = DynamicUtils.getInstance().setTwoClickableSpan(content,
                    DynamicUtils.getInstance().getDynamicsName(item.getActNo()).length(),
                    DynamicUtils.getInstance().getDynamicsName(item.getActNo()).length() + 4,
                    DynamicUtils.getInstance().getDynamicsName(item.getActNo()).length() + 4 + DynamicUtils.getInstance().getDynamicsName(item.getTargetActNo()).length(),
                    item.getActNo(), item.getTargetActNo());

            comment_name_content.setMovementMethod(LinkMovementMethod.getInstance());
            // SmileUtils swaps emoji codes for images on top of the spans before the text is set
            // as spannable.
            comment_name_content.setText(SmileUtils.replaceEmojicon(context, span), TextView.BufferType.SPANNABLE);
        }
    }
}
