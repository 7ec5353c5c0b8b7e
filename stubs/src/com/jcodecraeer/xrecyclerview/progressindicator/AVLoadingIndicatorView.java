/*
 * Stand-in for XRecyclerView's loading indicator (com.jcodecraeer.xrecyclerview.progressindicator),
 * which no registry here serves: three dots circling the centre in the indicator colour, redrawn
 * frame by frame only while the view is drawn on screen. Every indicator id draws this one style.
 */
package com.jcodecraeer.xrecyclerview.progressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setIndicatorId(int indicatorId) {
        invalidate();
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (30 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.7f;
        double turn = (SystemClock.uptimeMillis() % 1200) / 1200.0 * 2 * Math.PI;
        for (int i = 0; i < 3; i++) {
            double angle = turn + i * 2 * Math.PI / 3;
            canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)),
                    radius * 0.3f, paint);
        }
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
