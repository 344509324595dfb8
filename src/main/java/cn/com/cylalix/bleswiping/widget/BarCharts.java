/*
 * Configures an MPAndroidChart BarChart with one fixed style and builds the BarData or data sets
 * that callers hand back to it. init sets the look once: no drag or zoom, hidden Y axes, and a
 * bottom X axis that draws every label. setYHeight adjusts the hidden left axis range. The
 * getBarData and getDataSet methods turn level codes, random heights or constant values into
 * coloured bars whose x index is the array position. onMeasure sizes the view from screen metrics
 * rather than the parent's specs whenever a Context is held.
 */
package cn.com.cylalix.bleswiping.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;

public class BarCharts extends BarChart {

    /**
     * Set in onMeasure from the chosen height, for example 238 on a 480 dpi screen.
     */
    private int ratioLevel;
    /**
     * Assigned only after super(...) returns, so code run by the parent constructor cannot use it.
     * onMeasure falls back to the given specs while it is null.
     */
    private Context mContext;

    public BarCharts(Context context) {
        super(context);
        mContext = context;
    }

    public BarCharts(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BarCharts(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void init() {
        // super.init() must run first so the legend and axes returned by the getters below exist.
        super.init();

        setDescription("");

        // Starts a 1000 ms vertical grow-in animation. Touch stays on, but drag, scale and pinch
        // are off, so the chart cannot be panned or zoomed.
        animateY(1000);
        setTouchEnabled(true);
        setDragEnabled(false);
        setScaleEnabled(false);
        setPinchZoom(false);

        // Both Y axes are hidden, so bars show no value scale, yet the left axis is still given a
        // range below and in setYHeight.
        getAxisRight().setEnabled(false);
        getAxisLeft().setEnabled(false);

        // The legend is styled and then disabled, so these settings only show if something enables
        // it again.
        Legend mLegend = getLegend();
        mLegend.setForm(Legend.LegendForm.SQUARE);
        mLegend.setFormSize(4);
        mLegend.setTextColor(Color.parseColor("#7e7e7e"));
        mLegend.setEnabled(false);

        XAxis xAxis = getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(0);
        // Skipping zero labels draws every x label. The blank-padded label lists built below rely
        // on this to place the two times at the ends.
        xAxis.setLabelsToSkip(0);

        YAxis leftAxis = getAxisLeft();
        // A default top of 100 sits above the tallest bar value (90) that the builders produce.
        leftAxis.setAxisMaxValue(100f);
        invalidate();
    }

    /**
     * Pins the left axis range to zero through MaxValue, which sets how tall bars of height 20 to
     * 90 appear.
     */
    public void setYHeight(int MaxValue) {
        YAxis leftAxis = getAxisLeft();
        leftAxis.setStartAtZero(true);
        leftAxis.setAxisMaxValue(MaxValue);

    }

    /**
     * Builds one data set of xAxisCoord bars whose heights come from Math.random, not from any
     * input, and labels only the first and last positions.
     */
    public BarData getBarData(int xAxisCoord, String starTime, String endTime) {
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> valueSet = new ArrayList<BarEntry>();
        int[] COLORS = new int[xAxisCoord];

        float yHeight;
        // Index 0 gets starTime, the last index gets endTime and the rest get empty labels. For
        // example, 4 gives [start, "", "", end], and 1 gives only [start].
        for (int i = 0; i < xAxisCoord; i++) {
            if (i == 0) {
                xVals.add(starTime);
            } else if ((i != 0) && (i < xAxisCoord - 1)) {
                xVals.add("");
            } else {
                xVals.add(endTime);
            }
        }

        for (int i = 0; i < xAxisCoord; i++) {
            // yHeight lies in [3, 63) and picks one of three levels. For example, 0.5 gives 33, so
            // a bar of height 35 with the second colour.
            yHeight = (float) ((Math.random() * 60) + 3);
            if (yHeight < 30) {
                valueSet.add(new BarEntry(20, i));
                COLORS[i] = Color.parseColor("#F26077");
            } else if (yHeight >= 30 && yHeight < 50) {
                valueSet.add(new BarEntry(35, i));
                COLORS[i] = Color.parseColor("#f1c40f");
            } else {
                valueSet.add(new BarEntry(50, i));
                COLORS[i] = Color.parseColor("#3498db");
            }

        }

        // The label is null. Colours apply per entry in index order, so COLORS must match valueSet
        // one to one. Zero bar spacing makes neighbouring bars touch.
        BarDataSet barDataSet = new BarDataSet(valueSet, null);
        barDataSet.setColors(COLORS);
        barDataSet.setDrawValues(false);
        barDataSet.setHighlightEnabled(false);
        barDataSet.setBarSpacePercent(0f);
        dataSets.add(barDataSet);
        return new BarData(xVals, dataSets);
    }

    /**
     * Maps level codes to bars: 0 gives height 20, 1 gives 35 and any other code gives 50, each
     * with its own colour. Only the data sets are returned, so the caller must supply the x
     * labels.
     */
    public ArrayList<IBarDataSet> getDataSet(int[] barData) {

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();

        ArrayList<BarEntry> valueSet = new ArrayList<BarEntry>();

        int[] COLORS = new int[barData.length];
        for (int i = 0; i < barData.length; i++) {
            if (barData[i] == 0) {
                valueSet.add(new BarEntry(20, i));
                COLORS[i] = Color.parseColor("#F26077");
            } else if (barData[i] == 1) {
                valueSet.add(new BarEntry(35, i));
                COLORS[i] = Color.parseColor("#f1c40f");
            } else {
                valueSet.add(new BarEntry(50, i));
                COLORS[i] = Color.parseColor("#3498db");
            }
        }
        BarDataSet barDataSet = new BarDataSet(valueSet, "睡眠数据");
        barDataSet.setColors(COLORS);
        barDataSet.setDrawValues(false);
        barDataSet.setHighlightEnabled(false);
        barDataSet.setBarSpacePercent(0f);
        dataSets.add(barDataSet);
        return dataSets;
    }

    /**
     * Heights are constant and ignore any input: every set holds 12 bars at indices 0 to 11, at
     * 40, 60 and 90 respectively, one colour per set.
     */
    public ArrayList<IBarDataSet> getDataSet() {
        // because it's bar chart, each object in the first parameter is a group and has 3 bars
        // in each group
        ArrayList<BarEntry> valueSet1 = new ArrayList<BarEntry>();
        
        BarEntry v1e1 = new BarEntry(40.000f, 0); // Deep
        valueSet1.add(v1e1);
        BarEntry v1e2 = new BarEntry(40.000f, 1); // Deep
        valueSet1.add(v1e2);
        BarEntry v1e3 = new BarEntry(40.000f, 2); // Deep
        valueSet1.add(v1e3);
        BarEntry v1e4 = new BarEntry(40.000f, 3); // Deep
        valueSet1.add(v1e4);
        BarEntry v1e5 = new BarEntry(40.000f, 4); // Deep
        valueSet1.add(v1e5);
        BarEntry v1e6 = new BarEntry(40.000f, 5); // Deep
        valueSet1.add(v1e6);
        BarEntry v1e7 = new BarEntry(40.000f, 6); // Deep
        valueSet1.add(v1e7);
        BarEntry v1e8 = new BarEntry(40.000f, 7); // Deep
        valueSet1.add(v1e8);
        BarEntry v1e9 = new BarEntry(40.000f, 8); // Deep
        valueSet1.add(v1e9);
        BarEntry v1e10 = new BarEntry(40.000f, 9); // Deep
        valueSet1.add(v1e10);
        BarEntry v1e11 = new BarEntry(40.000f, 10); // Deep
        valueSet1.add(v1e11);
        BarEntry v1e12 = new BarEntry(40.000f, 11); // Deep
        valueSet1.add(v1e12);

        ArrayList<BarEntry> valueSet2 = new ArrayList<BarEntry>();
        BarEntry v2e1 = new BarEntry(60.000f, 0); // Medium
        valueSet2.add(v2e1);
        BarEntry v2e2 = new BarEntry(60.000f, 1); // Medium
        valueSet2.add(v2e2);
        BarEntry v2e3 = new BarEntry(60.000f, 2); // Medium
        valueSet2.add(v2e3);
        BarEntry v2e4 = new BarEntry(60.000f, 3); // Medium
        valueSet2.add(v2e4);
        BarEntry v2e5 = new BarEntry(60.000f, 4); // Medium
        valueSet2.add(v2e5);
        BarEntry v2e6 = new BarEntry(60.000f, 5); // Medium
        valueSet2.add(v2e6);
        BarEntry v2e7 = new BarEntry(60.000f, 6); // Medium
        valueSet2.add(v2e7);
        BarEntry v2e8 = new BarEntry(60.000f, 7); // Medium
        valueSet2.add(v2e8);
        BarEntry v2e9 = new BarEntry(60.000f, 8); // Medium
        valueSet2.add(v2e9);
        BarEntry v2e10 = new BarEntry(60.000f, 9); // Medium
        valueSet2.add(v2e10);
        BarEntry v2e11 = new BarEntry(60.000f, 10); // Medium
        valueSet2.add(v2e11);
        BarEntry v2e12 = new BarEntry(60.000f, 11); // Medium
        valueSet2.add(v2e12);

        ArrayList<BarEntry> valueSet3 = new ArrayList<BarEntry>();
        BarEntry v3e1 = new BarEntry(90.000f, 0); // Weak
        valueSet3.add(v3e1);
        BarEntry v3e2 = new BarEntry(90.000f, 1); // Weak
        valueSet3.add(v3e2);
        BarEntry v3e3 = new BarEntry(90.000f, 2); // Weak
        valueSet3.add(v3e3);
        BarEntry v3e4 = new BarEntry(90.000f, 3); // Weak
        valueSet3.add(v3e4);
        BarEntry v3e5 = new BarEntry(90.000f, 4); // Weak
        valueSet3.add(v3e5);
        BarEntry v3e6 = new BarEntry(90.000f, 5); // Weak
        valueSet3.add(v3e6);
        BarEntry v3e7 = new BarEntry(90.000f, 6); // Weak
        valueSet3.add(v3e7);
        BarEntry v3e8 = new BarEntry(90.000f, 7); // Weak
        valueSet3.add(v3e8);
        BarEntry v3e9 = new BarEntry(90.000f, 8); // Weak
        valueSet3.add(v3e9);
        BarEntry v3e10 = new BarEntry(90.000f, 9); // Weak
        valueSet3.add(v3e10);
        BarEntry v3e11 = new BarEntry(90.000f, 10); // Weak
        valueSet3.add(v3e11);
        BarEntry v3e12 = new BarEntry(90.000f, 11); // Weak
        valueSet3.add(v3e12);
        
        BarDataSet barDataSet1 = new BarDataSet(valueSet1, "深睡眠");
        barDataSet1.setColor(Color.parseColor("#F26077"));
        // The shadow colour has alpha 0x01, so bar shadows are nearly invisible if they are drawn.
        barDataSet1.setBarShadowColor(Color.parseColor("#01000000"));
        BarDataSet barDataSet2 = new BarDataSet(valueSet2, "中度睡眠");
        barDataSet2.setColor(Color.parseColor("#00C0BF"));
        barDataSet2.setBarShadowColor(Color.parseColor("#01000000"));
        BarDataSet barDataSet3 = new BarDataSet(valueSet3, "浅睡眠");
        barDataSet3.setColor(Color.parseColor("#DEAD26"));
        barDataSet3.setBarShadowColor(Color.parseColor("#01000000"));

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(barDataSet1);
        dataSets.add(barDataSet2);
        dataSets.add(barDataSet3);
        return dataSets;
    }
    
    /**
     * Returns an empty list. The two-argument overload returns just the start and end labels.
     */
    public ArrayList<String> getXAxisValues() {
        ArrayList<String> xAxis = new ArrayList<String>();

        return xAxis;
    }
    
    public ArrayList<String> getXAxisValues(String starTime, String endTime) {
        ArrayList<String> xAxis = new ArrayList<String>();
        xAxis.add(starTime);
        xAxis.add(endTime);

        return xAxis;
    }

    /**
     * Same layout as the count-based overload, but heights come from the barData codes and the
     * scale runs the other way. Code 0 gives the tallest bar (90), 1 gives 60 and anything else
     * gives 30. An empty array yields no bars and no labels.
     */
    public BarData getBarData(byte[] barData, String starTime, String endTime) {
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> valueSet = new ArrayList<BarEntry>();

        int[] COLORS = new int[barData.length];
        // Follows the same label rule as the other overload. For example, length 3 gives [start,
        // "", end].
        for (int i = 0; i < barData.length; i++) {
            
            if (i == 0) {
                xVals.add(starTime);
            } else if ((i != 0) && (i < barData.length - 1)) {
                xVals.add("");
            } else {
                xVals.add(endTime);
            }
        }
        
        
        for (int i = 0; i < barData.length; i++) {
            if(barData[i] == 0){
                valueSet.add(new BarEntry(90, i));
                COLORS[i] = Color.parseColor("#37aeff");
            }else if(barData[i] == 1){
                valueSet.add(new BarEntry(60, i));
                COLORS[i] = Color.parseColor("#a0d7fb");
            }else{
                valueSet.add(new BarEntry(30, i));
                COLORS[i] = Color.parseColor("#ff671d");
            }
        }
        BarDataSet barDataSet = new BarDataSet(valueSet, null);
        barDataSet.setColors(COLORS);
        barDataSet.setDrawValues(false);
        barDataSet.setHighlightEnabled(false);
        barDataSet.setBarSpacePercent(0f);
        dataSets.add(barDataSet);
        return new BarData(xVals, dataSets);
    }

    /**
     * When a Context is held, the parent's specs are ignored. Width is the full screen width, and
     * height is densityDpi times a factor picked by density band. At 480 dpi the factor is 1.7, so
     * height is 816 px and ratioLevel is (816 - 100) / 3 = 238 after truncation.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float radio;

        if (mContext != null) {
            DisplayMetrics localDisplayMetrics = mContext.getApplicationContext().getResources().getDisplayMetrics();
            if ((localDisplayMetrics.densityDpi) <= 240) {
                radio = 2.0F;
            } else if (((localDisplayMetrics.densityDpi) > 240) && ((localDisplayMetrics.densityDpi) <= 320)) {
                radio = 2.0F;
            } else if (((localDisplayMetrics.densityDpi) > 320) && ((localDisplayMetrics.densityDpi) <= 480)) {
                radio = 1.7F;
            } else if (((localDisplayMetrics.densityDpi) > 480) && ((localDisplayMetrics.densityDpi) <= 640)) {
                radio = 1.9F;
            } else {
                radio = 2.0F;
            }

            setMeasuredDimension(localDisplayMetrics.widthPixels, (int)(localDisplayMetrics.densityDpi * radio));
            ratioLevel = (int) (((localDisplayMetrics.densityDpi * radio) - 100) / 3);
        } else {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
