// Stand-in for PageIndicatorView's com.rd.utils.DensityUtils: dp to pixels on the system display.
package com.rd.utils;

import android.content.res.Resources;

public class DensityUtils {
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
