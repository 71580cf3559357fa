/*
 * Puts a plain ListView inside a pull-to-refresh layout, so callers get pull-down refresh and
 * pull-up loading around a list. All three constructors run the same setup, which adds the list as
 * the layout's child. The same setup installs a default refresh header and loading footer unless
 * XML attributes turn them off. Adapter and item listeners are forwarded to the inner list. The
 * header and footer methods replace the refresh layout's views rather than adding rows to the
 * list.
 */
package com.ixvivex.kuliaobase.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ixvivex.kuliaobase.R;
import com.lcodecore.tkrefreshlayout.IBottomView;
import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

/**
 * ListView自动刷新,配合用KLAutoListView 默认支持下拉刷新，上拉加载
 * 但必须统一setAdapter(), 手动给addHeaderView,addFooterView
 */
public class KLAutoListView extends TwinklingRefreshLayout {

    private ListView mListView;
    private BaseAdapter mListAdapter;

    public KLAutoListView(Context context){
        super(context);
        init(context, null);
    }
    public KLAutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public KLAutoListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The code-only constructor passes null attrs. obtainStyledAttributes then yields only
     * defaults, and both flags below default to true, so both default views are installed.
     */
    private void init(Context context, AttributeSet attrs) {
        mListView = new ListView(context);
        // 不需要分割线，scrollbar
        mListView.setDivider(null);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setHorizontalScrollBarEnabled(false);
        addView(mListView);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KLAutoListView);
        boolean isHeader = ta.getBoolean(R.styleable.KLAutoListView_useDefaultHeader,true);
        boolean isFooter = ta.getBoolean(R.styleable.KLAutoListView_useDefaultFooter,true);
        ta.recycle();

        if (isHeader){
            setHeaderView(new SinaRefreshView(context));
        }

        if(isFooter){
            setBottomView(new LoadingView(context));
        }
    }

    public void addHeaderView(IHeaderView headerView) {
        setHeaderView(headerView);
    }

    public void addFooterView(IBottomView footerView) {
        setBottomView(footerView);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.mListAdapter = adapter;
        mListView.setAdapter(mListAdapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // A null listener is ignored, so a click listener, once set, cannot be cleared through
        // this method.
        if (listener != null) {
            mListView.setOnItemClickListener(listener);
        }
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        if (listener != null) {
            mListView.setOnItemLongClickListener(listener);
        }
    }

    /**
     * Unlike the click setters, this one passes null through to the list.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mListView.setOnScrollListener(listener);
    }


}
