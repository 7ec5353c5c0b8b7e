/*
 * Draws the theme's list divider between RecyclerView items: orientation 0 horizontal lists
 * (vertical lines), 1 vertical lists (horizontal lines).
 */
package com.zenmetro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Any orientation other than 1 is drawn and spaced as a horizontal list, with vertical lines.
     */
    public static final int VERTICAL_LIST = 1;

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable mDivider;
    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        // Takes the theme's listDivider drawable; the TypedArray is recycled right after reading,
        // as it must be.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, and each divider is forced to one pixel thick, just
        // past the child's margin.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == VERTICAL_LIST) {
                // Example: a child with bottom 100 and bottomMargin 4 gets a divider spanning y
                // 104 to 105.
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(child.getLeft(), top, child.getRight(), top + 1);
            } else {
                int left = child.getRight() + params.rightMargin;
                mDivider.setBounds(left, child.getTop(), left + 1, child.getBottom());
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The one-pixel inset after each item's margin is the gap onDraw paints into.
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.set(0, 0, 1, 0);
        }
    }
}
