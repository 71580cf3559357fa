// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): the pull-up footer.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IBottomView {
    View getView();

    /** Called with true when loading more starts and false when it ends. */
    void onLoading(boolean loading);
}
