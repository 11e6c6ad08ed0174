/*
 * Draws a 270-degree arc that advances 6 degrees about every 16 milliseconds, one turn in roughly
 * 960 ms. A Runnable on the view's message queue advances the angle, redraws and reposts itself
 * while running is true. show and attaching to a window start it, while hide and detaching stop
 * it. It only starts while attached.
 */
package com.dalterio.framework.view.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载指示器：旋转的圆弧
 */
public class AVLoadingIndicatorView extends View {
    private static final long FRAME_DELAY = 16;
    private static final int DEGREES_PER_FRAME = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Start angle of the arc in degrees, kept from 0 to 359.
     */
    private int angle;
    /**
     * Prevents posting the runnable twice, which would double the speed.
     */
    private boolean running;

    private final Runnable spin = new Runnable() {
        @Override
        public void run() {
            angle = (angle + DEGREES_PER_FRAME) % 360;
            invalidate();
            if (running) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFF3F8CFF);
    }

    public void show() {
        setVisibility(VISIBLE);
        startSpin();
    }

    public void hide() {
        stopSpin();
        setVisibility(GONE);
    }

    private void startSpin() {
        // If show runs before attachment, nothing starts here; onAttachedToWindow starts the loop
        // later because the view is then visible.
        if (!running && isAttachedToWindow()) {
            running = true;
            post(spin);
        }
    }

    private void stopSpin() {
        running = false;
        // Removes a pending frame so the loop stops at once rather than after one more redraw.
        removeCallbacks(spin);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            startSpin();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSpin();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers a 40dp square, but an exact size or a smaller at-most limit from the parent wins
        // through resolveSize.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke is a tenth of the shorter side, and the arc box is inset one stroke inside the
        // padding. A 120-pixel view without padding gets a 12-pixel stroke and a box from 12 to
        // 108.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        arcRect.set(getPaddingLeft() + stroke, getPaddingTop() + stroke,
                getWidth() - getPaddingRight() - stroke, getHeight() - getPaddingBottom() - stroke);
        canvas.drawArc(arcRect, angle, 270, false, paint);
    }
}
