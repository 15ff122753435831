package com.brasanix.discuz.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brasanix.discuz.module.custom.widget.delegate.CustomStateDelegate;
import com.brasanix.lowest.base.utils.AsyncTaskLoaderImage;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a topic as a grid of square cells, three to a row, as wide as init says.
 * While its screen is paused the pictures are let go, and shown again on resume.
 */
public class MomentsView extends ViewGroup implements CustomStateDelegate {

    /**
     * Every row holds three cells; the last row may be shorter.
     */
    private static final int COLUMNS = 3;

    private int cellSize, hSpace, vSpace;
    private List<String> urls = new ArrayList<String>();

    public MomentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The grid's width and the spaces between its cells, in pixels.
     */
    public void init(int width, int hSpace, int vSpace) {
        this.hSpace = hSpace;
        this.vSpace = vSpace;
        // Worked example: width 300 with hSpace 15 gives (300 - 30) / 3 = 90. Integer division
        // drops the remainder, so the grid can be up to 2 px narrower than width. init must run
        // before updateViews and layout, or cellSize stays 0.
        cellSize = (width - hSpace * (COLUMNS - 1)) / COLUMNS;
    }

    /**
     * Shows the pictures of the urls, the grid as high as their rows.
     */
    public void updateViews(List<String> imageList, int position) {
        // The old cells go first and one cell is added per url, so child i always shows
        // urls.get(i).
        removeAllViews();
        urls = imageList;
        for (int i = 0; i < urls.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
        }
        onResume();
        // The rows round up, so 4 urls make 2 rows. With cellSize 90 and vSpace 10 that is 2 * 90
        // + 10 = 190 px.
        int rows = (urls.size() + COLUMNS - 1) / COLUMNS;
        setLayoutParams(getResetLayoutParams(rows * cellSize + (rows - 1) * vSpace));
    }

    /**
     * The view's layout params with the given height.
     */
    public ViewGroup.LayoutParams getResetLayoutParams(int height) {
        // The view must already have layout params, for example from being inflated in a layout.
        // They are changed in place and returned.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        return params;
    }

    @Override
    public void onResume() {
        for (int i = 0; i < getChildCount(); i++) {
            // This relies on children and urls matching one to one, as updateViews builds them.
            AsyncTaskLoaderImage.getInstance(getContext()).display((ImageView) getChildAt(i),
                    AsyncTaskLoaderImage.formatUrl(urls.get(i), "brasanixSmallPreview"), 200);
        }
    }

    @Override
    public void onPause() {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageBitmap(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each cell is measured exactly cellSize square.
        int cell = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
        measureChildren(cell, cell);
        // The width is three cells and two spaces. The height takes only an exact spec (the height
        // updateViews sets); AT_MOST or UNSPECIFIED give 0.
        setMeasuredDimension(resolveSize(cellSize * COLUMNS + hSpace * (COLUMNS - 1), widthMeasureSpec),
                resolveSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // For example, i = 4 falls in column 1, row 1: left is cellSize + hSpace and top is
            // cellSize + vSpace.
            int left = i % COLUMNS * (cellSize + hSpace), top = i / COLUMNS * (cellSize + vSpace);
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }
    }
}
