/*
 * Binds each ChatGroupModel to a swipeable row for AllGroupsActivity: avatar, name and the swipe
 * buttons the member's role allows. A row tap opens the group session and Modify opens the edit
 * screen. Quit and Dismiss both go to the activity's confirmation dialog, and opening a row's
 * swipe menu is reported through AllGroupsAdapterSwipeListener.
 */
package com.ixvivex.kl.contactlist.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kl.contactlist.model.contact.ChatGroupModel;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.quickadapter.swipe.SwipeAdapterHelper;
import com.ixvivex.kuliaobase.base.quickadapter.swipe.SwipeQuickAdapter;

import java.util.List;

class AllGroupsAdapter extends SwipeQuickAdapter<ChatGroupModel> {
    final AllGroupsActivity activity;
    /**
     * The same list object createAdapter passes as data; row taps index into it at click time.
     */
    final List list;
    /**
     * Read by AllGroupsAdapterSwipeListener, which skips it when null.
     */
    final AllGroupsActivity.OnSwipeOpenedListener listener;

    AllGroupsAdapter(AllGroupsActivity activity, Context context, int layoutResId, List<ChatGroupModel> data, List list, AllGroupsActivity.OnSwipeOpenedListener listener) {
        super(context, layoutResId, data);
        this.activity = activity;
        this.list = list;
        this.listener = listener;
    }

    @Override
    protected void convert(SwipeAdapterHelper helper, final ChatGroupModel item) {
        // A null or empty avatar id shows the local group icon. Otherwise the image loads with the
        // activity's options, which also fall back to that icon.
        if (TextUtils.isEmpty(item.getAvatarUrl())) {
            helper.getImageView(R.id.imgAvatar).setImageResource(R.drawable.group_icon);
        } else {
            ImageManager.getInstance().net().setOption(activity.options).setModule("im-group")
                    .setType("https://im.example:7443/api/fs/get/%s?fileId=%s")
                    .setImageId(item.getAvatarUrl())
                    .load(helper.getImageView(R.id.imgAvatar), null);
        }
        helper.getTextView(R.id.tvTitle).setText(item.getChatGroupName());
        final Button btnModify = (Button) helper.getSwipeRevealLayout().findViewById(R.id.btnModify);
        final Button btnQuit = (Button) helper.getSwipeRevealLayout().findViewById(R.id.btnQuit);
        final Button btnDismiss = (Button) helper.getSwipeRevealLayout().findViewById(R.id.btnDismiss);
        // MASTER shows Modify and Dismiss; MANAGER and MEMBER show only Quit. Any other role
        // string changes no visibility.
        switch (item.getRole()) {
            case "MASTER":
                btnModify.setVisibility(View.VISIBLE);
                btnQuit.setVisibility(View.GONE);
                btnDismiss.setVisibility(View.VISIBLE);
                break;
            case "MANAGER":
                btnModify.setVisibility(View.GONE);
                btnQuit.setVisibility(View.VISIBLE);
                btnDismiss.setVisibility(View.GONE);
                break;
            case "MEMBER":
                btnModify.setVisibility(View.GONE);
                btnQuit.setVisibility(View.VISIBLE);
                btnDismiss.setVisibility(View.GONE);
                break;
        }
        // The position is read when the tap happens, not at bind time, so rows that moved still
        // open the right group. A position of -1 (RecyclerView.NO_POSITION) or one past the list's
        // end is ignored.
        helper.getView(R.id.ll_group_item).setOnClickListener(view -> {
            int position = helper.getAdapterPosition();
            if (position < 0 || position >= list.size()) {
                return;
            }
            SessionActivity.start(activity, 2, ((ChatGroupModel) list.get(position)).getChatGroupNo());
        });
        btnModify.setOnClickListener(view -> {
            helper.getSwipeRevealLayout().close(true);
            CreateOrModifyGroupActivity.startModify(activity, item.getChatGroupNo());
        });
        // Shared by Quit and Dismiss: the row closes first, and the role check decides whether the
        // activity shows dissolve or quit text and action.
        View.OnClickListener clickListener = view -> {
            helper.getSwipeRevealLayout().close(true);
            activity.showQuitOrDismissGroupDialog(item.getRole().contains("MASTER"), item.getChatGroupNo(), item.getChatGroupName());
        };
        btnQuit.setOnClickListener(clickListener);
        btnDismiss.setOnClickListener(clickListener);
        // A new listener is set on every bind, replacing the one left by the row's previous item.
        helper.getSwipeRevealLayout().setSwipeListener(new AllGroupsAdapterSwipeListener(this));
    }
}
