/*
 * Reserves space after each row in getItemOffsets and paints the divider into that same space in
 * onDraw. Both ask hasDivider, so a row gets space exactly when it also gets a drawing. The
 * divider is the theme's listDivider drawable; if the theme has none, no row gets a divider or any
 * space.
 */
package ru.cynetro.android.zakazaka.ui.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider between the rows of a list: below each row for VERTICAL (1),
 * to the right of each column for HORIZONTAL (0). Nothing follows the last row. With
 * skipFirstRow, the first row, a header, has no divider under it.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One attribute, read at index 0 in the constructor.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Drawable divider;
    private final int orientation;
    private final boolean skipFirstRow;

    public DividerItemDecoration(Context context, int orientation) {
        this(context, orientation, false);
    }

    public DividerItemDecoration(Context context, int orientation, boolean skipFirstRow) {
        // The TypedArray is recycled right after the single read, as the platform requires for
        // obtainStyledAttributes.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
        this.skipFirstRow = skipFirstRow;
    }

    /**
     * A drawable without its own size, such as a plain colour, is drawn one pixel thick.
     */
    private int getSize() {
        // Vertical lists use the drawable's height and horizontal lists its width; an intrinsic
        // size of -1, as a ColorDrawable reports, becomes 1.
        return Math.max(orientation == LinearLayoutManager.VERTICAL
                ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth(), 1);
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        // NO_POSITION comes back for a child that is being removed or has no adapter position yet;
        // such a child gets no divider.
        int position = parent.getChildAdapterPosition(child);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // count - 1 excludes the last item: with 4 items, positions 0 to 2 get dividers and 3 does
        // not. Without an adapter the count is 0, so no row qualifies.
        if (divider == null || position == RecyclerView.NO_POSITION || position >= count - 1) {
            return false;
        }
        return !(skipFirstRow && position == 0);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, getSize());
        } else {
            outRect.set(0, 0, getSize(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider starts below the child's bottom margin and follows its translationY,
                // so it moves with animated rows: bottom 200, margin 8 and translation 3.4 give
                // top 211.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                // The divider spans the list's width inside its left and right padding.
                divider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + getSize());
            } else {
                // Mirrors the vertical case: after the right margin, shifted by translationX, and
                // spanning the height inside the vertical padding.
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                divider.setBounds(left, parent.getPaddingTop(),
                        left + getSize(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
