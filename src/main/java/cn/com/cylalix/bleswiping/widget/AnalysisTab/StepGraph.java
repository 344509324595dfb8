package cn.com.cylalix.bleswiping.widget.AnalysisTab;

import android.content.Context;

/**
 * Step bars, one per title; a tapped bar shows its steps, distance (km) and calories (kcal).
 * The scale follows the largest step count.
 */
public class StepGraph extends StatscsGraph {

	public StepGraph(Context context) {
		super(context, 0);
	}

	/**
	 * Call after setxTitles; the arrays are as long as the titles at most.
	 */
	public void updateData(int[] steps, double[] km, double[] kcal) {
		setChartColumns(steps.length);
		chart.updateDeeporStepData(steps);
		chart.updateKiloData(round(km));
		chart.updateCaloData(round(kcal));
		// the step scale is taken from the data present at this call
		chart.setShowChart(0);
		invalidate();
	}

	/** Two decimals for the bubble text */
	private static Double[] round(double[] values) {
		Double[] rounded = new Double[values.length];
		for (int i = 0; i < values.length; i++) {
			rounded[i] = Math.round(values[i] * 100) / 100.0;
		}
		return rounded;
	}
}
