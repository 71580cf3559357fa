/*
 * Shows SystemMessage rows in a RecyclerView. setData replaces the adapter's private list, and
 * each bind fills the title, body, optional reason, avatar and accept or refuse state from one
 * message and its parsed JSON data. Row clicks, long presses and state-button presses all end at
 * the single OnBtnClikListener given to setOnBtnClikListener. The first two pass the current
 * adapter position and the third passes the message itself. The long-press handler calls that
 * listener without a check, so it must be set before the user can press a row.
 */
package com.ixvivex.kl.conversationlist.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvivex.kimui.util.KGlide;
import com.ixvivex.kl.utils.SysMsgUiUtil;
import com.ixvivex.kl.view.CircleImagView;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.quickadapter.BaseAdapterHelper;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.systemMsg.GroupSystemMessageHelper;
import ixvivex.com.kimsdk.utils.JsonUtil;

public class SystemMessageQuickAdapter extends RecyclerView.Adapter<BaseAdapterHelper> {
    private List<SystemMessage> data = new ArrayList<>();
    /**
     * Package-private so the two click listener classes in this package can reach it.
     */
    OnBtnClikListener onBtnClikListener;

    public SystemMessageQuickAdapter() {
    }

    public void setOnBtnClikListener(SystemMessageQuickAdapter.OnBtnClikListener onBtnClikListener) {
        this.onBtnClikListener = onBtnClikListener;
    }

    /**
     * Both views start hidden, so types other than 2 and 4 show neither. For example, type 4 with
     * status 1 shows the agreed text, and type 2 with status 2 shows only the button. Any status
     * other than 1 or 2 shows the refused text.
     */
    private void setStatusUI(int type, int status, TextView stateTV, TextView stateBtn) {//忽略，同意，拒绝，已同意，已拒绝 样式的显示和隐藏
        stateTV.setVisibility(View.GONE);
        stateBtn.setVisibility(View.GONE);
        if (type == 2 || type == 4) {
            if (status != 2) {
                stateBtn.setVisibility(View.GONE);
                stateTV.setVisibility(View.VISIBLE);
                String stateText = (status == 1) ? stateBtn.getContext().getString(R.string.Has_agreed_to)
                    : stateBtn.getContext().getString(R.string.Has_refused_to);
                stateTV.setText(stateText);
            } else {
                stateBtn.setVisibility(View.VISIBLE);
                stateTV.setVisibility(View.GONE);
            }
        }
    }

    public void setData(List<SystemMessage> data) {
        // Copies into the adapter's own list, so later changes to the caller's list don't reach
        // the rows until setData runs again; a null list throws at addAll.
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseAdapterHelper onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching, so the root's layout_* attributes from the XML are applied.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_system_message_list_item, viewGroup, false);
        return new BaseAdapterHelper(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseAdapterHelper holder, int position) {
        Context context = holder.itemView.getContext();
        SystemMessage systemMessage = data.get(holder.getAdapterPosition());
        CircleImagView iconIV = (CircleImagView) holder.getView(R.id.iconIv);
        TextView nameTV = holder.getTextView(R.id.nameTv);
        TextView infoTV = holder.getTextView(R.id.infoTv);
        TextView reasonTV = holder.getTextView(R.id.reasonTv);
        TextView stateBtn = holder.getTextView(R.id.stateBtn);
        TextView stateTV = holder.getTextView(R.id.stateTv);
        int type = systemMessage.getType();
        // The message's data is parsed once here and shared by the title lookup and the group
        // avatar lookups below.
        JsonObject json = JsonUtil.toJsonObject(systemMessage.getData());
        String displayTitle = SysMsgUiUtil.getDisplayTitle(context, systemMessage.getType(), json, systemMessage.getObjectName());
        nameTV.setText(displayTitle);
        infoTV.setText(SysMsgUiUtil.getDisplayBody(context, systemMessage));
        // Type 8 never shows a reason, even when getDes has text.
        if (type == 8) {
            reasonTV.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(systemMessage.getDes())) {//拒绝理由
            reasonTV.setVisibility(View.GONE);
        } else {
            reasonTV.setVisibility(View.VISIBLE);
            reasonTV.setText(systemMessage.getDes());
        }
        //显示头像
        if (type == 4) {//加入群应答
            KGlide.loadAvatar(context, GroupSystemMessageHelper.getApplyAvatar(json), iconIV, false);
        } else if (type == 2) {
            KGlide.loadAvatar(context, GroupSystemMessageHelper.getRemoteUserAvatar(json), iconIV, false);
        } else if (type == 9 || type == 5 || type == 1) {//系统消息
            iconIV.setImageResource(R.drawable.recent_sys_message_icon);
        } else {
            KGlide.loadAvatar(context, systemMessage.getObjectAvatar(), iconIV, true);
        }
        setStatusUI(type, systemMessage.getStatus(), stateTV, stateBtn);
        // New listeners are installed on every bind; otherwise a recycled holder would keep the
        // previous row's message.
        stateBtn.setOnClickListener(new StateButtonClickListener(this, systemMessage));
        holder.itemView.setOnClickListener(new ItemClickListener(this, holder));
        // Reads the position when pressed, so it stays correct after items move. Returning true
        // consumes the long press.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onBtnClikListener.itemLongClick(v, holder.getAdapterPosition());
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnBtnClikListener {
        void onClick(SystemMessage systemMessage);

        void itemClick(View view, int position);

        void itemLongClick(View view, int position);
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 to getItemCount() - 1.
     */
    public SystemMessage getItem(int position) {
        return data.get(position);
    }
}
