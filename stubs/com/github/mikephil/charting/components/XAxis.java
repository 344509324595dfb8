/*
 * Stand-in for com.github.mikephil.charting.components.XAxis (MPAndroidChart 2.2, not on Maven
 * Central): the x axis settings BarChart draws with: labels under the bars, skipping
 * labelsToSkip labels after each drawn one, an axis line and optional grid lines.
 */
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM;
    private boolean mDrawGridLines = true;
    private float mAxisLineWidth = 1f;
    private int mLabelsToSkip = 0;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return mAxisLineWidth;
    }

    public void setLabelsToSkip(int count) {
        mLabelsToSkip = Math.max(count, 0);
    }

    public int getLabelsToSkip() {
        return mLabelsToSkip;
    }
}
