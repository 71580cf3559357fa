package com.ixvivex.kl.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivex.ixvivex.R;

/**
 * Title / message / up to two buttons dialog with an entrance animation. One instance is kept per
 * context until its window is detached, so a screen that asks again meanwhile gets the same dialog.
 */
public class NiftyDialogBuilder extends Dialog {
    private static NiftyDialogBuilder instance;
    private static Context tmpContext;

    private final View mDialogView;
    private final TextView mTitle;
    private final TextView mMessage;
    private final Button mButton1;
    private final Button mButton2;
    private Effectstype type;
    private int mDuration = -1;

    private NiftyDialogBuilder(Context context) {
        super(context, R.style.NiftyDialog);
        setContentView(R.layout.dialog_nifty);
        mDialogView = findViewById(R.id.nifty_main);
        mTitle = findViewById(R.id.nifty_title);
        mMessage = findViewById(R.id.nifty_message);
        mButton1 = findViewById(R.id.nifty_button1);
        mButton2 = findViewById(R.id.nifty_button2);
        setOnShowListener(dialog -> {
            if (type != null) {
                BaseEffects effects = type.getAnimator();
                if (mDuration != -1) {
                    effects.setDuration(Math.abs(mDuration));
                }
                effects.start(mDialogView);
            }
        });
    }

    public static NiftyDialogBuilder getInstance(Context context) {
        if (instance == null || tmpContext != context) {
            instance = new NiftyDialogBuilder(context);
            tmpContext = context;
        }
        return instance;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (instance == this) {
            instance = null;
            tmpContext = null;
        }
    }

    public NiftyDialogBuilder withTitle(CharSequence title) {
        mTitle.setText(title);
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder withMessage(CharSequence msg) {
        mMessage.setText(msg);
        mMessage.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder withMessage(int textResId) {
        return withMessage(getContext().getText(textResId));
    }

    public NiftyDialogBuilder withEffect(Effectstype type) {
        this.type = type;
        return this;
    }

    public NiftyDialogBuilder withDuration(int duration) {
        this.mDuration = duration;
        return this;
    }

    public NiftyDialogBuilder withButton1Text(CharSequence text) {
        mButton1.setVisibility(View.VISIBLE);
        mButton1.setText(text);
        return this;
    }

    public NiftyDialogBuilder withButton2Text(CharSequence text) {
        mButton2.setVisibility(View.VISIBLE);
        mButton2.setText(text);
        return this;
    }

    /** A short single button: the second button is hidden and the first one wraps its text. */
    public NiftyDialogBuilder btnIsShort(boolean isShort) {
        if (isShort) {
            mButton2.setVisibility(View.GONE);
        }
        mButton1.setLayoutParams(new LinearLayout.LayoutParams(isShort ? LinearLayout.LayoutParams.WRAP_CONTENT : 0,
                LinearLayout.LayoutParams.WRAP_CONTENT, isShort ? 0 : 1));
        return this;
    }

    public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
        mButton1.setOnClickListener(click);
        return this;
    }

    public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
        mButton2.setOnClickListener(click);
        return this;
    }

    public NiftyDialogBuilder isCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }
}
