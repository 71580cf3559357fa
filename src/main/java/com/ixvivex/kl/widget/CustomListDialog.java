/*
 * A dim-background dialog listing strings, in which the tapped row becomes the selection, shown in
 * the login blue color. Confirm reports the selected index and string to OnMyClickListener and
 * closes the dialog; any other clicked view only closes it. Button clicks pass through AspectJ:
 * onClick hands a CustomListDialogClickClosure to AspectViewClickManager's around advice, and the
 * closure's run() calls onClick_aroundBody0 with the real logic.
 */
package com.ixvivex.kl.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.utils.Utils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class CustomListDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Static description of the onClick execution, built once in the static initializer and reused
     * for every join point made in onClick.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    private TextView btnSure, btnCancel;
    private String[] array;
    private ListView dialog_listview;
    private DialogListAdapter dialogListAdapter;
    private Context context;

    private int selectPosition;
    private RelativeLayout ly_myinfo;


    private OnMyClickListener clickListener;

    private LinearLayout.LayoutParams params;

    static {
        ajc$preClinit();
    }

    // Static join point for the woven onClick(View) execution
    private static void ajc$preClinit() {
        Factory factory = new Factory("CustomListDialog.java", CustomListDialog.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.widget.CustomListDialog", "android.view.View",
                        "arg0", "", "void"), 93);
    }

    /**
     * selectPosition is the initially selected row; it must be a valid index of array if confirm
     * is tapped without choosing a row.
     */
    public CustomListDialog(Context context, String[] array, int selectPosition) {
        super(context, R.style.BGDimDialog);
        this.context = context;
        this.array = array;
        this.selectPosition = selectPosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mdialog_list);

        btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
        btnCancel = (TextView) findViewById(R.id.btn_myinfo_cancel);
        dialog_listview = (ListView) findViewById(R.id.dialog_listview);
        ly_myinfo = (RelativeLayout) findViewById(R.id.ly_myinfo);

        params = new LinearLayout.LayoutParams(Utils.dip2px(context, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sizing by item count: more than 6 items gives a 300dp-wide box with wrap-content height
        // and 27dp/100dp margins.
        if (array.length > 6) {
            params.setMargins(Utils.dip2px(context, 27), Utils.dip2px(context, 100), Utils.dip2px(context, 27), Utils.dip2px(context, 100));
        } else if (array.length > 2) {
            // 3 to 6 items get a fixed height of 90dp per item, e.g. 4 items give 360dp.
            params = new LinearLayout.LayoutParams(Utils.dip2px(context, 300), Utils.dip2px(context, array.length * 90));
        } else {
            // 0 to 2 items get 112dp per item, e.g. 2 items give 224dp, and 0 items give 0dp.
            params = new LinearLayout.LayoutParams(Utils.dip2px(context, 300), Utils.dip2px(context, array.length * 112));
        }
        ly_myinfo.setLayoutParams(params);
        dialogListAdapter = new DialogListAdapter();
        dialog_listview.setAdapter(dialogListAdapter);
        // Scrolls so the preselected row is visible when the list first appears.
        dialog_listview.setSelection(selectPosition);
        dialog_listview.setOnItemClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

    }

    public void setClickListener(OnMyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The id equals the position because getItemId returns the index, so the cast is lossless.
        selectPosition = (int) l;
        dialogListAdapter.notifyDataSetChanged();
        dialog_listview.setSelection(selectPosition);
    }

    private class DialogListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return array.length;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.dialog_list_item, null);
                holder.item_name = (TextView) view.findViewById(R.id.dialog_list_item_name);
                holder.item_choose = (ImageView) view.findViewById(R.id.dialog_list_item_choose);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.item_name.setText(array[i]);
            if (selectPosition == i) {
                // The check image is hidden in both branches, so the selection shows only through
                // the text color.
                holder.item_choose.setVisibility(View.GONE);
                holder.item_name.setTextColor(ContextCompat.getColor(context, R.color.login_blue));
            } else {
                holder.item_choose.setVisibility(View.GONE);
                holder.item_name.setTextColor(0xff000000);
            }
            return view;
        }

        private class ViewHolder {
            private TextView item_name;
            private ImageView item_choose;
        }
    }

    /**
     * Confirm passes the current selection and its string to the listener if one is set; any other
     * view, such as cancel, just dismisses. The dialog is dismissed in every case.
     */
    static final void onClick_aroundBody0(CustomListDialog customListDialog, View view, JoinPoint joinPoint) {
        if (view == customListDialog.btnSure) {
            OnMyClickListener clickListener = customListDialog.clickListener;
            if (clickListener != null) {
                clickListener.onClick(customListDialog.selectPosition, customListDialog.array[customListDialog.selectPosition]);
            }
        } else {
            customListDialog.dismiss();
        }
        customListDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        try {
            // The aspect decides whether and when the closure runs this click's real logic.
            AspectViewClickManager.aspectOf().methodAroundClick(new CustomListDialogClickClosure(new Object[]{this, view, Factory.makeJP(ajc$tjp_0, this, this, view)}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchecked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to a generic type lets a checked Throwable escape without a throws
        // clause; the RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    public interface OnMyClickListener {
        /**
         * Receives the selected index and the text of that row.
         */
        void onClick(int pointion, String content);
    }


}
