package cn.com.cylalix.bleswiping.widget.AnalysisTab;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import cn.com.cylalix.bleswiping.widget.StatscsView;

import java.util.Arrays;

/**
 * Base of the analysis graphs. BaseGraphView draws the axis and the titles; the bars, their scale
 * and the bubble shown on a tapped bar are StatscsView's, drawn onto this view's canvas. The
 * chart gets blank titles of the same count so that its bars line up under these titles.
 */
abstract class StatscsGraph extends BaseGraphView {
	protected final StatscsView chart;

	StatscsGraph(Context context, int showType) {
		super(context);
		chart = new StatscsView(context);
		chart.setScrollableAndType(false, showType);
	}

	/**
	 * Gives the chart one blank title per title of this view (or per bar when no titles are set).
	 */
	protected void setChartColumns(int bars) {
		String[] blank = new String[xTitles == null ? bars : xTitles.length];
		Arrays.fill(blank, "");
		chart.setxTitles(blank);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		chart.measure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(resolveSize(chart.getMeasuredWidth(), widthMeasureSpec),
				resolveSize(chart.getMeasuredHeight(), heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		chart.layout(0, 0, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		chart.draw(canvas);
	}

	/**
	 * A touch on a bar makes the chart show that bar's values on the next draw.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		chart.onTouchEvent(event);
		invalidate();
		return true;
	}
}
