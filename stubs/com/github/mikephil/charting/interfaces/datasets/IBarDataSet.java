/*
 * Stand-in for com.github.mikephil.charting.interfaces.datasets.IBarDataSet (MPAndroidChart 2.2,
 * not on Maven Central): what BarChart reads from a set of bars.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {

    String getLabel();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** Colour of the bar at this index (colours repeat when there are fewer of them). */
    int getColor(int index);

    /** Share of a bar's slot left empty, 0..1. */
    float getBarSpace();

    boolean isDrawValuesEnabled();
}
