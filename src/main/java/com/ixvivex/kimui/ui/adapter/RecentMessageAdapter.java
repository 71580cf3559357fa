package com.ixvivex.kimui.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.request.RequestOptions;
import com.ixvivex.kimui.R;
import com.ixvivex.kimui.at.Draft;
import com.ixvivex.kimui.proxy.ImuiImage;
import com.ixvivex.kimui.util.ContactUtils;
import com.ixvivex.kimui.util.MessageUtils;
import com.ixvivex.kimui.util.TimeUtils;
import com.ixvivex.kimui.widget.circle.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ixvivex.com.kimsdk.external.conversation.KConversation;

public class RecentMessageAdapter extends RecyclerView.Adapter<RecentMessageAdapter.RecentMessageViewHolder> {

    /**
     * Synchronized because callers get this live list through getRecentMegList.
     */
    private List<KConversation> recentMegList = Collections.synchronizedList(new ArrayList<KConversation>());
    private RequestOptions groupOptions = new RequestOptions().placeholder(R.drawable.group_icon).error(R.drawable.group_icon);
    private RequestOptions userOptions = new RequestOptions().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar);
    private OnItemClickListener onItemClickListener;
    private Context context;
    private int availableTextWidth;
    private int lineWidth;

    public RecentMessageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecentMessageAdapter.RecentMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecentMessageViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_message, parent, false));
    }

    @Override
    public void onBindViewHolder(RecentMessageAdapter.RecentMessageViewHolder holder, int position) {
        // When the holder's position is past the end of the list, item 0 is bound instead.
        KConversation conversation = recentMegList.get(holder.getAdapterPosition() < recentMegList.size() ? holder.getAdapterPosition() : 0);
        int bgColor = conversation.isTop() ? R.color.color_ECECEC : R.color.color_FFFFFF;
        // The system conversation gets a fixed icon and name, and never shows an unread badge.
        if (conversation.getConversationId().equals("KuliaoSystem0007")) {
            ImuiImage.getProxy().loadLocal(context, holder.ivHeader, R.drawable.recent_sys_message_icon);
            holder.tvDisplayName.setText(StringUtils.getString(R.string.recent_sys_message));
            holder.tvCount.setVisibility(View.GONE);
        } else {
            // Type 2 loads a group avatar; every other type loads a user avatar.
            if (conversation.getConversationType() == 2) {
                ImuiImage.getProxy().loadGroupAvatar(ContactUtils.avatarByGroupIDFromCache(conversation.getConversationId()),
                        holder.ivHeader, groupOptions);
            } else {
                ImuiImage.getProxy().loadAvatar(ContactUtils.avatarByUserIDFromCache(conversation.getConversationId()),
                        holder.ivHeader, userOptions);
            }
            holder.tvDisplayName.setText(ContactUtils.displayNameFromCache(conversation.getConversationId(), conversation.getConversationType()));
            holder.tvCount.setVisibility(conversation.getUnReadCount() > 0 ? View.VISIBLE : View.GONE);
            //加号以及数字大小的限制
            holder.tvCount.setText(String.format(Locale.getDefault(), "%s", conversation.getUnReadCount() > 99 ? "99+" : conversation.getUnReadCount()));
        }
        holder.flRoot.setBackgroundColor(context.getResources().getColor(bgColor));
        // A zero timestamp shows no time at all.
        if (conversation.getLastMsgTimeStamp() != 0) {
            holder.tvTime.setText(TimeUtils.getMsgFormatTime(conversation.getLastMsgTimeStamp()));
        } else {
            holder.tvTime.setText("");
        }
        if (conversation.getLastMessage() != null) {
            // The state icon appears only when direction() is 1 and sendStatus() is 3.
            holder.ivMsgState.setVisibility(conversation.getLastMessage().direction() == 1 &&
                    conversation.getLastMessage().sendStatus() == 3 ? View.VISIBLE : View.GONE);
        } else {
            holder.ivMsgState.setVisibility(View.GONE);
        }
        SpannableString spannableString = getHeadline(conversation);
        holder.tvContent.setText(spannableString);
        // The conversation is captured at bind time. The position check only ensures the holder is
        // still within the list bounds.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null && holder.getAdapterPosition() < recentMegList.size()) {
                onItemClickListener.onItemClick(conversation);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (onItemClickListener != null && holder.getAdapterPosition() < recentMegList.size()) {
                onItemClickListener.onItemLongClick(conversation);
            }
            // Returning false leaves the long press unconsumed, so releasing the finger also fires
            // the click listener.
            return false;
        });
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the conversation's hashCode, so two conversations with equal hash
        // codes share an id.
        return recentMegList.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return recentMegList.size();
    }

    /**
     * The given list is copied into the adapter's own list, followed by a full refresh.
     */
    public void setDataSource(List<KConversation> data) {
        recentMegList.clear();
        recentMegList.addAll(data);
        notifyDataSetChanged();
    }

    public List<KConversation> getRecentMegList() {
        return recentMegList;
    }

    /**
     * Builds the preview line. A mention takes priority over a draft, and a draft over the plain
     * last message. Only the mention or draft prefix is colored.
     */
    private SpannableString getHeadline(KConversation conversation) {
        String headLine = "";
        String displayName = "";
        String headLineMentioned = StringUtils.getString(R.string.headline_mention_me);
        String headLineDraft = StringUtils.getString(R.string.headline_draft);
        // Without a last message, both the sender name and the headline stay empty.
        if (conversation.getLastMessage() != null) {
            if (MessageUtils.isNotifyMessage(conversation.getLastMessage())) {
                headLine = MessageUtils.notifyMessageHeadline(conversation.getLastMessage());
            } else if (conversation.getLastMessage().hasAttr("attr_audio_stream")) {
                headLine = context.getString(R.string.headline_audio_stream);
            } else if (conversation.getLastMessage().hasAttr("attr_video_stream")) {
                headLine = context.getString(R.string.headline_video_stream);
            } else {
                headLine = conversation.getLastMessage().headLine();
            }
            displayName = MessageUtils.getSenderNameInGroupChat(conversation.getLastMessage());
        }

        String headLineResult = "";
        ForegroundColorSpan foregroundColorSpanMentioned = null;
        ForegroundColorSpan foregroundColorSpanDraft = null;

        StringBuilder stringBuilder = new StringBuilder();

        // Mention form is prefix + sender + headline, with the prefix in red.
        if (conversation.isMentioned()) {
            stringBuilder.append(headLineMentioned);
            stringBuilder.append(displayName);
            stringBuilder.append(headLine);
            foregroundColorSpanMentioned = new ForegroundColorSpan(Color.RED);
        } else if (!TextUtils.isEmpty(conversation.getDraft()) &&
                Draft.fromDraftJson(conversation.getDraft()) != null &&
                !TextUtils.isEmpty(Draft.fromDraftJson(conversation.getDraft()).getContent())) {
            stringBuilder.append(headLineDraft);
            stringBuilder.append(Draft.fromDraftJson(conversation.getDraft()).getContent());
            foregroundColorSpanDraft = new ForegroundColorSpan(Color.BLUE);
        } else {
            stringBuilder.append(displayName);
            stringBuilder.append(headLine);
        }

        headLineResult = stringBuilder.toString();
        //过滤换行
        SpannableString spannableString = new SpannableString(headLineResult.
                replaceFirst("\n", headLineResult.indexOf("\n") == 0 ? "" : " ").
                replace("\n", " "));
        if (foregroundColorSpanMentioned != null) {
            // The span covers exactly the prefix length, starting at index 0 where the prefix was
            // appended.
            spannableString.setSpan(foregroundColorSpanMentioned, 0, headLineMentioned.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        if (foregroundColorSpanDraft != null) {
            spannableString.setSpan(foregroundColorSpanDraft, 0, headLineDraft.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Long presses reach onItemLongClick and are then also delivered to onItemClick.
     */
    public interface OnItemClickListener {
        void onItemClick(KConversation conversation);

        void onItemLongClick(KConversation conversation);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    class RecentMessageViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout flRoot;
        private CircleImageView ivHeader;
        private LinearLayout topContainer;
        private TextView tvTime;
        private TextView tvDisplayName;
        private TextView tvCount;
        private ImageView ivMsgState;
        private TextView tvContent;

        RecentMessageViewHolder(View itemView) {
            super(itemView);
            flRoot = itemView.findViewById(R.id.flRoot);
            ivHeader = itemView.findViewById(R.id.ivHeader);
            topContainer = itemView.findViewById(R.id.topContainer);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvDisplayName = itemView.findViewById(R.id.tvDisplayName);
            tvCount = itemView.findViewById(R.id.tvCount);
            ivMsgState = itemView.findViewById(R.id.ivMsgState);
            tvContent = itemView.findViewById(R.id.tvContent);
        }
    }

}
