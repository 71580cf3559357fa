/*
 * Video player view that keeps all JzvdStd behaviour and only swaps in the app's own layout
 * resource through getLayoutId.
 */
package com.ixvivex.kimui.ui.activity;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

import com.ixvivex.kimui.R;

public class KJzvdStd extends JzvdStd {

    public KJzvdStd(Context context) {
        super(context);
    }

    public KJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.k_jz_layout_std;
    }

}
