/*
 * Video player view that keeps JzvdStd's player behavior but supplies collect_video_preview_view
 * through getLayoutId instead of the library's default layout.
 */
package com.ixvivex.kl.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

import com.ixvivex.ixvivex.R;

public class CollectVideoPreviewView extends JzvdStd {
    public CollectVideoPreviewView(Context context) {
        super(context);
    }

    public CollectVideoPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.collect_video_preview_view;
    }

}
