/*
 * Stand-in for com.github.mikephil.charting.data.BarDataSet (MPAndroidChart 2.2, not on Maven
 * Central): a labelled list of bars with their colours and drawing options.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {

    private final List<BarEntry> mEntries;
    private final String mLabel;
    private int[] mColors = {Color.rgb(140, 234, 255)};
    private boolean mDrawValues = true;
    private boolean mHighlightEnabled = true;
    private float mBarSpace = 0.15f;
    private int mBarShadowColor = Color.rgb(215, 215, 215);

    public BarDataSet(List<BarEntry> entries, String label) {
        mEntries = entries == null ? new ArrayList<BarEntry>() : entries;
        mLabel = label;
    }

    public void setColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            mColors = colors.clone();
        }
    }

    public void setColor(int color) {
        mColors = new int[]{color};
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    /** Kept for the chart's owner; this stand-in does no touch highlighting. */
    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public void setBarSpacePercent(float percent) {
        mBarSpace = Math.max(0f, Math.min(percent, 100f)) / 100f;
    }

    /** Kept for the chart's owner; like the library's default, bar shadows are not drawn. */
    public void setBarShadowColor(int color) {
        mBarShadowColor = color;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    @Override
    public int getColor(int index) {
        return mColors[index % mColors.length];
    }

    @Override
    public float getBarSpace() {
        return mBarSpace;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }
}
