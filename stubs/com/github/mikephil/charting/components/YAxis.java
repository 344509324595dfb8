/*
 * Stand-in for com.github.mikephil.charting.components.YAxis (MPAndroidChart 2.2, not on Maven
 * Central): the value range of the bars. Without a set maximum the data's largest value is the
 * top; with startAtZero the bottom is 0, else the data's smallest value. When enabled, BarChart
 * draws the axis line at its side.
 */
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {

    private float mAxisMaxValue = Float.NaN;
    private boolean mStartAtZero = true;

    public void setAxisMaxValue(float max) {
        mAxisMaxValue = max;
    }

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    public float top(float dataMax) {
        return Float.isNaN(mAxisMaxValue) ? dataMax : mAxisMaxValue;
    }

    public float bottom(float dataMin) {
        return mStartAtZero ? 0f : dataMin;
    }
}
