/*
 * Shows a full-width dialog listing rows whose labels and click codes are both string resource
 * ids. The Builder sets the layout, attaches a ListAdapter to the RecyclerView and registers an
 * adapter callback. On a row click that callback dismisses the dialog and then passes the row's id
 * to the Builder's own callback. Each bound row gets a ListItemClickListener, which reads the id
 * at the holder's current adapter position. The PLAY row's text is formatted with a word chosen
 * from the shared speaker setting.
 */
package com.ixvivex.kimui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.ixvivex.kimui.R;
import com.ixvivex.kimui.widget.rv.decoration.SpaceItemDecoration;
import com.ixvivex.kimui.widget.rv.manager.FullLinearLayoutManager;
import com.ixvivex.kuliaobase.base.Common;

@SuppressWarnings("unused")
public class KSimpleListDialog extends Dialog {

    /**
     * Each item code is a string resource id, so the code a callback receives is the same id used
     * to render that row's label; compare it against these constants.
     */
    public static final int COPY = R.string.msg_item_copy;
    public static final int DELETE = R.string.msg_item_delete;
    public static final int FORWARD = R.string.msg_item_forward;
    public static final int COLLECT = R.string.msg_item_collect;
    public static final int REVOKE = R.string.msg_item_revoke;
    public static final int COLLECTEXPRESSION = R.string.msg_item_collect_expression;
    public static final int PLAY = R.string.msg_item_play;

    public KSimpleListDialog(Context context) {
        this(context, R.style.CommonDialog);
    }

    public KSimpleListDialog(Context context, int themeRes) {
        super(context, themeRes);
    }

    /**
     * The window is widened to MATCH_PARENT each time the dialog is created, so the list spans the
     * screen width whatever width the theme gives.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialogWidth();
    }

    private void initDialogWidth() {
        Window window = this.getWindow();
        // getWindow may return null, in which case the width is left as the theme sets it.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public static class Builder {
        /**
         * Ids in display order; setList must be called before create, because the adapter reads
         * this array's length to count rows.
         */
        private int[] list;
        private Context context;
        private CallBack callBack;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The varargs array is stored as passed, not copied, so later changes to it by the caller
         * show up in the adapter.
         */
        public Builder setList(int... list) {
            this.list = list;
            return this;
        }

        public Builder setCallBack(CallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public KSimpleListDialog create() {
            return create(true);
        }

        /**
         * Passing false to setCancelable stops the back key and outside touches from closing the
         * dialog, so only a row click dismisses it.
         */
        public KSimpleListDialog create(boolean canceled) {
            final KSimpleListDialog dialog = new KSimpleListDialog(context);
            dialog.setCancelable(canceled);
            // The content view must be set before findViewById, or the RecyclerView lookup finds
            // nothing.
            dialog.setContentView(R.layout.dialog_list_layout);
            final ListAdapter adapter = new ListAdapter(list);
            RecyclerView rvList = dialog.findViewById(R.id.rvList);
            rvList.setLayoutManager(new FullLinearLayoutManager(context));
            rvList.addItemDecoration(new SpaceItemDecoration(1));
            rvList.setAdapter(adapter);
            adapter.setCallBack(new ListAdapter.CallBack() {
                @Override
                public void onItemClick(int code) {
                    // The dialog is dismissed before the Builder callback runs, so it is already
                    // closing even if the callback opens another dialog or throws.
                    dialog.dismiss();
                    if(callBack != null){
                        callBack.onItemClick(code);
                    }
                }
            });
            return dialog;
        }

        public interface CallBack {
            void onItemClick(int code);
        }

    }

    /**
     * The fields are package-private so that ListItemClickListener can read the id array and the
     * callback when a row is clicked.
     */
    public static class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListViewHolder> {

        int[] list;

        CallBack callBack;

        ListAdapter(int... list) {
            this.list = list;
        }

        public void setCallBack(CallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_k_list_dialog, parent, false);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ListViewHolder holder, final int position) {
            // The PLAY string is a format pattern with one argument: "听筒" is inserted when
            // getSpeakerOnOrOff() returns true, and "扬声器" when it returns false.
            if (list[position] == PLAY) {
                holder.tvItem.setText(String.format(StringUtils.getString(list[position]),Common.getCommonProxy().getSpeakerOnOrOff() ? "听筒" : "扬声器"));
            } else {
                holder.tvItem.setText(StringUtils.getString(list[position]));
            }
            // Removes any listener left on a recycled holder's text view, so row clicks are
            // handled only by the listener set on itemView.
            holder.tvItem.setOnClickListener(null);
            // A new listener is created on every bind and holds the holder rather than this
            // position, so the row is looked up when the click happens, not when it was bound.
            holder.itemView.setOnClickListener(new ListItemClickListener(this, holder));
        }

        @Override
        public int getItemCount() {
            return list.length;
        }

        class ListViewHolder extends RecyclerView.ViewHolder {

            TextView tvItem;

            public ListViewHolder(View itemView) {
                super(itemView);
                tvItem = itemView.findViewById(R.id.tvItem);
            }
        }

        public interface CallBack {
            void onItemClick(int code);
        }
    }
}
