/*
 * Shows system messages as list rows with a title, a body, an optional reason and an icon chosen
 * by message type. For two message types, a row also shows a pending-action button or a status
 * label. Each row's JSON data is parsed once per bind and shared by the title and icon lookups.
 * Each bind attaches a new click listener carrying that row's message, and its clicks reach the
 * callback set through setOnBtnClikListener.
 */
package com.ixvivex.kl.conversationlist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvivex.kimui.util.KGlide;
import com.ixvivex.kl.utils.SysMsgUiUtil;
import com.ixvivex.kl.view.CircleImagView;
import com.ixvivex.ixvivex.R;

import java.util.List;

import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.systemMsg.GroupSystemMessageHelper;
import ixvivex.com.kimsdk.utils.JsonUtil;

public class SystemMessageAdapter extends BaseAdapter {
    private Context context;
    private List<SystemMessage> messageList;
    private LayoutInflater inflater;

    /**
     * Package-level so the state button's listener class can call it. It stays null until a
     * callback is set.
     */
    OnBtnClikListener onBtnClikListener;

    public void setOnBtnClikListener(OnBtnClikListener onBtnClikListener) {
        this.onBtnClikListener = onBtnClikListener;
    }

    public SystemMessageAdapter(Context context, List<SystemMessage> messageList) {
        this.context = context;
        this.messageList = messageList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference rather than copying into it, then rebinds the visible rows.
     */
    public void notifyListChange(List<SystemMessage> messageList) {
        this.messageList = messageList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return messageList == null ? 0 : messageList.size();
    }

    @Override
    public SystemMessage getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_system_message_list_item, null);
            holder.iconIv = convertView.findViewById(R.id.iconIv);
            holder.nameTv = convertView.findViewById(R.id.nameTv);
            holder.infoTv = convertView.findViewById(R.id.infoTv);
            holder.reasonTv = convertView.findViewById(R.id.reasonTv);
            holder.stateBtn = convertView.findViewById(R.id.stateBtn);
            holder.stateTv = convertView.findViewById(R.id.stateTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SystemMessage systemMessage = getItem(position);
        final int type = systemMessage.getType();
        JsonObject jsonObject = JsonUtil.toJsonObject(systemMessage.getData());

        holder.nameTv.setText(SysMsgUiUtil.getDisplayTitle(context, systemMessage.getType(), jsonObject, systemMessage.getObjectName()));
        holder.infoTv.setText(SysMsgUiUtil.getDisplayBody(context, systemMessage));

        // Type 8 never shows a reason. Other types show it only when the description is non-empty.
        // Every branch sets the visibility, so recycled rows are reset.
        if (type != 8) {
            if (TextUtils.isEmpty(systemMessage.getDes())) {
                holder.reasonTv.setVisibility(View.GONE);
            } else {
                holder.reasonTv.setVisibility(View.VISIBLE);
                holder.reasonTv.setText(systemMessage.getDes());
            }
        } else {
            holder.reasonTv.setVisibility(View.GONE);
        }

        // Icon source by type: 4 and 2 read an avatar from the JSON data through different
        // helpers, and 9, 5 and 1 use a fixed icon. All other types load the message's object
        // avatar with the last loadAvatar argument set to true.
        if (type == 4) {
            KGlide.loadAvatar(context, GroupSystemMessageHelper.getApplyAvatar(jsonObject), holder.iconIv, false);
        } else if (type == 2) {
            KGlide.loadAvatar(context, GroupSystemMessageHelper.getRemoteUserAvatar(jsonObject), holder.iconIv, false);
        } else if (type == 9 || type == 5 || type == 1) {
            holder.iconIv.setImageResource(R.drawable.recent_sys_message_icon);
        } else {
            KGlide.loadAvatar(context, systemMessage.getObjectAvatar(), holder.iconIv, true);
        }

        int status = systemMessage.getStatus();
        setStatusUI(type, status, holder.stateTv, holder.stateBtn);

        // A new listener per bind ties the button to this position's message, so a recycled row's
        // button never acts on the message it showed before.
        holder.stateBtn.setOnClickListener(new SystemMessageAdapter$1(this, systemMessage));
        return convertView;
    }

    /**
     * Both views start hidden, so types other than 2 and 4 show neither. For those two types,
     * status 2 shows the button, and any other status shows the label: agreed for 1, refused
     * otherwise.
     */
    private void setStatusUI(int type, int status, TextView stateTv, TextView stateBtn) {
        stateTv.setVisibility(View.GONE);
        stateBtn.setVisibility(View.GONE);
        if (type == 2 || type == 4) {
            // 2: waiting to be processed, 1: agreed, otherwise refused
            if (status == 2) {
                stateBtn.setVisibility(View.VISIBLE);
                stateTv.setVisibility(View.GONE);
            } else {
                stateBtn.setVisibility(View.GONE);
                stateTv.setVisibility(View.VISIBLE);
                stateTv.setText(status == 1 ? context.getString(R.string.Has_agreed_to) : context.getString(R.string.Has_refused_to));
            }
        }
    }

    class ViewHolder {
        private CircleImagView iconIv;
        private TextView nameTv;
        private TextView infoTv;
        private TextView reasonTv;
        private TextView stateBtn;
        private TextView stateTv;
    }

    /**
     * Receives the message whose state button was clicked.
     */
    public interface OnBtnClikListener {
        void onClick(SystemMessage systemMessage);
    }
}
