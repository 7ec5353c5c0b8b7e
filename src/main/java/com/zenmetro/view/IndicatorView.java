/*
 * Page dots for a ViewPager: one dot per page, the current page's dot in white.
 */
package com.zenmetro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorView extends View {

    private Paint mPaint;
    private float mRadius;
    private float mSpacing;
    private int mCount;
    private int mCurrent;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes scale with density: a 3 dp radius and 8 dp between dots.
        mRadius = 3 * density;
        mSpacing = 8 * density;
    }

    /**
     * The adapter must be set first; the dot count is read once here, and each call adds one more
     * page listener.
     */
    public void setViewPager(ViewPager viewPager) {
        mCount = viewPager.getAdapter().getCount();
        mCurrent = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrent = position;
                invalidate();
            }
        });
        // A new count changes the measured width, so layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2 with 3 pages: 3 × 12 + 2 × 16 = 68 px plus padding; zero pages give
        // padding only.
        int width = (int) (mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpacing;
        // x starts at the first dot's centre, with the whole row centred in the view's width.
        float x = (getWidth() - total) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            // An mCurrent outside 0 to count-1 leaves every dot gray.
            mPaint.setColor(i == mCurrent ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mSpacing;
        }
    }
}
