/*
 * Stand-in for com.github.mikephil.charting.charts.BarChart (MPAndroidChart 2.2, not on Maven
 * Central): a View that keeps the BarData it is given and draws it as plain bars: one slot per x
 * label, the sets side by side in each slot, heights scaled to the left axis range, x labels under
 * the bars, and the optional legend, description and values. animateY grows the bars; touch
 * gestures are not handled.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Draws the BarData it is given, but only stores the touch, drag, scale and pinch-zoom settings
 * and never reads them, so the chart takes no gestures. MPAndroidChart's BarChart, by default,
 * pans on drag, zooms on pinch and highlights a bar on tap.
 */
public class BarChart extends View {

    private BarData mData;
    private String mDescription = "Description";
    private XAxis mXAxis;
    private YAxis mAxisLeft;
    private YAxis mAxisRight;
    private Legend mLegend;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;
    private float mPhaseY = 1f;
    private Paint mPaint;

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Called by every constructor: sets up the axes, the legend and the paint. */
    protected void init() {
        mXAxis = new XAxis();
        mAxisLeft = new YAxis();
        mAxisRight = new YAxis();
        mLegend = new Legend();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public void setDescription(String desc) {
        mDescription = desc;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    /** Grows the bars from the bottom over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float text = mPaint.getTextSize();
        if (mData == null) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", w / 2, h / 2, mPaint);
            return;
        }
        float bottom = h - (mXAxis.isEnabled() ? text * 1.5f : 0) - (mLegend.isEnabled() ? text * 1.5f : 0);
        float top = text * 1.5f;
        float yMax = mAxisLeft.top(mData.getYMax());
        float yMin = mAxisLeft.bottom(mData.getYMin());
        float range = yMax - yMin <= 0 ? 1f : yMax - yMin;
        int slots = Math.max(mData.getXCount(), 1);
        float slot = w / slots;
        int sets = mData.getDataSets().size();
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < sets; s++) {
            IBarDataSet set = mData.getDataSets().get(s);
            float barSlot = slot / sets;
            float gap = barSlot * set.getBarSpace() / 2;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = e.getXIndex() * slot + s * barSlot + gap;
                float barTop = bottom - (e.getVal() - yMin) / range * (bottom - top) * mPhaseY;
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(barTop, bottom), left + barSlot - 2 * gap, Math.max(barTop, bottom), mPaint);
                if (set.isDrawValuesEnabled()) {
                    mPaint.setColor(Color.BLACK);
                    canvas.drawText(String.valueOf(e.getVal()), left + barSlot / 2 - gap, barTop - text / 3, mPaint);
                }
            }
        }
        drawAxes(canvas, w, bottom, top, slot, text);
        if (mLegend.isEnabled()) {
            drawLegend(canvas, h - text / 2, text);
        }
        if (mDescription != null && mDescription.length() > 0) {
            mPaint.setColor(Color.BLACK);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, w - text / 2, h - text / 2, mPaint);
        }
    }

    private void drawAxes(Canvas canvas, float w, float bottom, float top, float slot, float text) {
        if (mXAxis.isEnabled()) {
            mPaint.setColor(Color.GRAY);
            if (mXAxis.getAxisLineWidth() > 0) {
                mPaint.setStrokeWidth(mXAxis.getAxisLineWidth());
                canvas.drawLine(0, bottom, w, bottom, mPaint);
            }
            mPaint.setStrokeWidth(1f);
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < mData.getXVals().size(); i += mXAxis.getLabelsToSkip() + 1) {
                if (mXAxis.isDrawGridLinesEnabled()) {
                    mPaint.setColor(Color.LTGRAY);
                    canvas.drawLine(i * slot + slot / 2, top, i * slot + slot / 2, bottom, mPaint);
                }
                mPaint.setColor(mXAxis.getTextColor());
                // X labels are always drawn under the bars, whereas MPAndroidChart places the x
                // axis at the top unless its position is changed.
                canvas.drawText(mData.getXVals().get(i), i * slot + slot / 2, bottom + text * 1.2f, mPaint);
            }
        }
        mPaint.setColor(Color.GRAY);
        // Each enabled y axis gets only its line here, whereas MPAndroidChart also draws value
        // labels beside the left and right axes by default.
        if (mAxisLeft.isEnabled()) {
            canvas.drawLine(0, top, 0, bottom, mPaint);
        }
        if (mAxisRight.isEnabled()) {
            canvas.drawLine(w - 1, top, w - 1, bottom, mPaint);
        }
    }

    private void drawLegend(Canvas canvas, float baseline, float text) {
        float size = mLegend.getFormSize() * getResources().getDisplayMetrics().density;
        float x = text / 2;
        mPaint.setTextAlign(Paint.Align.LEFT);
        for (IBarDataSet set : mData.getDataSets()) {
            if (set.getLabel() == null) {
                continue;
            }
            mPaint.setColor(set.getColor(0));
            canvas.drawRect(x, baseline - size, x + size, baseline, mPaint);
            x += size + text / 3;
            mPaint.setColor(mLegend.getTextColor());
            canvas.drawText(set.getLabel(), x, baseline, mPaint);
            x += mPaint.measureText(set.getLabel()) + text;
        }
    }
}
