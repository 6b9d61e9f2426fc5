/*
 * Reserves room for the theme's list divider in getItemOffsets and paints it into that room in
 * onDraw. Both use getSize, so the reserved and the painted bands always match. The column comes
 * from the adapter position modulo spanCount, so each item counts as one cell and rows fill left
 * to right. With no divider in the theme, nothing is reserved or drawn.
 */
package ru.cynetro.android.zakazaka.ui.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider between the cells of a grid of spanCount columns: to the right
 * of every column but the last and below every row.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Drawable divider;
    private final int spanCount;

    public GridDividerDecoration(Context context, int spanCount) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        // The TypedArray has to be recycled once the drawable is read from it.
        a.recycle();
        this.spanCount = spanCount;
    }

    private int getSize() {
        // A drawable with no intrinsic height returns -1, so the max keeps the band at least 1
        // pixel.
        return divider == null ? 0 : Math.max(divider.getIntrinsicHeight(), 1);
    }

    private boolean isLastColumn(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // For spanCount 3, positions 2, 5 and 8 are last. A view with no adapter position is
        // treated as last, so it gets no right band.
        return position == RecyclerView.NO_POSITION || position % spanCount == spanCount - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(0, 0, isLastColumn(view, parent) ? 0 : getSize(), getSize());
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int size = getSize();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Extends size past the right edge so that the bottom band also fills the corner where
            // it meets the right band.
            divider.setBounds(child.getLeft(), child.getBottom(), child.getRight() + size, child.getBottom() + size);
            divider.draw(c);
            if (!isLastColumn(child, parent)) {
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom());
                divider.draw(c);
            }
        }
    }
}
