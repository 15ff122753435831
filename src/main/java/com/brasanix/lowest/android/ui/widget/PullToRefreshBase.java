package com.brasanix.lowest.android.ui.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.lowest.base.utils.MCResource;

/**
 * Holds the listener types of the pull-to-refresh widgets, and the refresh header and load-more
 * footer that PullToRefreshListView, PullToRefreshExpandableListView and PullToRefreshScrollView share.
 */
public abstract class PullToRefreshBase {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnBottomRefreshListener {
        void onRefresh();
    }

    /** Bottom states of onBottomRefreshComplete. */
    public static final int MORE = 0, LOADING = 1, END = 3, FAILED = 4;

    /** Adds a centred text row to a vertical box; the box collapses while the row is GONE. */
    static TextView addRow(LinearLayout box) {
        box.setOrientation(LinearLayout.VERTICAL);
        TextView v = new TextView(box.getContext());
        // 12dp in pixels; for example, density 2 gives 24px of padding.
        int pad = (int) (12 * box.getResources().getDisplayMetrics().density);
        v.setPadding(pad, pad, pad, pad);
        v.setGravity(Gravity.CENTER);
        box.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return v;
    }

    /** Shows a bottom state; a given text replaces the default one of END. */
    static void setFooter(TextView v, int state, String text) {
        String name = state == MORE ? "mc_forum_footer_more" : state == LOADING ? "mc_forum_refresh_loading"
                : state == FAILED ? "mc_forum_footer_failed" : "mc_forum_footer_end";
        v.setText(state == END && text != null ? text : MCResource.getInstance(v.getContext()).getString(name));
        v.setVisibility(View.VISIBLE);
    }

    /**
     * The refresh header: collapsed while idle, it grows with a pull by hand at the top of its
     * widget; released further than 60dp it refreshes. The listener is always called posted, so a
     * caller that starts a refresh while building its views can set its fields before the load.
     */
    static class Header {
        static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

        private final Handler handler = new Handler(Looper.getMainLooper());
        OnRefreshListener listener;
        boolean hand;
        private final View widget;
        private final TextView view;
        private final int slop, threshold;
        private int state;
        /**
         * Below 0 means no start point yet. It is set at the first event seen while at the top.
         */
        private float startY = -1;
        private boolean pulling;

        Header(View widget, LinearLayout box) {
            this.widget = widget;
            view = addRow(box);
            slop = ViewConfiguration.get(box.getContext()).getScaledTouchSlop();
            // 60dp in pixels; for example, 180px at density 3.
            threshold = (int) (60 * box.getResources().getDisplayMetrics().density);
            set(IDLE, 0);
        }

        /** A height below 0 means the row's own height. */
        void set(int state, int height) {
            this.state = state;
            String name = state == RELEASE ? "mc_forum_refresh_release"
                    : state == REFRESHING ? "mc_forum_refresh_loading" : "mc_forum_refresh_pull";
            view.setText(MCResource.getInstance(view.getContext()).getString(name));
            // IDLE always collapses the row to 0 whatever height is given. During a pull, the
            // height is the pulled distance in pixels.
            view.getLayoutParams().height = state == IDLE ? 0 : height < 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : height;
            view.requestLayout();
        }

        void refresh(boolean byHand) {
            hand = byHand;
            // While the state is REFRESHING, onTouch ignores touches until onRefreshComplete sets
            // IDLE again.
            pulling = false;
            set(REFRESHING, -1);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
            });
        }

        private boolean atTop() {
            if (!(widget instanceof AbsListView)) {
                return widget.getScrollY() == 0;
            }
            AbsListView list = (AbsListView) widget;
            // At the top when the first row is not scrolled above the top padding. An empty list
            // counts as at the top.
            return list.getFirstVisiblePosition() == 0
                    && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
        }

        /** For the widget's onInterceptTouchEvent: true while the event belongs to the pull. */
        boolean intercept(MotionEvent ev) {
            return onTouch(ev, atTop());
        }

        /**
         * For the widget's onTouchEvent: the event its own handling gets. While the pull has the
         * gesture that is a cancel, so the widget drops what it started for it (pressed row, long
         * press, scroll).
         */
        MotionEvent own(MotionEvent ev) {
            if (!onTouch(ev, atTop())) {
                return ev;
            }
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            return cancel;
        }

        /** Follows a pull by hand; returns true while the event belongs to the pull. */
        private boolean onTouch(MotionEvent ev, boolean atTop) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // A new gesture forgets the previous start point and pull.
                startY = -1;
                pulling = false;
            }
            // Checked after the reset on DOWN, so a gesture that begins during a refresh leaves no
            // stale start behind.
            if (state == REFRESHING) {
                return false;
            }
            // The start is the first position seen at the top, so a list scrolled back to the top
            // mid-gesture measures the pull from there.
            if (startY < 0 && atTop) {
                startY = ev.getY();
            }
            // The pull starts when the finger moves down past the touch slop at the top.
            if (action == MotionEvent.ACTION_MOVE && startY >= 0) {
                int dy = (int) (ev.getY() - startY);
                // Once pulling, moves keep belonging to the pull even above the start point, where
                // the height clamps to 0.
                if (pulling || (dy > slop && atTop)) {
                    pulling = true;
                    set(dy >= threshold ? RELEASE : PULL, Math.max(dy, 0));
                    return true;
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                startY = -1;
                if (pulling) {
                    pulling = false;
                    // Only a lift in RELEASE refreshes. A cancel, or a lift short of the
                    // threshold, collapses the header.
                    if (state == RELEASE && action == MotionEvent.ACTION_UP) {
                        refresh(true);
                    } else {
                        set(IDLE, 0);
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The load-more footer below a widget's content: hidden until the first bottom state. In state
     * MORE it loads the next page once it is on screen (checked after each layout or scroll, and
     * again posted, so several checks start one load) or tapped; in state FAILED a tap retries.
     */
    static class Footer implements Runnable, View.OnClickListener {
        OnBottomRefreshListener listener;
        // -1 until the first bottom state.
        int state = -1;
        private final View widget;
        final TextView view;

        Footer(View widget, LinearLayout box) {
            this.widget = widget;
            view = addRow(box);
            view.setVisibility(View.GONE);
            view.setOnClickListener(this);
        }

        void set(int state, String text) {
            this.state = state;
            setFooter(view, state, text);
        }

        private boolean reached() {
            // Only MORE loads, so LOADING, END and FAILED never start another load by scrolling.
            if (state != MORE) {
                return false;
            }
            if (!(widget instanceof AbsListView)) {
                // For a widget that is not a list, the end is reached once the visible bottom
                // passes the top of the footer's box.
                return widget.getScrollY() + widget.getHeight() > ((View) view.getParent()).getTop();
            }
            AbsListView list = (AbsListView) widget;
            // The last position includes the footer row itself. A list with no children never
            // counts as reached.
            return list.getChildCount() > 0 && list.getLastVisiblePosition() >= list.getCount() - 1;
        }

        /** Called after a layout or scroll; the load runs posted, outside the layout pass. */
        void check() {
            if (reached()) {
                // Posted rather than loading here. run checks again, so once one run has set
                // LOADING, the other posted runs start nothing.
                widget.post(this);
            }
        }

        @Override
        public void run() {
            if (reached()) {
                loadMore();
            }
        }

        @Override
        public void onClick(View v) {
            if (state == MORE || state == FAILED) {
                loadMore();
            }
        }

        private void loadMore() {
            set(LOADING, null);
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }
}
