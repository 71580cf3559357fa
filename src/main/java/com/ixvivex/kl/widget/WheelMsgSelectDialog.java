/*
 * Shows a picker whose content depends on a type code. It shows either one wheel of salary ranges
 * or step goals, or two wheels over the same age, height or weight range that act as lower and
 * upper bounds. onCreate builds the lists for the type, attaches a TextAdapter and scroll listener
 * to each wheel it shows, and seeds the current values, which the listeners update when a wheel
 * stops. OK clicks reach onClick_aroundBody0 through the click aspect manager, which checks the
 * range, calls back and dismisses. isSalary and isStepGoal pick the mode everywhere.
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
import com.ixvivex.kuliaobase.toast.ToastManager;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 补录信息选择 滚轮
 */

public class WheelMsgSelectDialog extends Dialog implements android.view.View.OnClickListener {

    private static final int VISIBLE_ITEMS = 5;
    /**
     * Describes onClick's execution; built once in the static initializer and used for every
     * click's join point.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private Context mContext;
    private WheelView wvFirst;
    private WheelView wvSecond;
    private TextView btnOk;
    private TextView btnCencle;
    private String mFirstValue;
    private String mSecondValue;
    /**
     * The selected row gets maxTextSize, all other rows minTextSize.
     */
    private int maxTextSize = 22;
    private int minTextSize = 18;
    private TextAdapter firstAdapter;
    private TextAdapter secondAdapter;
    private getMsgCallBack callBack;
    /**
     * firstItem starts at the index passed to the three-argument constructor and then follows the
     * first wheel; secondItem stays 0, the second wheel's starting index.
     */
    private int firstItem = 0;
    private int secondItem = 0;
    private ArrayList<String> listFirst;
    private ArrayList<String> listSceond;

    /**
     * Holds the dialog type code compared against the ITEM_ constants, which chooses the lists and
     * the mode.
     */
    private int position = 0;

    /**
     * Bounds of the generated lists: MAX_AGE, MAX_HEIGHT and MAX_WEIGHT are exclusive,
     * MAX_STEP_GOAL is inclusive.
     */
    private static final int MIN_AGE = 18;
    private static final int MAX_AGE = 100;
    public static final int MIN_STEP_GOAL = 2000;
    private static final int MAX_STEP_GOAL = 20000;
    private static final int MIN_HEIGHT = 140;
    private static final int MAX_HEIGHT = 200;
    private static final int MIN_WEIGHT = 40;
    private static final int MAX_WEIGHT = 100;

    /**自己月收入*/
    private static final int ITEM_MY_SALARY = 3;
    /**对象月收入*/
    private static final int ITEM_OTHER_SALARY = 14;
    /**
     * Type codes matched by the switch in onCreate; any other code reaches default and leaves both
     * lists empty.
     */
    private static final int ITEM_OTHER_AGE = 11;
    private static final int ITEM_OTHER_HEIGHT = 12;
    private static final int ITEM_OTHER_WEIGHT = 13;
    private static final int ITEM_STEP_GOAL = 21;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("WheelMsgSelectDialog.java", WheelMsgSelectDialog.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.widget.WheelMsgSelectDialog", "android.view.View",
                        "v", "", "void"), 197);
    }

    /**
     * Receives the two chosen numbers and the first wheel's index plus one; single-wheel types
     * pass 0 for both numbers.
     */
    public interface getMsgCallBack {
        void getMsg(int firstData, int secondData, int firstWheelPosition);
    }

    public WheelMsgSelectDialog(Context context, int position) {
        super(context, R.style.Post_Marriage_Dialog);
        this.mContext = context;
        this.position = position;
    }

    /**
     * dialogType is stored in position as the type code, and position becomes the first wheel's
     * starting index.
     */
    public WheelMsgSelectDialog(Context context, int dialogType, int position) {
        super(context, R.style.Post_Marriage_Dialog);
        this.mContext = context;
        this.position = dialogType;
        this.firstItem = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lists are recreated on every onCreate, so the switch always fills them from empty.
        listFirst = new ArrayList<>();
        listSceond = new ArrayList<>();

        setContentView(R.layout.dialog_post_marriage_msg_select);

        wvFirst = (WheelView) this.findViewById(R.id.wv_blind_msg_first);
        wvSecond = (WheelView) this.findViewById(R.id.wv_blind_msg_second);
        btnOk = (TextView) this.findViewById(R.id.btn_post_marriage_msg_ok);
        btnCencle = (TextView) this.findViewById(R.id.btn_blind_msg_cencle);
        btnOk.setOnClickListener(this);
        btnCencle.setOnClickListener(this);

        wvFirst.setVisibleItems(VISIBLE_ITEMS);

        // Single-wheel types skip configuring the second wheel, which the switch then hides.
        if (!isSalary() && !isStepGoal()) {
            wvSecond.setVisibleItems(VISIBLE_ITEMS);
        }

        switch (position) {
            case ITEM_MY_SALARY:
            case ITEM_OTHER_SALARY:
                // Eleven fixed range labels on one wheel; the callback later receives only the
                // selected index.
                listFirst.add("2k以下");
                listFirst.add("2k-3k");
                listFirst.add("3k-4k");
                listFirst.add("4k-5k");
                listFirst.add("5k-6k");
                listFirst.add("6k-8k");
                listFirst.add("8k-1w");
                listFirst.add("1w-1.5w");
                listFirst.add("1.5w-2w");
                listFirst.add("2w以上");
                listFirst.add("不限");
                wvSecond.setVisibility(View.GONE);
                break;

            case ITEM_OTHER_AGE:

                // Both wheels get the same values, here 18 through 99, which is 82 entries.
                for (int i = MIN_AGE; i < MAX_AGE; i++) {
                    listFirst.add(String.valueOf(i));
                    listSceond.add(String.valueOf(i));
                }
                break;
            case ITEM_OTHER_HEIGHT:
                // Heights from 140 through 199, 60 entries.
                for (int i = MIN_HEIGHT; i < MAX_HEIGHT; i++) {
                    listFirst.add(String.valueOf(i));
                    listSceond.add(String.valueOf(i));
                }
                break;
            case ITEM_OTHER_WEIGHT:
                // Weights from 40 through 99, 60 entries.
                for (int i = MIN_WEIGHT; i < MAX_WEIGHT; i++) {
                    listFirst.add(String.valueOf(i));
                    listSceond.add(String.valueOf(i));
                }
                break;
            case ITEM_STEP_GOAL:
                // Steps of 1000 from 2000 up to and including 20000 give 19 entries, each with a
                // unit suffix, so these texts are not plain numbers.
                for (int i = MIN_STEP_GOAL; i <= MAX_STEP_GOAL; i+= 1000) {
                    listFirst.add(String.valueOf(i) + "步");
                }
                wvSecond.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        firstAdapter = new TextAdapter(mContext, listFirst, firstItem, maxTextSize,
                minTextSize);
        wvFirst.setViewAdapter(firstAdapter);
        wvFirst.setCurrentItem(firstItem);
        // Seeding the value here lets OK work without scrolling; firstItem must already be a valid
        // index into listFirst.
        mFirstValue = (String) firstAdapter.getItemText(firstItem);
        wvFirst.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // When scrolling stops, the row sizes are refreshed and the text and index are
                // stored for the OK handler.
                String currentText = (String) firstAdapter
                        .getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, firstAdapter);
                mFirstValue = currentText;
                firstItem = wheel.getCurrentItem();
            }
        });

        if (!isSalary() && !isStepGoal()) {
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
                    // The second wheel stores only its text; its index is not recorded.
                    String currentText = (String) secondAdapter
                            .getItemText(wheel.getCurrentItem());
                    setTextviewSize(currentText, secondAdapter);
                    mSecondValue = currentText;
                }
            });
        }
    }

    public void setMsgCallBack(getMsgCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * For salary and step goals, the callback gets zeros and firstItem + 1, so index 2 is reported
     * as 3. For ranges, both texts are parsed as integers. If the lower value is greater than the
     * upper, such as 30 and 25, a toast is shown and the method returns without calling back or
     * dismissing, so the user can adjust the wheels. Cancel dismisses; other ids are ignored.
     */
    static final void onClick_aroundBody0(WheelMsgSelectDialog dialog, View view, JoinPoint point) {
        int id = view.getId();
        if (id == R.id.btn_post_marriage_msg_ok) {
            Log.d("dialog_hk", "submit");
            if (dialog.callBack != null) {
                if (dialog.isSalary() || dialog.isStepGoal()) {
                    dialog.callBack.getMsg(0, 0, dialog.firstItem + 1);
                } else {
                    if (Integer.valueOf(dialog.mFirstValue) > Integer.valueOf(dialog.mSecondValue)) {
                        ToastManager.getInstance().shortToast(R.string.marriage_wheel_select_failed);
                        return;
                    }
                    dialog.callBack.getMsg(Integer.valueOf(dialog.mFirstValue), Integer.valueOf(dialog.mSecondValue), dialog.firstItem + 1);
                }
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
            // onClick packages this dialog, the view and a join point into a closure for the
            // shared AspectViewClickManager; the handler runs only if that closure is run.
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, view, point};
            manager.methodAroundClick(new WheelMsgSelectDialog$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Puts each list string in the tempValue view of an item row; the start index and text sizes
     * go to the base class.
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
            // Appending an empty string gives the text "null" for a null element.
            return list.get(index) + "";
        }
    }

    /**
     * Sizes each row view from getTestViews by matching its text with the selected text, so
     * duplicate strings would all be enlarged.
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

    /**
     * Both salary codes share one mode: a single wheel and no range check.
     */
    private boolean isSalary() {
        return position == ITEM_MY_SALARY || position == ITEM_OTHER_SALARY;
    }

    private boolean isStepGoal() {
        return position == ITEM_STEP_GOAL;
    }

}
