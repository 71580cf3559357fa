package com.ixvivex.kimui.widget.video;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivex.kimui.util.DensityUtils;

/**
 * Shown after a clip is recorded: "back" (discard, left) and "select" (send, right). startAnim
 * shows them sliding out from the centre, stopAnim hides them.
 */
public class SendView extends RelativeLayout {

    public TextView backLayout;
    public TextView selectLayout;

    public SendView(Context context) {
        this(context, null);
    }

    public SendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backLayout = button("返回", Color.WHITE, Color.BLACK, ALIGN_PARENT_LEFT);
        selectLayout = button("发送", Color.parseColor("#1AAD19"), Color.WHITE, ALIGN_PARENT_RIGHT);
        setVisibility(GONE);
    }

    private TextView button(String text, int background, int textColor, int rule) {
        int size = DensityUtils.dp2px(70);
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(background);
        view.setBackground(circle);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(rule);
        params.addRule(CENTER_VERTICAL);
        params.leftMargin = params.rightMargin = DensityUtils.dp2px(50);
        addView(view, params);
        return view;
    }

    public void startAnim() {
        setVisibility(VISIBLE);
        float shift = getResources().getDisplayMetrics().widthPixels / 2f - DensityUtils.dp2px(85);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(backLayout, "translationX", shift, 0),
                ObjectAnimator.ofFloat(selectLayout, "translationX", -shift, 0));
        set.setDuration(250).start();
    }

    public void stopAnim() {
        backLayout.setTranslationX(0);
        selectLayout.setTranslationX(0);
        setVisibility(GONE);
    }
}
