package com.brasanix.lowest.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brasanix.lowest.base.model.BaseFallWallModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A wall of tiles in columns, each new tile going to the shortest column, between the refresh
 * header and the footer of PullToRefreshScrollView. The footer shows the bottom states of
 * PullToRefreshListView and loads the next page once it comes into view in state 0. The item
 * listener makes each tile's view, fills tiles as they come into view and hears taps.
 */
public class PullToRefreshWaterFallNew extends PullToRefreshScrollView {

    public interface OnLoadItemListener {
        View createItemView(BaseFallWallModel model);

        void onItemClick(BaseFallWallModel model, View view);

        void setItemData(BaseFallWallModel model, View view, boolean isVisible);
    }

    /**
     * columnSpace is in pixels once setColumnSpace has run; both values count only when initView
     * reads them.
     */
    private int columnCount = 2, columnSpace;
    private LinearLayout columnBox;
    private int[] columnHeights;
    private final List<View> tiles = new ArrayList<View>();
    private final List<BaseFallWallModel> models = new ArrayList<BaseFallWallModel>();
    // The tiles the listener was last told are in view.
    private final Set<View> shown = new HashSet<View>();
    private OnLoadItemListener itemListener;

    public PullToRefreshWaterFallNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect only if called before initView, which builds the columns and the height array
     * from this count.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /** The space between columns, in dip. */
    public void setColumnSpace(int columnSpace) {
        // For example, 8 dip at density 2 gives 16 px; the cast drops any fraction.
        this.columnSpace = (int) (columnSpace * getResources().getDisplayMetrics().density);
    }

    /** Adds the columns; called once, after their count and space are set. */
    public void initView(Context context) {
        columnBox = new LinearLayout(context);
        for (int i = 0; i < columnCount; i++) {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            // Width 0 with weight 1 makes the columns share the row equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            // There is no margin before the first column, so n columns have n - 1 gaps, as the
            // column width in onDrawWaterFall assumes.
            params.leftMargin = i > 0 ? columnSpace : 0;
            columnBox.addView(column, params);
        }
        // Holds the summed measured height of each column's tiles, used to pick the shortest
        // column.
        columnHeights = new int[columnCount];
        addContentView(columnBox);
    }

    public void setOnLoadItemListener(OnLoadItemListener l) {
        itemListener = l;
    }

    public void setOnBottomRefreshListener(PullToRefreshBase.OnBottomRefreshListener l) {
        footer.listener = l;
    }

    public View getRefreshableView() {
        return this;
    }

    /** Starts a refresh from code at the top; the refresh listener is called posted. */
    public void onRefresh() {
        scrollTo(0, 0);
        header.refresh(false);
    }

    /**
     * Offset 0 draws the wall anew from the list, 1 appends the list's tiles to those shown. A
     * tile's position is its index among all tiles shown.
     */
    public void onDrawWaterFall(List<? extends BaseFallWallModel> list, int offset) {
        // Only 0 resets the wall; any other offset appends.
        if (offset == 0) {
            for (int i = 0; i < columnCount; i++) {
                ((ViewGroup) columnBox.getChildAt(i)).removeAllViews();
                columnHeights[i] = 0;
            }
            tiles.clear();
            models.clear();
            shown.clear();
        }
        // Before the first layout the width is 0, so the screen width stands in. For example, 1080
        // px, a 16 px space and 2 columns give (1080 - 16) / 2 = 532 px.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int columnWidth = (width - columnSpace * (columnCount - 1)) / columnCount;
        for (final BaseFallWallModel model : list) {
            // The position carries on across appends, so it equals the tile's index in tiles and
            // models.
            model.setPosition(models.size());
            // An item listener must be set before drawing.
            final View tile = itemListener.createItemView(model);
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemClick(model, tile);
                }
            });
            // This picks the shortest column; on a tie the lowest index wins.
            int column = 0;
            for (int i = 1; i < columnCount; i++) {
                if (columnHeights[i] < columnHeights[column]) {
                    column = i;
                }
            }
            // The tile is measured now, before layout, so that the next tile's choice of column
            // already counts this tile's height.
            tile.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            columnHeights[column] += tile.getMeasuredHeight();
            ((ViewGroup) columnBox.getChildAt(column)).addView(tile,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tiles.add(tile);
            models.add(model);
        }
    }

    /** Lets go of the tiles and of a pending load when the page's view goes. */
    public void onDestroyView() {
        removeCallbacks(footer);
        tiles.clear();
        models.clear();
        shown.clear();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Tile tops are known only after layout, so visibility is worked out again here.
        updateTiles();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateTiles();
    }

    /** Tells the listener of each tile that came into view or left it; checks the footer. */
    private void updateTiles() {
        // This is the visible window in the coordinates of the scrolled content.
        int top = getScrollY(), bottom = top + getHeight();
        for (int i = 0; i < tiles.size(); i++) {
            View tile = tiles.get(i);
            // A tile's top is relative to its column, which sits at the top of the column box.
            // Adding the box's top gives the tile's place in the content.
            int y = columnBox.getTop() + tile.getTop();
            // A tile with height 0 has not been laid out yet, so it counts as hidden.
            boolean visible = tile.getHeight() > 0 && y < bottom && y + tile.getHeight() > top;
            // The listener hears only changes, not every scroll step.
            if (visible != shown.contains(tile)) {
                if (visible) {
                    shown.add(tile);
                } else {
                    shown.remove(tile);
                }
                itemListener.setItemData(models.get(i), tile, visible);
            }
        }
        footer.check();
    }
}
