package com.brasanix.lowest.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An ExpandableListView with the pull-to-refresh header and the load-more footer of
 * PullToRefreshListView, and the same bottom states: 0 more to load (the footer loads the next
 * page once it is on screen or tapped), 1 loading, 3 nothing more, 4 load failed.
 */
public class PullToRefreshExpandableListView extends ExpandableListView {

    private final PullToRefreshBase.Header header;
    private final TextView footer;
    private PullToRefreshBase.OnBottomRefreshListener bottomListener;
    private int bottomState = -1;

    private final Runnable checkFooter = new Runnable() {
        @Override
        public void run() {
            if (footerReached()) {
                loadMore();
            }
        }
    };

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        header = new PullToRefreshBase.Header(box);
        addHeaderView(box, null, true);

        box = new LinearLayout(context);
        footer = PullToRefreshBase.addRow(box);
        footer.setVisibility(GONE);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomState == PullToRefreshBase.MORE || bottomState == PullToRefreshBase.FAILED) {
                    loadMore();
                }
            }
        });
        addFooterView(box, null, false);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                if (footerReached()) {
                    post(checkFooter);
                }
            }
        });
    }

    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener l) {
        header.listener = l;
    }

    public void setOnBottomRefreshListener(PullToRefreshBase.OnBottomRefreshListener l) {
        bottomListener = l;
    }

    /** Starts a refresh from code; the refresh listener is called posted. */
    public void onRefresh(boolean scrollToTop) {
        if (scrollToTop) {
            setSelection(0);
        }
        header.refresh(false);
    }

    public void onRefreshComplete() {
        header.set(PullToRefreshBase.Header.IDLE, 0);
    }

    public void onBottomRefreshComplete(int state) {
        bottomState = state;
        PullToRefreshBase.setFooter(footer, state, null);
    }

    private boolean footerReached() {
        return bottomState == PullToRefreshBase.MORE && getChildCount() > 0
                && getLastVisiblePosition() >= getCount() - 1;
    }

    private void loadMore() {
        onBottomRefreshComplete(PullToRefreshBase.LOADING);
        if (bottomListener != null) {
            bottomListener.onRefresh();
        }
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return header.onTouch(ev, atTop()) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (header.onTouch(ev, atTop())) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
