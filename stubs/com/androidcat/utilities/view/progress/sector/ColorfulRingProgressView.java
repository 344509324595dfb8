/*
 * Stand-in for com.androidcat.utilities.view.progress.sector.ColorfulRingProgressView (androidcat
 * utilities library, not on any registry): a ring whose arc, drawn clockwise from the top in a
 * colour gradient over a grey track, shows a percentage from 0 to 100.
 */
package com.androidcat.utilities.view.progress.sector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class ColorfulRingProgressView extends View {

    private static final int TRACK = Color.parseColor("#e1e1e1");
    private static final int START = Color.parseColor("#ffb300");
    private static final int END = Color.parseColor("#ff5722");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mPercent;

    public ColorfulRingProgressView(Context context) {
        this(context, null);
    }

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Clamped to 0..100. */
    public void setPercent(float percent) {
        mPercent = Math.max(0f, Math.min(100f, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        float half = stroke / 2;
        mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        mPaint.setStrokeWidth(stroke);
        mPaint.setShader(null);
        mPaint.setColor(TRACK);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        SweepGradient gradient = new SweepGradient(mOval.centerX(), mOval.centerY(), START, END);
        mPaint.setShader(gradient);
        canvas.save();
        canvas.rotate(-90, mOval.centerX(), mOval.centerY());
        canvas.drawArc(mOval, 0, mPercent * 3.6f, false, mPaint);
        canvas.restore();
    }
}
