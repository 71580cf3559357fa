// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): the pull-down header.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    View getView();

    /** Called with true when a refresh starts and false when it ends. */
    void onRefreshing(boolean refreshing);
}
