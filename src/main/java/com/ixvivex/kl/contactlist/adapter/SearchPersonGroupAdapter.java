/*
 * Shows the result of a friend or group search in a RecyclerView. The mode is fixed in the
 * constructor and decides which of the two lists supplies rows and which callback a click fires.
 * setFriendData or setGroupData stores the keyword and the results, then refreshes the list.
 * onBindViewHolder uses one row layout for both modes, hides the fields a mode does not use, and
 * highlights the keyword in group names and numbers.
 */
package com.ixvivex.kl.contactlist.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixvivex.kl.contactlist.model.GroupInfoModel;
import com.ixvivex.kl.contactlist.model.SearchFriendModel;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.view.CircleImagView;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SearchPersonGroupAdapter  extends RecyclerView.Adapter<SearchPersonGroupAdapter.PersonGroupViewHolder>{

    /**
     * Both lists are created and owned here; only the one that matches searchMode is read.
     */
    private List<SearchFriendModel> searchFriendModels = new ArrayList<>();
    private List<GroupInfoModel> searchGroupModels = new ArrayList<>();
    /**
     * Null until setFriendData or setGroupData runs. Group rows need it non-null because contains
     * and indexOf are called on it.
     */
    private String keyword;
    //1 friend search model, otherwise group search model
    private int searchMode;
    private Callback callback;
    private RequestOptions options;
    private RequestOptions groupOptions;
    /**
     * Person rows use the default avatar as placeholder, group rows the group icon; neither option
     * set caches on disk.
     */
    public SearchPersonGroupAdapter(int searchModel) {
        options = new RequestOptions().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        groupOptions = new RequestOptions().placeholder(R.drawable.group_icon).error(R.drawable.group_icon)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        searchMode = searchModel;
    }

    @NonNull
    @Override
    public PersonGroupViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated against the parent with attachToRoot false, so the layout params apply and the
        // RecyclerView adds the view itself.
        return new PersonGroupViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_friend_result,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull PersonGroupViewHolder viewHolder, int position) {

        if (searchMode == 1) {
            SearchFriendModel searchFriendModel = searchFriendModels.get(position);
            // With no avatar URL, the placeholder drawable is set directly, which also replaces an
            // image left on a recycled row.
            if (!TextUtils.isEmpty(searchFriendModel.getAvatarUrl())) {
                ImageManager.getInstance()
                        .net()
                        .setModule("im-avatar")
                        .setType("https://im.chat.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                        .setImageId(searchFriendModel.getAvatarUrl())
                        .setOption(options)
                        .load(viewHolder.ivHeaderPhoto,null);
            } else {
                viewHolder.ivHeaderPhoto.setImageResource(R.drawable.default_avatar);
            }
            // Friend rows show only the avatar and the nickname, with no keyword highlight; every
            // other field is hidden.
            viewHolder.tvName.setText(searchFriendModel.getNickName());
            viewHolder.tvId.setVisibility(View.GONE);
            viewHolder.sexAgeLayout.setVisibility(View.GONE);
            viewHolder.tvGroupCount.setVisibility(View.GONE);
            viewHolder.tvGroupType.setVisibility(View.GONE);
            viewHolder.tvAddress.setVisibility(View.GONE);
            viewHolder.tvDesc.setVisibility(View.GONE);

            // The lambda captures the bind-time position and reads the list when clicked, so it
            // reports whichever model sits at that index at that time.
            viewHolder.itemView.setOnClickListener(v->{
                if (callback != null) {
                    callback.onFriendItemClick(searchFriendModels.get(position).getActNo());
                }
            });
        } else {
            GroupInfoModel groupInfoModel = searchGroupModels.get(position);
            if (!TextUtils.isEmpty(groupInfoModel.avatarUrl)) {
                ImageManager.getInstance()
                        .net()
                        .setModule("im-group")
                        .setType("https://im.chat.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                        .setImageId(groupInfoModel.avatarUrl)
                        .setOption(groupOptions)
                        .load(viewHolder.ivHeaderPhoto,null);
            } else {
                viewHolder.ivHeaderPhoto.setImageResource(R.drawable.group_icon);
            }

            // The group name highlight tries the keyword as typed, then in lower case, then in
            // upper case.
            setSpanIfNecessary(viewHolder.tvName, groupInfoModel.chatGroupName);
            final String idTime = "(" + groupInfoModel.chatGroupNo + ")";
            // Example: chatGroupNo 1234 with keyword "23" gives "(1234)" and index 2, so
            // characters 2 to 4 are coloured; the keyword "9" is not found and the text is set
            // plainly.
            int index = idTime.indexOf(keyword);
            if (index != -1) {
                Utils.setTVFontColor(viewHolder.tvId, idTime,
                        viewHolder.itemView.getContext().getResources().getColor(com.ixvivex.kimui.R.color.light_blue), index, index + keyword.length());
            } else
            {
                viewHolder.tvId.setText(idTime);
            }

            viewHolder.sexAgeLayout.setVisibility(View.GONE);
            viewHolder.tvGroupCount.setVisibility(View.GONE);
            viewHolder.tvGroupType.setVisibility(View.GONE);
            viewHolder.tvAddress.setVisibility(View.GONE);
            // The description is the only optional field shown, and only when it is non-empty.
            if (TextUtils.isEmpty(groupInfoModel.description)) {
                viewHolder.tvDesc.setVisibility(View.GONE);
            } else {
                viewHolder.tvDesc.setVisibility(View.VISIBLE);
                viewHolder.tvDesc.setText(groupInfoModel.description);
            }

            viewHolder.itemView.setOnClickListener(v->{
                if (callback != null) {
                    callback.onGroupItemClick(searchGroupModels.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the mode, so a friend-mode adapter never shows group rows, whatever
        // the group list holds.
        return searchMode == 1 ? searchFriendModels.size() : searchGroupModels.size();
    }

    public void setFriendData(String keyword,SearchFriendModel model) {
        this.keyword = keyword;
        // A non-null model replaces the list with just that model; a null model keeps the earlier
        // result but still refreshes.
        if (model != null) {
            searchFriendModels.clear();
            searchFriendModels.add(model);
        }
        notifyDataSetChanged();
    }

    /**
     * Each result replaces the previous groups, so an empty or null list leaves none.
     */
    public void setGroupData(String keyword,List<GroupInfoModel> models) {
        this.keyword = keyword;
        searchGroupModels.clear();
        if (models != null) {
            searchGroupModels.addAll(models);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy; changes to it show only after a notify call.
     */
    public List<SearchFriendModel> getSearchFriendModels() {
        return searchFriendModels;
    }

    public List<GroupInfoModel> getSearchGroupModels() {
        return searchGroupModels;
    }

    class PersonGroupViewHolder extends RecyclerView.ViewHolder {

        CircleImagView ivHeaderPhoto;
        TextView tvName;
        TextView tvId;
        LinearLayout sexAgeLayout;
        ImageView ivSex;
        TextView tvAge;
        TextView tvGroupCount;
        TextView tvGroupType;
        TextView tvAddress;
        TextView tvDesc;

        PersonGroupViewHolder(View itemView) {
            super(itemView);
            ivHeaderPhoto = itemView.findViewById(R.id.iv_header_photo);
            tvName = itemView.findViewById(R.id.tv_name);
            tvId = itemView.findViewById(R.id.tv_id);
            // sexAgeLayout is hidden in both modes, so the views inside it do not show.
            sexAgeLayout = itemView.findViewById(R.id.sex_age);
            ivSex = itemView.findViewById(R.id.iv_sex);
            tvAge = itemView.findViewById(R.id.tv_age);
            tvGroupCount = itemView.findViewById(R.id.tv_count);
            tvGroupType = itemView.findViewById(R.id.tv_type);
            tvAddress = itemView.findViewById(R.id.tv_address);
            tvDesc = itemView.findViewById(R.id.tv_desc);
        }
    }

    /**
     * Highlights the first casing that occurs. Example: name "Team ABC" with keyword "abc" fails
     * the first two checks and matches "ABC".
     */
    private void setSpanIfNecessary(@NonNull TextView textView, String text) {
        if (text.contains(keyword)) {
            setSpan(textView, text, keyword);
        } else if (text.contains(keyword.toLowerCase())) {
            setSpan(textView, text, keyword.toLowerCase());
        } else if (text.contains(keyword.toUpperCase())) {
            setSpan(textView, text, keyword.toUpperCase());
        } else {
            textView.setText(text);
        }
    }

    /**
     * Texts longer than 12 characters are shortened before highlighting, and the span offsets are
     * moved to fit the shortened text.
     */
    private void setSpan(@NonNull TextView textView, String text, String keyword) {
        int index = text.indexOf(keyword, 0);
        if (index == -1) {
            textView.setText(text);
            return;
        }

        int color = textView.getResources().getColor(com.ixvivex.kimui.R.color.light_blue);
        int stop = index + keyword.length();

        if (text.length() > 12) {
            textView.setText(text);
            // Example: "abcdefghijklmn" (14 chars) with keyword "cd" gives index 2 and stop 4, so
            // "abcdefghi..." is shown with 2 to 4 coloured.
            if (stop <= 9) {
                String hintText = text.substring(0, 9) + "...";
                Utils.setTVFontColor(textView, hintText, color, index, stop);
            } else {
                // Otherwise only the match is kept between ellipses: keyword "lm" at index 11
                // shows "...lm..." with 3 to 5 coloured.
                String hintText = "..." + text.substring(index, stop) + "...";
                Utils.setTVFontColor(textView, hintText, color, 3, 3 + keyword.length());
            }
        } else {
            // Texts of 12 characters or fewer are coloured in place at the found offsets.
            Utils.setTVFontColor(textView, text, color, index, stop);
        }
    }



    /**
     * Until a callback is set, row clicks do nothing.
     */
    public void setCallback(Callback listener) {
        this.callback = listener;
    }

    /**
     * A friend click passes the result's act number; a group click passes the whole model.
     */
    public interface Callback {
        void onFriendItemClick(String userNo);

        void onGroupItemClick(GroupInfoModel model);
    }
}
