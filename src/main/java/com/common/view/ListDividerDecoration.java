/*
 * Reserves room for and paints one divider drawable around RecyclerView rows. getItemOffsets
 * leaves a strip below each child as tall as the drawable, plus one on its right as wide as the
 * drawable in grid mode, and onDraw paints the drawable into those strips from each attached
 * child's bounds.
 */
package com.common.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider below each item and, with the flag set (a grid), also on each item's right.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final boolean includeVertical;

    public ListDividerDecoration(Drawable divider, boolean includeVertical) {
        this.divider = divider;
        this.includeVertical = includeVertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A drawable 2 px wide and 2 px high gives each item a bottom inset of 2 and, with
        // includeVertical, a right inset of 2.
        outRect.set(0, 0, includeVertical ? divider.getIntrinsicWidth() : 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(),
                    child.getBottom() + divider.getIntrinsicHeight());
            divider.draw(canvas);
            if (includeVertical) {
                divider.setBounds(child.getRight(), child.getTop(),
                        child.getRight() + divider.getIntrinsicWidth(), child.getBottom());
                divider.draw(canvas);
            }
        }
    }
}
