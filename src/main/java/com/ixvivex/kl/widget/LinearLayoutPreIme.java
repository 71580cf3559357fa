/*
 * Linear layout that hides itself when the back key reaches it, before any input method gets the
 * key.
 */
package com.ixvivex.kl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class LinearLayoutPreIme extends LinearLayout {

    public LinearLayoutPreIme(Context context) {
        super(context);
    }

    public LinearLayoutPreIme(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutPreIme(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setVisibility(GONE);// 返回键时隐藏自身
        }

        // The event still goes on to the base dispatch, so hiding does not consume it; the down
        // and the up event of a back press each hide the view.
        return super.dispatchKeyEventPreIme(event);
    }
}
