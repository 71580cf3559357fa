package com.ixvivex.kl.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvivex.kimui.widget.circle.CircleImageView;

/**
 * The app's name for kimui's round image view.
 */
public class CircleImagView extends CircleImageView {

    public CircleImagView(Context context) {
        super(context);
    }

    public CircleImagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
