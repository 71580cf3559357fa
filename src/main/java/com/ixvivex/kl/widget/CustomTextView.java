/*
 * A TextView whose key-down handling is taken over entirely by a DynamicTextUtil instance.
 */
package com.ixvivex.kl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixvivex.kl.utils.DynamicTextUtil;

public class CustomTextView extends TextView {

    private DynamicTextUtil mTextUtil = new DynamicTextUtil();

    public CustomTextView(Context context) {
        super(context);
        // InitText runs only in this code-created constructor; views inflated from XML skip it.
        mTextUtil.InitText();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The util's answer is returned directly and TextView's own onKeyDown is never called.
        return mTextUtil.KeyDown(keyCode, event);
    }
}
