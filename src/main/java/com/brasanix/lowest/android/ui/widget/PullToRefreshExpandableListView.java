package com.brasanix.lowest.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

/**
 * An ExpandableListView with the pull-to-refresh header and the load-more footer of
 * PullToRefreshListView, and the same bottom states: 0 more to load (the footer loads the next
 * page once it is on screen or tapped), 1 loading, 3 nothing more, 4 load failed.
 */
public class PullToRefreshExpandableListView extends ExpandableListView {

    private final PullToRefreshBase.Header header;
    private final PullToRefreshBase.Footer footer;

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        header = new PullToRefreshBase.Header(this, box);
        // The header's box is the first header view. It is selectable, as in
        // PullToRefreshListView, so setSelection(0) reaches it.
        addHeaderView(box, null, true);

        box = new LinearLayout(context);
        footer = new PullToRefreshBase.Footer(this, box);
        // Not selectable: a tap on it reaches only the footer row's own click listener.
        addFooterView(box, null, false);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                // Also runs after each layout, so a first page too short to scroll still loads the
                // next one.
                footer.check();
            }
        });
    }

    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener l) {
        header.listener = l;
    }

    public void setOnBottomRefreshListener(PullToRefreshBase.OnBottomRefreshListener l) {
        footer.listener = l;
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
        // No end text here; END always shows its default text.
        footer.set(state, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The header sees every event first. Once it takes the gesture, the list's children get a
        // cancel.
        return header.intercept(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        MotionEvent own = header.own(ev);
        // A cancel in place of the event: the pull has the gesture.
        return super.onTouchEvent(own) || own != ev;
    }
}
