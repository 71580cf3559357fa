/*
 * Shows the chat input's extra-actions panel as a four-column grid of icon-and-label cells and
 * reports taps to a MoreItemListener. A caller sets the session type, optionally sets the
 * listener, and then calls create(). create() picks the private or group pair of resource arrays,
 * builds one SessionMoreBean per entry, and installs the grid layout manager and MoreAdapter. Each
 * bound cell gets a MoreItemClickListener holding this layout and the cell position. On a tap it
 * reads textIds at that position, so the arrays chosen by the latest create() decide what the
 * listener receives.
 */
package com.ixvivex.kimui.widget.input;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivex.kimui.R;
import com.ixvivex.kimui.ui.model.SessionMoreBean;
import com.ixvivex.kimui.widget.rv.manager.FullGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入更多视图
 *
 */
public class KChatMoreLayout extends RecyclerView {


    /**
     * Label resources for a one-to-one session. Index i pairs with privateFuncImageIds[i], so both
     * arrays must keep the same order and a length of 8, the count create() hard-codes.
     */
    private static final int[] privateFuncTextIds = {
            R.string.session_menu_image,
            R.string.session_menu_location,
            R.string.session_menu_capture,
            R.string.session_menu_voice_call,
            R.string.session_menu_video_call,
            R.string.session_menu_video,
            R.string.session_menu_collection,
            R.string.session_menu_file,
    };

    private static final int[] privateFuncImageIds = {
            R.drawable.session_func_gallery,
            R.drawable.session_func_location,
            R.drawable.session_func_camera,
            R.drawable.session_func_voice_call,
            R.drawable.session_func_video_call,
            R.drawable.session_func_video,
            R.drawable.session_func_collect,
            R.drawable.session_func_file,
    };

    /**
     * Group-session labels, paired by index with groupFuncImageIds. The order differs from the
     * private menu, with capture before location, and there are no call entries, leaving six to
     * match create().
     */
    private static final int[] groupFuncTextIds = {
            R.string.session_menu_image,
            R.string.session_menu_capture,
            R.string.session_menu_location,
            R.string.session_menu_video,
            R.string.session_menu_collection,
            R.string.session_menu_file,
    };

    private static final int[] groupFuncImageIds = {
            R.drawable.session_func_gallery,
            R.drawable.session_func_camera,
            R.drawable.session_func_location,
            R.drawable.session_func_video,
            R.drawable.session_func_collect,
            R.drawable.session_func_file,
    };

    /**
     * Set by create() and read at click time by MoreItemClickListener, which reports
     * textIds[position] as the item tag.
     */
    int[] textIds;
    int[] imageIds;
    /**
     * 1 selects the private menu and 2 the group menu; create() reads it, so it must be set first.
     */
    private int sessionType;
    /**
     * Package-visible so MoreItemClickListener can reach it; while it is null, taps are ignored.
     */
    MoreItemListener moreItemListener;

    /**
     * Returns this so a caller can chain create() directly.
     */
    public KChatMoreLayout setSessionType(int sessionType) {
        this.sessionType = sessionType;
        return this;
    }

    public void setMoreItemListener(MoreItemListener moreItemListener) {
        this.moreItemListener = moreItemListener;
    }

    public KChatMoreLayout(Context context) {
        this(context, null);
    }

    public KChatMoreLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KChatMoreLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Builds and attaches a new adapter on every call. The session type must be 1 or 2 beforehand,
     * because only those values assign the arrays the loop indexes. Example: type 2 gives a count
     * of 6, filling one row of four cells and a second row of two.
     */
    public void create() {
        if (sessionType == 1) {
            //单聊
            this.textIds = privateFuncTextIds;
            this.imageIds = privateFuncImageIds;
        } else if (sessionType == 2) {
            //群聊
            this.textIds = groupFuncTextIds;
            this.imageIds = groupFuncImageIds;
        }
        List<SessionMoreBean> list = new ArrayList<>();
        // The count matches the array lengths: 8 for type 1 and 6 for any other value.
        int count = sessionType == 1 ? 8 : 6;
        for (int i = 0; i < count; i++) {
            list.add(new SessionMoreBean(imageIds[i], textIds[i]));
        }
        MoreAdapter adapter = new MoreAdapter(list);
        // Four columns, so both menus take two rows.
        FullGridLayoutManager manager = new FullGridLayoutManager(getContext(), 4);
        setLayoutManager(manager);
        setAdapter(adapter);
    }

    public class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.ViewHolder> {

        private List<SessionMoreBean> list;

        MoreAdapter(List<SessionMoreBean> list) {
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.k_chat_input_more, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Each cell takes half of the list's measured height so the two rows fill the panel;
            // the height is read at bind time, so it reflects the latest measure pass.
            holder.llMoreChild.getLayoutParams().height = getMeasuredHeight() / 2;
            holder.imgIcon.setImageResource(list.get(position).icon);
            holder.tvName.setText(list.get(position).name);
            // A new listener per bind captures the position, so a recycled holder reports its
            // current cell.
            holder.itemView.setOnClickListener(new MoreItemClickListener(KChatMoreLayout.this, position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout llMoreChild;
            ImageView imgIcon;
            TextView tvName;

            ViewHolder(View itemView) {
                super(itemView);
                llMoreChild = itemView.findViewById(R.id.llMoreChild);
                imgIcon = itemView.findViewById(R.id.imgIcon);
                tvName = itemView.findViewById(R.id.tvName);
            }
        }
    }

    public interface MoreItemListener {
        /**
         * tag is the string resource id of the tapped label, not the position. The image entry
         * therefore arrives with the same value in both menus, while capture, at index 2 privately
         * and index 1 in groups, also keeps one value.
         */
        void onItemClick(int tag);
    }

}
