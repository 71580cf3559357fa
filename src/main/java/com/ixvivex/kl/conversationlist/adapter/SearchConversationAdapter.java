/*
 * Shows search hits grouped by conversation, one row per entry of a map from conversation id to
 * its matching messages. Each row shows the conversation's name and avatar, then either a count
 * summary or the single matching text with its time. The constructor copies the map's keys into an
 * array in entry-set order, and that array maps row positions to conversation ids. Changes to the
 * map after construction are not reflected in the array. The search key is highlighted in the
 * shown text by its character index.
 */
package com.ixvivex.kl.conversationlist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.request.RequestOptions;
import com.ixvivex.kimui.util.ContactUtils;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.utils.AppUtils;
import com.ixvivex.kl.utils.DateUtils;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.view.CircleImagView;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.utils.Utils;

import java.util.List;
import java.util.Map;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KTextMsgBody;

public class SearchConversationAdapter extends BaseAdapter {

    Context context;
    Map<String,List<KMessage>> messageList;
    /**
     * Row order is the map's keys as its entry set returned them at construction time.
     */
    private String[] mConversationIds;
    private String key = "";


    public SearchConversationAdapter(Context context, Map<String,List<KMessage>> messageList, String key) {
        this.context = context;
        this.messageList = messageList;
        this.key = key;
        // The map must be non-null here. An empty map gives an empty array and zero rows.
        mConversationIds = new String[messageList.size()];
        int i = 0;
        for (Map.Entry<String, List<KMessage>> entry : messageList.entrySet()) {
            mConversationIds[i++] = entry.getKey();
        }
    }

    @Override
    public int getCount() {
        return messageList==null?0:messageList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the conversation id for a row. Returns null when the map is empty or the
        // position is at or past the end of the key array.
        if (messageList == null || messageList.size() == 0) {
            return null;
        }
        if (mConversationIds.length <= position) {
            return null;
        }
        String conversationId;
        // The length check above lets a negative position through, and this catch turns it into
        // null.
        try {
            conversationId = mConversationIds[position];
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
        return conversationId;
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
            // With a null root, the layout's own root layout parameters are not applied to the
            // row.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_search_message_item, null);
            holder.circleImagView = convertView.findViewById(R.id.circleImagView);
            holder.intoIv = convertView.findViewById(R.id.intoIv);
            holder.resultMessageTv = convertView.findViewById(R.id.resultMessageTv);
            holder.resultNameTv = convertView.findViewById(R.id.resultNameTv);
            holder.resultTimeTv = convertView.findViewById(R.id.resultTimeTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getView reads the array and map directly, not through getItem, so it assumes a valid
        // position. It also assumes every map value is non-empty, because the first message stands
        // for the whole conversation.
        String mconversationId = mConversationIds[position];
        List<KMessage> messages = messageList.get(mconversationId);
        KMessage message = messages.get(0);
        // The summary string resource is filled with the message count and the key. start marks
        // the last occurrence of the key in that text, which is where the highlight begins.
        String text = context.getString(R.string.search_conversation_count, messages.size()+"", key);
        int start = Utils.myLastIndexOf(text, key);
        String title = ContactUtils.displayName(message.conversationId(),message.conversationType());
        holder.resultNameTv.setText(title);
        // 1: private conversation, 2: group conversation
        if(message.conversationType() == 1){
            // A private conversation gets a circular avatar looked up by user id, with the default
            // avatar as both placeholder and error image.
            RequestOptions options = RequestOptions.circleCropTransform()
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar);
            // The avatar lookup runs twice: once for the null test and once for the value. A null
            // id becomes an empty image id.
            ImageManager.getInstance().net().setOption(options).setModule("im-avatar")
                    .setType("https://im.chat.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                    .setImageId(ContactUtils.avatarByUserID(message.conversationId())==null?"":ContactUtils.avatarByUserID(message.conversationId()))
                    .load(context, holder.circleImagView,null);
        }else{
            // Every other conversation type looks up the avatar by group id and falls back to the
            // group icon.
            RequestOptions options = RequestOptions.circleCropTransform()
                    .placeholder(R.drawable.group_icon)
                    .error(R.drawable.group_icon);
            ImageManager.getInstance().net().setOption(options).setModule("im-group")
                    .setType("https://im.chat.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                    .setImageId(ContactUtils.avatarByGroupID(message.conversationId())==null?"":ContactUtils.avatarByGroupID(message.conversationId()))
                    .load(context, holder.circleImagView,null);
        }
        // A group row always shows the count summary with the key highlighted, hides the time and
        // shows intoIv.
        if (message.conversationType() == 2) {
            holder.resultMessageTv.setText(text);
            Utils.setTVFontColor(holder.resultMessageTv,Color.parseColor("#00BBFE"),start,start+key.length());
            holder.resultTimeTv.setVisibility(View.GONE);
            holder.intoIv.setVisibility(View.VISIBLE);
        } else if(message.conversationType() == 1){
            // A private conversation with several hits is shown like a group. With a single hit,
            // the message text itself is shown along with its time.
            if(messages.size()>1){
                holder.resultMessageTv.setText(text);
                Utils.setTVFontColor(holder.resultMessageTv,Color.parseColor("#00BBFE"),start,start+key.length());
                holder.intoIv.setVisibility(View.VISIBLE);
                holder.resultTimeTv.setVisibility(View.GONE);
            }else{
                // The cast assumes the single hit has a text body. Any other body type throws
                // ClassCastException.
                String string = AppUtils.replaceBlank(((KTextMsgBody) message.msgBody()).content());
                LogUtils.i(string);
                // Text longer than 20 characters whose key starts past index 20 is cut to begin
                // two characters before the key, behind "...". For example, a key at index 30
                // shows "..." plus the text from index 28 onward.
                if (string.length() > 20) {
                    if (Utils.myIndexOf(string, key) > 20) {
                        int start1 = Utils.myIndexOf(string, key) - 2;
                        if(start1 < 0)start1 = 0;
                        string = "..." + string.substring(start1, string.length());
                    }
                }
                holder.resultMessageTv.setText(string);
                // The index is found again on the shown, possibly cut, text, so the highlight
                // accounts for the added "..." prefix.
                int start1 = Utils.myIndexOf(string, key);
                Utils.setTVFontColor(holder.resultMessageTv,Color.parseColor("#00BBFE"),start1,start1+key.length());
                // The millisecond timestamp is turned into a Date and then formatted by DateUtils.
                holder.resultTimeTv.setText(DateUtils.getTimestampString(TimeUtils.millis2Date(message.timeStamp())));
                holder.intoIv.setVisibility(View.GONE);
                holder.resultTimeTv.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Child views of one row, kept in the row's tag so a recycled row skips the lookups.
     */
    class ViewHolder{
        CircleImagView circleImagView;
        TextView resultNameTv,resultMessageTv,resultTimeTv;
        ImageView intoIv;
    }


}
