/*
 * Lets the user drag a slider button across five ticks to pick an app-wide text scale. A layout
 * listener records each tick's horizontal bounds. If a scale was saved, the listener also puts the
 * button on the matching tick and records it as previousPosition. onTouch moves the button with
 * the finger; on release it snaps the button to a tick, sets nowPosition and resizes the two
 * preview texts. onBackPressed opens a confirm dialog when the choice differs from the saved one,
 * and that dialog's listeners read niftyDialog and nowPosition.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.KLActivity;

public class ChangeTextSizeActivity extends KLActivity implements View.OnTouchListener {

    private Button button_adjust;
    private TextView tv_small, tv_standard, tv_big, tv_preview_demo, tv_preview_demo2;
    private View view_small, view_standard, view_big, view_smallest, view_biggest;
    /**
     * lastX is the finger's raw screen x at the previous touch event. Each tick's left and right
     * bounds are relative to its parent and are filled in by the layout listener.
     */
    private int lastX, view_biggest_left, view_biggest_right;
    private int view_big_left, view_big_right, view_small_left, view_small_right, view_smallest_left, view_smallest_right, view_standard_left, view_standard_right;

    /**
     * leftDistance and rightDistance are the snapped button edges, centred on a tick. For example,
     * tick 200..202 with half width 30 gives 170..232, centred on 201.
     */
    private int leftDistance, rightDistance, screenWidth, left, right;
    private float top, bottom;
    private mLayoutChangeListener listener;
    NiftyDialogBuilder niftyDialog;
    /**
     * True only when the last release landed on "standard"; onBackPressed checks it when no scale
     * was saved.
     */
    private boolean isChooseStandard = false;
    /**
     * Holds one of the five labels or stays empty until the first release; the confirm listener
     * reads it.
     */
    String nowPosition = "";
    private String previousPosition = "";
    private int buttonHalfWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_text_size);
        initView();
    }

    // Reads the tick positions and places the slider on the saved text size.
    class mLayoutChangeListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                   int oldBottom) {
            // buttonHalfWidth and the tick bounds stay 0 until this first layout pass runs.
            buttonHalfWidth = button_adjust.getMeasuredWidth() / 2;

            view_smallest_left = view_smallest.getLeft();
            view_smallest_right = view_smallest.getRight();

            view_small_left = view_small.getLeft();
            view_small_right = view_small.getRight();

            view_standard_left = view_standard.getLeft();
            view_standard_right = view_standard.getRight();

            view_big_left = view_big.getLeft();
            view_big_right = view_big.getRight();

            view_biggest_left = view_biggest.getLeft();
            view_biggest_right = view_biggest.getRight();

            SharedPreferences settings = getSharedPreferences("coolchat_textsize", 0);

            // Exact float equality holds because the confirm listener stores these same literals.
            // A stored value outside the five leaves previousPosition empty and the distances
            // unchanged.
            if (settings.contains("textSize")) {
                if (settings.getFloat("textSize", 1f) == 0.85f) {
                    previousPosition = "smallest";
                    leftDistance = view_smallest_left - buttonHalfWidth;
                    rightDistance = view_smallest_right + buttonHalfWidth;
                } else if (settings.getFloat("textSize", 1f) == 0.95f) {
                    previousPosition = "small";
                    leftDistance = view_small_left - buttonHalfWidth;
                    rightDistance = view_small_right + buttonHalfWidth;
                } else if (settings.getFloat("textSize", 1f) == 1f) {
                    previousPosition = "standard";
                    leftDistance = view_standard_left - buttonHalfWidth;
                    rightDistance = view_standard_right + buttonHalfWidth;
                } else if (settings.getFloat("textSize", 1f) == 1.15f) {
                    previousPosition = "big";
                    leftDistance = view_big_left - buttonHalfWidth;
                    rightDistance = view_big_right + buttonHalfWidth;
                } else if (settings.getFloat("textSize", 1f) == 1.25f) {
                    previousPosition = "biggest";
                    leftDistance = view_biggest_left - buttonHalfWidth;
                    rightDistance = view_biggest_right + buttonHalfWidth;
                }

                // Without a saved value, the button keeps its layout position and previousPosition
                // stays empty.
                button_adjust.layout(leftDistance, 0, rightDistance, button_adjust.getMeasuredHeight());
            }
        }
    }

    private void initView() {

        button_adjust = (Button) findViewById(R.id.button_adjust);
        tv_small = (TextView) findViewById(R.id.tv_small);
        tv_standard = (TextView) findViewById(R.id.tv_standard);
        tv_big = (TextView) findViewById(R.id.tv_big);
        tv_preview_demo = (TextView) findViewById(R.id.tv_preview_demo);
        tv_preview_demo2 = (TextView) findViewById(R.id.tv_preview_demo2);
        view_smallest = (View) findViewById(R.id.view_smallest);
        view_small = (View) findViewById(R.id.view_small);
        view_standard = (View) findViewById(R.id.view_standard);
        view_big = (View) findViewById(R.id.view_big);
        view_biggest = (View) findViewById(R.id.view_biggest);
        // These three reference labels are sized in dp, which, unlike sp, ignores the system font
        // scale.
        tv_small.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tv_standard.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv_big.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        listener = new mLayoutChangeListener();
        button_adjust.addOnLayoutChangeListener(listener);

        // The screen width is the right-hand drag limit.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        button_adjust.setOnTouchListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw x is screen-based, so offsets stay correct while the button under the finger
                // moves.
                lastX = (int) event.getRawX();
                left = v.getLeft();
                top = v.getTop();
                bottom = v.getBottom();
                // Removing the listener stops later layout passes from pulling the button back to
                // the saved tick.
                button_adjust.removeOnLayoutChangeListener(listener);

                break;
            case MotionEvent.ACTION_MOVE:

                // For example, a finger moving from raw x 300 to 312 shifts the button 12 px
                // right.
                int offsetX = (int) event.getRawX() - lastX;
                left = v.getLeft() + offsetX;
                right = v.getRight() + offsetX;

                //设置不能出界
                if (left < 0) {
                    left = 0;
                    right = left + v.getWidth();
                }

                // Clamping keeps the width: with screenWidth 1080 and width 60, a right edge of
                // 1100 becomes 1080 and left becomes 1020.
                if (right > screenWidth) {
                    right = screenWidth;
                    left = right - v.getWidth();
                }

                top = v.getTop();
                bottom = v.getBottom();

                button_adjust.layout(left, (int) top, right, (int) bottom);

                lastX = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_UP:

                // Snap the slider to the nearest tick and preview that size.
                if (left >= 0 && left < view_smallest_left + 20) {
                    // Each band starts 20 px right of the previous tick's left edge. With ticks at
                    // left 100, 300, 500, 700 and 900, a button left of 310 falls in [120, 320)
                    // and picks "small". A tap with no move uses the left read on ACTION_DOWN.
                    nowPosition = "smallest";
                    isChooseStandard = false;
                    // The previews use 12, 13, 14, 15 and 18 dp for the five labels, set directly
                    // rather than from the saved factors.
                    tv_preview_demo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) 12);
                    tv_preview_demo2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) 12);
                    leftDistance = view_smallest_left - buttonHalfWidth;
                    rightDistance = view_smallest_right + buttonHalfWidth;

                } else if (left >= view_smallest_left + 20 && left < view_small_left + 20) {
                    nowPosition = "small";
                    isChooseStandard = false;
                    tv_preview_demo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) 13);
                    tv_preview_demo2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) 13);
                    leftDistance = view_small_left - buttonHalfWidth;
                    rightDistance = view_small_right + buttonHalfWidth;

                } else if (left >= view_small_left + 20 && left < view_standard_left + 20) {
                    nowPosition = "standard";
                    isChooseStandard = true;
                    tv_preview_demo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) 14);
                    tv_preview_demo2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) 14);
                    leftDistance = view_standard_left - buttonHalfWidth;
                    rightDistance = view_standard_right + buttonHalfWidth;

                } else if (left >= view_standard_left + 20 && left < view_big_left + 20) {
                    nowPosition = "big";
                    isChooseStandard = false;
                    tv_preview_demo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) 15);
                    tv_preview_demo2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) 15);
                    leftDistance = view_big_left - buttonHalfWidth;
                    rightDistance = view_big_right + buttonHalfWidth;

                } else if (left >= view_big_left + 20) {
                    nowPosition = "biggest";
                    isChooseStandard = false;
                    tv_preview_demo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) 18);
                    tv_preview_demo2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) 18);
                    leftDistance = view_biggest_left - buttonHalfWidth;
                    rightDistance = view_biggest_right + buttonHalfWidth;

                }

                // Uses the top and bottom captured during the gesture, so only the horizontal
                // position changes.
                v.layout(leftDistance, (int) top, rightDistance, (int) bottom);


                break;
        }
        // Consuming every event gives the button the whole gesture, so its normal click handling
        // never runs.
        return true;
    }


    private void popUpNiftyDialog() {
        final Effectstype effectstype = Effectstype.FadeIn;
        niftyDialog = NiftyDialogBuilder.getInstance(ChangeTextSizeActivity.this);
        niftyDialog
                .withTitle(getString(R.string.warning))
                .withMessage(getString(R.string.change_text_size_alert))
                .withButton1Text(getString(com.ixvivex.kimui.R.string.ok))
                .setButton1Click(new ChangeTextSizeActivity$2(this))
                .withButton2Text(getString(R.string.cancel))
                .setButton2Click(new ChangeTextSizeActivity$1(this))
                .withDuration(500)
                .withEffect(effectstype);
        if (!niftyDialog.isShowing()) {
            niftyDialog.show();
        }
    }

    @Override
    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Comparing with == works here because both fields only ever hold string literals, which
        // are interned. With nothing saved, the dialog appears only if a release chose a label
        // other than "standard"; otherwise the screen closes.
        if (previousPosition == "") {
            if (nowPosition != "" && !isChooseStandard) {
                popUpNiftyDialog();
            } else {
                super.onBackPressed();
            }

        } else {
            // With a saved scale, the dialog appears only for a different label. For example,
            // saved "big" then a release on "small" asks; a release back on "big" just closes.
            if (nowPosition != "" && !nowPosition.equals(previousPosition)) {
                popUpNiftyDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

}
