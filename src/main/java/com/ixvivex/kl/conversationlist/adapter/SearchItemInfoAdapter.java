/*
 * Lists the individual messages that matched a search, one row per message. Each row shows the
 * sender's name and avatar, the message time, and the message text cut near the search key with
 * the key highlighted. Every message is read as a text message, and the cutting and highlighting
 * follow the same steps as the single-hit case of the conversation search.
 */
package com.ixvivex.kl.conversationlist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.request.RequestOptions;
import com.ixvivex.kimui.util.ContactUtils;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.utils.AppUtils;
import com.ixvivex.kl.utils.DateUtils;
import com.ixvivex.kl.view.CircleImagView;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.utils.Utils;

import java.util.ArrayList;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KTextMsgBody;

public class SearchItemInfoAdapter extends BaseAdapter {

    Context context;
    ArrayList<KMessage> messageList;
    String key = "";

    public SearchItemInfoAdapter(Context context, String key, ArrayList<KMessage> messageList) {
        this.context = context;
        this.key = key;
        this.messageList = messageList;
    }

    @Override
    public int getCount() {
        // The list must be non-null, since its size is read directly.
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_search_message_item, null);
            holder.circleImagView = convertView.findViewById(R.id.circleImagView);
            holder.resultMessageTv = convertView.findViewById(R.id.resultMessageTv);
            holder.resultNameTv = convertView.findViewById(R.id.resultNameTv);
            holder.resultTimeTv = convertView.findViewById(R.id.resultTimeTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The time view is made visible on every bind, whatever state the layout or an earlier row
        // left it in.
        holder.resultTimeTv.setVisibility(View.VISIBLE);
        KMessage kMessage = messageList.get(position);
        String userName = ContactUtils.collectUserName(kMessage);
        // collectAvatar is called twice, and a null result becomes an empty image id.
        String avatarUrl = ContactUtils.collectAvatar(kMessage) == null ? "" : ContactUtils.collectAvatar(kMessage);
        // An empty or null name clears the text view, so a recycled row does not keep the previous
        // sender's name.
        if (!TextUtils.isEmpty(userName)) {
            holder.resultNameTv.setText(userName);
        } else {
            holder.resultNameTv.setText("");
        }
        RequestOptions options = RequestOptions.circleCropTransform()
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar);
        // Every row loads a circular user avatar, with the default avatar as both placeholder and
        // error image.
        ImageManager.getInstance().net().setOption(options).setModule("im-avatar")
                .setType("https://im.chat.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                .setImageId(avatarUrl)
                .load(context, holder.circleImagView,null);
        // The cast assumes a text body. Any other message type throws ClassCastException here.
        String string = AppUtils.replaceBlank(((KTextMsgBody) kMessage.msgBody()).content());
        LogManager.i(string);
        // Text longer than 20 characters whose key starts past index 20 is cut to begin two
        // characters before the key, behind "...". For example, a key at index 25 shows "..." plus
        // the text from index 23.
        if (string.length() > 20) {
            if (Utils.myIndexOf(string, key) > 20) {
                int start = Utils.myIndexOf(string, key) - 2;
                if(start < 0)start = 0;
                string = "..." + string.substring(start);
            }
        }
        holder.resultMessageTv.setText(string);
        // The highlight start is found again on the shown text, so it accounts for the "..."
        // prefix added by a cut.
        int start = Utils.myIndexOf(string, key);
        LogManager.i(start+"");
        Utils.setTVFontColor(holder.resultMessageTv,Color.parseColor("#00BBFE"),start,start+key.length());
        holder.resultTimeTv.setText(DateUtils.getTimestampString(TimeUtils.millis2Date(kMessage.timeStamp())));
        return convertView;
    }

    class ViewHolder{
        CircleImagView circleImagView;
        TextView resultNameTv,resultMessageTv,resultTimeTv;
    }

}
