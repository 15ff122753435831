package com.brasanix.lowest.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A ListView with a pull-to-refresh header above its rows and a load-more footer below them.
 * The header is the list's first header view, so headers added later sit below it. Bottom
 * states: 0 more to load (the footer loads the next page once it is on screen or tapped),
 * 1 loading, 3 nothing more, 4 load failed (tap to retry).
 */
public class PullToRefreshListView extends ListView {

    /**
     * Subtypes of the base listener types; the setters below accept only these.
     */
    public interface OnRefreshListener extends PullToRefreshBase.OnRefreshListener {
        void onRefresh();
    }

    public interface OnBottomRefreshListener extends PullToRefreshBase.OnBottomRefreshListener {
        void onRefresh();
    }

    private final PullToRefreshBase.Header header;
    private final PullToRefreshBase.Footer footer;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        header = new PullToRefreshBase.Header(this, box);
        // Selectable so that setSelection(0) outside touch mode reaches it instead of skipping
        // the header rows to the first selectable one.
        addHeaderView(box, null, true);

        box = new LinearLayout(context);
        footer = new PullToRefreshBase.Footer(this, box);
        addFooterView(box, null, false);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                // Also called after each layout.
                footer.check();
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        header.listener = l;
    }

    public void setOnBottomRefreshListener(OnBottomRefreshListener l) {
        footer.listener = l;
    }

    /**
     * True when the latest refresh came from a pull by hand, false when it was started by
     * onRefresh.
     */
    public boolean isHand() {
        return header.hand;
    }

    public void onRefresh() {
        // From code, and scrolled to the first row.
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
        // Scrolls back to the first row by default.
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
        // text replaces only the END text; other states ignore it.
        footer.set(state, text);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return header.intercept(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event passes the header first, so a pull is followed here even when intercepting
        // did not take it.
        MotionEvent own = header.own(ev);
        // A cancel in place of the event: the pull has the gesture.
        return super.onTouchEvent(own) || own != ev;
    }
}
