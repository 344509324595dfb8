/*
 * Stand-in for com.github.mikephil.charting.components.Legend (MPAndroidChart 2.2, not on Maven
 * Central): the legend settings; when enabled, BarChart draws a square of each data set's first
 * colour and its label along the bottom left.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm {
        SQUARE
    }

    private LegendForm mForm = LegendForm.SQUARE;
    private float mFormSize = 8f;

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public float getFormSize() {
        return mFormSize;
    }
}
