/*
 * Stand-in for com.github.mikephil.charting.data.BarEntry (MPAndroidChart 2.2, not on Maven
 * Central): one bar, its value and its x index.
 */
package com.github.mikephil.charting.data;

public class BarEntry {

    private final float mVal;
    private final int mXIndex;

    public BarEntry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
