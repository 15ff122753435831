package com.brasanix.lowest.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header above its rows and a load-more footer below them.
 * The header is the list's first header view, so headers added later sit below it. Bottom
 * states: 0 more to load (the footer loads the next page once it is on screen or tapped),
 * 1 loading, 3 nothing more, 4 load failed (tap to retry).
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener extends PullToRefreshBase.OnRefreshListener {
        void onRefresh();
    }

    public interface OnBottomRefreshListener extends PullToRefreshBase.OnBottomRefreshListener {
        void onRefresh();
    }

    private final PullToRefreshBase.Header header;
    private final TextView footer;
    private OnBottomRefreshListener bottomListener;
    private OnScrollListener scrollListener;
    // -1 until the first onBottomRefreshComplete; the footer stays hidden until then.
    private int bottomState = -1;

    // Checks again when it runs, so several layouts that saw the footer start one load.
    private final Runnable checkFooter = new Runnable() {
        @Override
        public void run() {
            if (footerReached()) {
                loadMore();
            }
        }
    };

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        header = new PullToRefreshBase.Header(box);
        // Selectable so that setSelection(0) outside touch mode reaches it instead of skipping
        // the header rows to the first selectable one.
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

        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                // Also called after each layout; the load runs posted, outside the layout pass.
                if (footerReached()) {
                    post(checkFooter);
                }
                if (scrollListener != null) {
                    scrollListener.onScroll(view, first, visibleCount, totalCount);
                }
            }
        });
    }

    /** The list keeps its own scroll listener for the footer and forwards to this one. */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        header.listener = l;
    }

    public void setOnBottomRefreshListener(OnBottomRefreshListener l) {
        bottomListener = l;
    }

    public boolean isHand() {
        return header.hand;
    }

    public void onRefresh() {
        onRefresh(true);
    }

    /** Starts a refresh from code; the refresh listener is called posted. */
    public void onRefresh(boolean scrollToTop) {
        if (scrollToTop) {
            setSelection(0);
        }
        header.refresh(false);
    }

    public void onRefreshComplete() {
        onRefreshComplete(true);
    }

    public void onRefreshComplete(boolean scrollToTop) {
        header.set(PullToRefreshBase.Header.IDLE, 0);
        if (scrollToTop) {
            setSelection(0);
        }
    }

    public void onBottomRefreshComplete(int state) {
        onBottomRefreshComplete(state, null);
    }

    public void onBottomRefreshComplete(int state, String text) {
        bottomState = state;
        PullToRefreshBase.setFooter(footer, state, text);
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
            // The list drops what it started for this gesture (pressed row, long press, scroll).
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
