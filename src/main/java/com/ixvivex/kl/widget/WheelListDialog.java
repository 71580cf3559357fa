/*
 * Shows a dialog with one or two scrolling wheels filled from string lists given by the caller,
 * and reports the chosen texts and indexes through a callback when OK is pressed. onCreate wires
 * the views, builds a TextAdapter for each list, preselects the given indexes and keeps each
 * wheel's current text and index in fields that the scroll listeners update. A click goes from
 * onClick through the click aspect manager to onClick_aroundBody0, which reads those fields. A
 * null second list hides the second wheel.
 */
package com.ixvivex.kl.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivex.kl.widget.wheel.AbstractWheelTextAdapter;
import com.ixvivex.kl.widget.wheel.OnWheelScrollListener;
import com.ixvivex.kl.widget.wheel.WheelView;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class WheelListDialog extends Dialog implements android.view.View.OnClickListener {

    private static final int VISIBLE_ITEMS = 5;
    /**
     * Static description of the onClick execution, used to build each click's join point;
     * ajc$preClinit sets it once from the static initializer.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private Context mContext;
    private WheelView wvFirst;
    private WheelView wvSecond;
    private TextView btnOk;
    private TextView btnCencle;
    /**
     * Text of the selected row on each wheel, seeded in onCreate and replaced when scrolling
     * stops; mSecondValue stays null when there is no second list.
     */
    private String mFirstValue;
    private String mSecondValue;
    /**
     * The selected row is drawn at maxTextSize and all other rows at minTextSize.
     */
    private int maxTextSize = 22;
    private int minTextSize = 18;
    private TextAdapter firstAdapter;
    private TextAdapter secondAdapter;
    private getMsgCallBack callBack;
    /**
     * The constructor gives the starting indexes and the scroll listeners overwrite them, so OK
     * reports where each wheel last stopped.
     */
    private int firstItem = 0;
    private int secondItem = 0;
    private ArrayList<String> listFirst;
    private ArrayList<String> listSceond;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("WheelListDialog.java", WheelListDialog.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.widget.WheelListDialog", "android.view.View", "v",
                        "", "void"), 119);
    }

    public interface getMsgCallBack {
        void getMsg(String firstData, String secondData, int firstWheelPosition, int secondWheelPosition);
    }

    /**
     * Only stores the lists and indexes; the views are built later in onCreate, so listFirst must
     * be non-null and firstItem a valid index into it by then.
     */
    public WheelListDialog(Context context, ArrayList<String> listFirst, ArrayList<String> listSceond, int firstItem, int secondItem) {
        super(context, R.style.Post_Marriage_Dialog);
        this.mContext = context;
        this.firstItem = firstItem;
        this.secondItem = secondItem;
        this.listFirst = listFirst;
        this.listSceond = listSceond;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_post_marriage_msg_select);

        wvFirst = (WheelView) this.findViewById(R.id.wv_blind_msg_first);
        wvSecond = (WheelView) this.findViewById(R.id.wv_blind_msg_second);
        btnOk = (TextView) this.findViewById(R.id.btn_post_marriage_msg_ok);
        btnCencle = (TextView) this.findViewById(R.id.btn_blind_msg_cencle);

        wvFirst.setVisibleItems(VISIBLE_ITEMS);
        wvSecond.setVisibleItems(VISIBLE_ITEMS);
        btnOk.setOnClickListener(this);
        btnCencle.setOnClickListener(this);

        // Without a second list, the second wheel is hidden and gets no adapter or listener.
        if (listSceond == null) {
            wvSecond.setVisibility(View.GONE);
        } else {
            wvSecond.setVisibility(View.VISIBLE);
        }

        firstAdapter = new TextAdapter(mContext, listFirst, firstItem, maxTextSize,
                minTextSize);
        wvFirst.setViewAdapter(firstAdapter);
        wvFirst.setCurrentItem(firstItem);
        // Seeding the value here lets OK report the preselected row even if the wheel is never
        // scrolled.
        mFirstValue = (String) firstAdapter.getItemText(firstItem);
        wvFirst.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Only the end of a scroll matters: the stopped row's text is looked up, the row
                // sizes are refreshed, and then the value and index are stored for the OK handler.
                String currentText = (String) firstAdapter
                        .getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, firstAdapter);
                mFirstValue = currentText;
                firstItem = wheel.getCurrentItem();
            }
        });

        if (listSceond != null) {
            secondAdapter = new TextAdapter(mContext, listSceond, secondItem,
                    maxTextSize, minTextSize);
            wvSecond.setViewAdapter(secondAdapter);
            wvSecond.setCurrentItem(secondItem);

            mSecondValue = (String) secondAdapter.getItemText(secondItem);
            wvSecond.addScrollingListener(new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(WheelView wheel) {

                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    String currentText = (String) secondAdapter
                            .getItemText(wheel.getCurrentItem());
                    setTextviewSize(currentText, secondAdapter);
                    mSecondValue = currentText;
                    secondItem = wheel.getCurrentItem();
                }
            });
        }
    }

    public void setMsgCallBack(getMsgCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * OK passes both texts and indexes to the callback, if one is set, and then dismisses; cancel
     * only dismisses; other view ids are ignored. With no second list, the callback gets null and
     * the unchanged secondItem for the second wheel.
     */
    static final void onClick_aroundBody0(WheelListDialog dialog, View view, JoinPoint point) {
        int id = view.getId();
        if (id == R.id.btn_post_marriage_msg_ok) {
            Log.d("dialog_hk", "submit");
            if (dialog.callBack != null) {
                dialog.callBack.getMsg(dialog.mFirstValue, dialog.mSecondValue, dialog.firstItem, dialog.secondItem);
            }
            dialog.dismiss();

        } else if (id == R.id.btn_blind_msg_cencle) {
            Log.d("dialog_hk", "dismiss");
            dialog.dismiss();

        }
    }

    // Click handling is routed through the view-click aspect
    public void onClick(View view) {
        try {
            // onClick never calls the handler directly: it packs this dialog, the view and a join
            // point into a closure for the shared AspectViewClickManager, and the handler runs
            // only if that closure is run.
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, view, point};
            manager.methodAroundClick(new WheelListDialog$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Shows the list strings in item rows, putting each text in the tempValue view.
     */
    private class TextAdapter extends AbstractWheelTextAdapter {
        ArrayList<String> list;

        protected TextAdapter(Context context, ArrayList<String> list,
                              int currentItem, int maxsize, int minsize) {
            super(context, R.layout.item_birth_year, 0, currentItem,
                    maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Appending an empty string turns a null element into the text "null" instead of
            // returning null.
            return list.get(index) + "";
        }
    }

    /**
     * Resizes every row view from getTestViews by comparing its text with the selected text, so a
     * string that appears twice is enlarged in both rows. Each view is cast to TextView.
     */
    public void setTextviewSize(String curriteItemText, TextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            currentText = textvew.getText().toString();

            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(maxTextSize);
            } else {
                textvew.setTextSize(minTextSize);
            }
        }
    }
}
