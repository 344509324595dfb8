package cn.com.cylalix.bleswiping.widget.AnalysisTab;

import android.content.Context;

/**
 * Sleep bars, one per title: deep, light and awake minutes stacked in that order; a tapped bar
 * shows the three times.
 */
public class SleepGraph extends StatscsGraph {

	public SleepGraph(Context context) {
		super(context, 1);
	}

	/**
	 * Call after setxTitles; the arrays are as long as the titles at most.
	 */
	public void updateData(int[] deepMin, int[] lightMin, int[] awakeMin) {
		setChartColumns(deepMin.length);
		chart.updateDeeporStepData(deepMin);
		chart.updateLightData(lightMin);
		chart.updateAwakeData(awakeMin);
		chart.setShowChart(1);
		invalidate();
	}
}
