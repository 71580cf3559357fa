/*
 * Lists group chat members with an avatar, a display name and a letter header on the first row of
 * each pinyin group, and filters them by name so one can be picked for a mention. The list handed
 * to the constructor is the one shown, and the filter rewrites it in place. copyUserList holds a
 * full snapshot that the filter searches. notifyDataSetChanged copies the shown list into that
 * snapshot unless the filter itself caused the refresh, so a caller who changes the list and then
 * notifies keeps search in step.
 */
package com.ixvivex.kl.contactlist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.view.CircleImagView;
import com.ixvivex.ixvivex.R;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.personnel.ChatGroupMemberBean;

/**
 * 显示群聊天人员，适配器
 */
public class SelectAtPeopleAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    /**
     * The list passed to the constructor, not a copy; publishResults clears and refills it, so the
     * caller's list changes whenever a filter runs.
     */
    List<ChatGroupMemberBean> userList;
    /**
     * Full set of members that filtering starts from; copied from userList in notifyDataSetChanged
     * when the change did not come from the filter.
     */
    List<ChatGroupMemberBean> copyUserList;
    private MyFilter myFilter;
    /**
     * True only while publishResults calls notifyDataSetChanged, so the filtered subset does not
     * replace the full snapshot.
     */
    private boolean isNotifyByFilter;

    private LayoutInflater layoutInflater;

    public SelectAtPeopleAdapter(Context context, List<ChatGroupMemberBean> list) {
        this.context = context;
        userList = list;
        copyUserList = new ArrayList<>();
        // Snapshot taken now, so a later empty query can restore every member even after userList
        // has been narrowed.
        copyUserList.addAll(list);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ChatGroupMemberBean getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.row_contact_no_check, null);
            holder.avatar = (CircleImagView) convertView.findViewById(R.id.avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.headerView = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChatGroupMemberBean chatBean = getItem(position);
        String nickname = "";
        // Name fallback is group remark name, then mark name, then nickname; the filter uses the
        // same order, so search matches what is shown.
        if (TextUtils.isEmpty(chatBean.getGroupRemarkName())) {
            nickname = chatBean.getMarkName();
        } else {
            nickname = chatBean.getGroupRemarkName();
        }
        if (TextUtils.isEmpty(nickname))
            nickname = chatBean.getNickname();

        String avatar = chatBean.getAvatarUrl();
        // 分类的首字母
        String fpinyin = chatBean.getFpinyin();

        // 判断是显示标题还是隐藏
        if (position == 0 || (fpinyin != null && !fpinyin.equals(getItem(position - 1).getFpinyin()))) {
            // Reached on row 0 or where the letter changes; an empty letter still hides the
            // header.
            if (TextUtils.isEmpty(fpinyin)) {
                holder.headerView.setVisibility(View.GONE);
            } else {
                holder.headerView.setVisibility(View.VISIBLE);
                holder.headerView.setText(fpinyin);
            }
        } else {
            // Same letter as the row above, e.g. the second row of A, A, B, or a null letter after
            // row 0; rows are recycled, so visibility must be set on every branch.
            holder.headerView.setVisibility(View.GONE);
        }

        holder.nameView.setText(nickname);
        // The avatar is loaded through ImageManager with the member's avatar id filled into the
        // thumbnail URL template; it shows the default avatar while loading or on error, and
        // Glide's disk cache is skipped.
        ImageManager.getInstance().net()
                .setOption(new RequestOptions().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).diskCacheStrategy(DiskCacheStrategy.NONE))
                .setModule("im-avatar")
                .setType("https://im.chatapp.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                .setImageId(avatar)
                .load(holder.avatar, null);


        return convertView;
    }


    /**
     * Kept in the tag of a recycled row, so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        TextView headerView;
        TextView nameView;
        CircleImagView avatar;
    }


    // 首字的Char ASCII值
    @Override
    public int getPositionForSection(int section) {
        // Linear scan for the first row whose fpinyin, upper-cased, starts with the section char:
        // section 66 ('B') matches a first row starting with "b" or "B"; returns -1 when nothing
        // matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = getItem(i).getFpinyin();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the first fpinyin char as an int and is not upper-cased, unlike the
        // comparison in getPositionForSection.
        return getItem(position).getFpinyin().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }


    public Filter getFilter() {
        // Created once and bound to copyUserList, the full snapshot, so a non-empty query
        // searches all members.
        if (myFilter == null)
            myFilter = new MyFilter(copyUserList);
        return myFilter;
    }

    protected class MyFilter extends Filter {

        /**
         * Bound to copyUserList by getFilter, so it sees later copies into the snapshot; replaced
         * by an empty list if null.
         */
        List<ChatGroupMemberBean> mOriginalList = null;

        public MyFilter(List<ChatGroupMemberBean> myList) {
            this.mOriginalList = myList;
        }

        @Override
        protected synchronized FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (mOriginalList == null) {
                mOriginalList = new ArrayList<>();
            }

            // A null or empty query restores the whole snapshot.
            if (prefix == null || prefix.length() == 0) {
                results.values = copyUserList;
                results.count = copyUserList.size();
            } else {
                String prefixString = prefix.toString();
                final int count = mOriginalList.size();
                final ArrayList<ChatGroupMemberBean> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    final ChatGroupMemberBean item = mOriginalList.get(i);
                    String nickName = item.getGroupRemarkName();
                    if (TextUtils.isEmpty(nickName))
                        nickName = item.getMarkName();
                    if (TextUtils.isEmpty(nickName))
                        nickName = item.getNickname();
                    // Matching is case-sensitive: either the whole name or any space-separated
                    // word must start with the query, e.g. "Li Ming" matches "Li" directly and
                    // "Mi" through its second word; the break keeps an item from being added
                    // twice.
                    if (nickName.startsWith(prefixString)) {
                        newValues.add(item);
                    } else {
                        final String[] words = nickName.split(" ");
                        final int wordCount = words.length;

                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newValues.add(item);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected synchronized void publishResults(CharSequence constraint,
                                                   FilterResults results) {
            // Rewrites userList in place because getCount and getItem read from it.
            userList.clear();
            userList.addAll((List<ChatGroupMemberBean>) results.values);
            // A non-empty result refreshes rows under the flag, so the snapshot keeps every
            // member; an empty result leaves userList empty and invalidates the list instead.
            if (results.count > 0) {
                isNotifyByFilter = true;
                notifyDataSetChanged();
                isNotifyByFilter = false;
            } else {
                notifyDataSetInvalidated();
            }
        }
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Outside filtering, the shown list is taken as the new full set and copied into the
        // snapshot.
        if (!isNotifyByFilter) {
            copyUserList.clear();
            copyUserList.addAll(userList);
        }
    }
}
