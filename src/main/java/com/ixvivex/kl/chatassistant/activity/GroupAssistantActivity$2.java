/*
 * Binds each saved batch-message record to a row of the history list: a time header, the receiver
 * count, the receiver names, the text with emoticons, and a send-again action. To decide whether
 * the time header shows, it reads the previous record straight from the activity's infoModelList,
 * so that list has to be the one the adapter displays.
 */
package com.ixvivex.kl.chatassistant.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvivex.kl.chatassistant.model.MassInfoModel;
import com.ixvivex.kl.utils.DateUtils;
import com.ixvivex.kl.utils.SmileUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.quickadapter.BaseAdapterHelper;
import com.ixvivex.kuliaobase.base.quickadapter.QuickAdapter;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

class GroupAssistantActivity$2 extends QuickAdapter<MassInfoModel> {
    final GroupAssistantActivity activity;

    GroupAssistantActivity$2(GroupAssistantActivity activity, Context context, int layoutResId, List dataList) {
        super(context, layoutResId, dataList);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, final MassInfoModel item) {
        TextView dateTv = helper.getTextView(R.id.date_tv);
        TextView receiveNumTv = helper.getTextView(R.id.receive_num_tv);
        TextView receiveNameTv = helper.getTextView(R.id.receive_name_tv);
        TextView massInfoMsgTv = helper.getTextView(R.id.msg_tv);
        final TextView sendAgainTv = helper.getTextView(R.id.sendAgainTv);

        int position = helper.getAdapterPosition();
        // The first row always shows its time; every later row is compared with the record one
        // position above it.
        if (position == 0) {
            dateTv.setText(DateUtils.getTimestampString(new Date(item.getDate())));
            dateTv.setVisibility(View.VISIBLE);
        } else {
            // show time stamp unless it is close enough to the previous record's
            MassInfoModel previousMessage = activity.infoModelList.get(position - 1);
            if (previousMessage == null || !DateUtils.isCloseEnough(item.getDate(), previousMessage.getDate())) {
                dateTv.setText(DateUtils.getTimestampString(new Date(item.getDate())));
                dateTv.setVisibility(View.VISIBLE);
            } else {
                dateTv.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(item.getUserNameStr())) {
            // Receivers are counted by splitting the comma-joined names, so "Ann,Bo,Cy" gives 3; a
            // non-empty name string with no comma counts as 1.
            if (item.getUserNameStr().contains(",")){
                int receiveNumber = item.getUserNameStr().split(",").length;
                receiveNumTv.setText(context.getString(R.string.receive_message_tag, receiveNumber));
            }else{
                receiveNumTv.setText(context.getString(R.string.receive_message_tag, 1));
            }

        }
        receiveNameTv.setText(item.getUserNameStr());
        // Emoticon codes in the text are replaced by images and set as a spannable buffer.
        if (!TextUtils.isEmpty(item.getMsg())) {
            massInfoMsgTv.setText(SmileUtils.replaceEmojicon(context, item.getMsg()), TextView.BufferType.SPANNABLE);
        }
        // Rebuilds the id-to-name map by pairing the id and name arrays index by index, so
        // send-again opens the compose screen with the same receivers and no draft text.
        HashMap<Long, String> nameMap = new HashMap<>();
        if (item.getUserIdArr() != null && item.getUserIdArr().length > 0) {
            for (int i = 0; i < item.getUserIdArr().length; i++) {
                nameMap.put(Long.parseLong(item.getUserIdArr()[i]), item.getUserNameArr()[i]);
            }
        }
        sendAgainTv.setOnClickListener(v -> CreateMassInfoActivity.start(activity, nameMap, null));
    }

}
