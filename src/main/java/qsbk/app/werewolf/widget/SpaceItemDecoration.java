/*
 * Gives list items offsets in one of two modes. The int constructor puts that many pixels below
 * every item; the same happens whenever the list's layout manager is not a GridLayoutManager. The
 * boolean constructor uses 6 dp and spreads it over the grid's columns so the gap between
 * neighbours is always the full space. With includeEdge, the outer edges get that space too;
 * without it, only the rows after the first get top space.
 */
package qsbk.app.werewolf.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing between list items: e(space) puts space px below each item of a vertical list;
 * e(includeEdge) spaces a grid evenly, with or without a margin at the outer edges.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private static final int GRID_SPACE_DP = 6;

    private final int mSpace;
    private final boolean mGrid;
    private final boolean mIncludeEdge;

    public SpaceItemDecoration(int space) {
        mSpace = space;
        mGrid = false;
        mIncludeEdge = false;
    }

    public SpaceItemDecoration(boolean includeEdge) {
        // 6 dp rounded to pixels, e.g. 18 px at density 3.
        mSpace = (int) (GRID_SPACE_DP * android.content.res.Resources.getSystem().getDisplayMetrics().density + 0.5f);
        mGrid = true;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (!mGrid || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            outRect.set(0, 0, 0, mSpace);
            return;
        }
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        // The column is the position modulo the span count, which matches the grid only when each
        // item takes one span.
        int column = position % spanCount;
        if (mIncludeEdge) {
            // With edges, 3 columns and space 18: column 0 gets left 18 and right 6, column 1 gets
            // 12 and 12, column 2 gets 6 and 18, so every gap and both edges are 18.
            outRect.left = mSpace - column * mSpace / spanCount;
            outRect.right = (column + 1) * mSpace / spanCount;
            // Only the first row gets top space; below that, each item's bottom space separates
            // the rows.
            if (position < spanCount) {
                outRect.top = mSpace;
            }
        } else {
            // Without edges, 3 columns and space 18: column 0 gets left 0 and right 12, column 1
            // gets 6 and 6, column 2 gets 12 and 0, so the inner gaps are 18 and the sides are
            // flush.
            outRect.left = column * mSpace / spanCount;
            outRect.right = mSpace - (column + 1) * mSpace / spanCount;
            // Top space goes to every row but the first, so the space only appears between rows.
            if (position >= spanCount) {
                outRect.top = mSpace;
            }
        }
        // Bottom space appears only in edge mode.
        outRect.bottom = mIncludeEdge ? mSpace : 0;
    }
}
