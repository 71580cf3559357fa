// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout): a
// vertical layout around one content view. Dragging down when the content is at its top (past
// 60 dp) refreshes; dragging up when it is at its end loads more. The header / footer is shown
// until finishRefreshing / finishLoadmore.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class TwinklingRefreshLayout extends LinearLayout {
    private IHeaderView header;
    private IBottomView bottom;
    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (!isEdge(v)) {
                return v;
            }
        }
        return null;
    }

    private boolean isEdge(View v) {
        return (header != null && v == header.getView()) || (bottom != null && v == bottom.getView());
    }

    private void place(View old, View v, boolean top) {
        if (old != null) {
            removeView(old);
        }
        v.setVisibility(GONE);
        super.addView(v, top ? 0 : -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHeaderView(IHeaderView header) {
        place(this.header == null ? null : this.header.getView(), header.getView(), true);
        this.header = header;
    }

    public void setBottomView(IBottomView bottom) {
        place(this.bottom == null ? null : this.bottom.getView(), bottom.getView(), false);
        this.bottom = bottom;
    }

    /** Content children fill the space between header and footer. */
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        if (params instanceof LayoutParams) {
            ((LayoutParams) params).weight = 1;
        }
        if (index < 0 && bottom != null) {
            index = getChildCount() - 1;
        }
        super.addView(child, index, params);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void startRefresh() {
        if (refreshing || !enableRefresh) {
            return;
        }
        refreshing = true;
        if (header != null) {
            header.getView().setVisibility(VISIBLE);
            header.onRefreshing(true);
        }
        // posted, as the library's own refresh animation does: a listener set right after still gets it
        post(() -> {
            if (listener != null) {
                listener.onRefresh(this);
            }
        });
    }

    public void startLoadMore() {
        if (loading || !enableLoadmore) {
            return;
        }
        loading = true;
        if (bottom != null) {
            bottom.getView().setVisibility(VISIBLE);
            bottom.onLoading(true);
        }
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    public void finishRefreshing() {
        refreshing = false;
        if (header != null) {
            header.onRefreshing(false);
            header.getView().setVisibility(GONE);
        }
    }

    public void finishLoadmore() {
        loading = false;
        if (bottom != null) {
            bottom.onLoading(false);
            bottom.getView().setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View c = content();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && c != null) {
            float dy = ev.getY() - downY;
            if (Math.abs(dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                return false;
            }
            return (dy > 0 && enableRefresh && !c.canScrollVertically(-1))
                    || (dy < 0 && enableLoadmore && !c.canScrollVertically(1));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            float min = 60 * getResources().getDisplayMetrics().density;
            if (dy > min) {
                startRefresh();
            } else if (-dy > min) {
                startLoadMore();
            }
        }
        return true;
    }
}
