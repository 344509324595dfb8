/*
 * Draws a horizontal percentage bar whose reached segment, label and unreached segment share the
 * width inside the padding. setProgress clamps the value and calls invalidate, and onDraw then
 * lays out the three pieces again from the current progress. onMeasure sizes the height from the
 * label's font and the thicker bar. Bar sizes come from display density, and the text size from
 * scaled density, so the label follows the user's font setting.
 */
package cn.com.cylalix.bleswiping.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with the percentage written at the end of the reached part:
 * the reached bar, the "N%" text, then the unreached bar.
 */
public class NumberProgressBar extends View {

	private static final int MAX = 100;
	private int progress = 0;

	private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float reachedBarHeight;
	private final float unreachedBarHeight;
	private final float textOffset;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NumberProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		reachedBarHeight = 2f * density;
		unreachedBarHeight = 1f * density;
		textOffset = 3f * density;
		reachedPaint.setColor(Color.rgb(66, 145, 241));
		unreachedPaint.setColor(Color.rgb(204, 204, 204));
		textPaint.setColor(Color.rgb(66, 145, 241));
		textPaint.setTextSize(10f * scaledDensity);
	}

	/**
	 * Sets the progress in percent (clamped to 0..100) and redraws.
	 */
	public void setProgress(int progress) {
		// Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int textHeight = (int) (textPaint.descent() - textPaint.ascent());
		// Height is the taller of the label line and the 2dp reached bar, plus vertical padding;
		// resolveSize then fits it to the parent's height spec.
		int height = Math.max(textHeight, (int) reachedBarHeight) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float textWidth = textPaint.measureText(text);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2f;
		// The label and the gaps on both sides of it are subtracted before scaling, so the label
		// still fits at 100%. Example: 300px wide, no padding, a 20px label, a 3px offset and
		// progress 50 give 0 + (300 - 20 - 6) * 50 / 100 = 137.
		float reachedEnd = left + (right - left - textWidth - 2 * textOffset) * progress / MAX;
		if (progress > 0) {
			canvas.drawRect(left, centerY - reachedBarHeight / 2, reachedEnd, centerY + reachedBarHeight / 2, reachedPaint);
		}
		float textStart = progress > 0 ? reachedEnd + textOffset : left;
		// Ascent is negative, so subtracting half of descent plus ascent puts the text's vertical
		// middle on centerY.
		canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		float unreachedStart = textStart + textWidth + textOffset;
		// At 100% in the example above, the unreached start is 274 + 3 + 20 + 3 = 300, which
		// equals right, so no grey bar is drawn.
		if (unreachedStart < right) {
			canvas.drawRect(unreachedStart, centerY - unreachedBarHeight / 2, right, centerY + unreachedBarHeight / 2, unreachedPaint);
		}
	}
}
