package cn.com.cylalix.bleswiping.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;

/**
 * Month calendar: a row of weekday names over the days of the shown month, Sunday first. A tap on
 * a day selects it (DateClick.onClickOnDate); a horizontal swipe shows the previous or next month
 * (IChangeMonth.onMoveView). The selection starts on today. The month is 0-based, as in Calendar.
 */
public class MonthDateView extends View {

	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int ROWS = 7; // weekday names plus up to six weeks

	private int mSelYear, mSelMonth, mSelDay;
	private final int mCurrYear, mCurrMonth, mCurrDay;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final int touchSlop;
	private float downX, downY;

	private IChangeMonth monthListener;
	private DateClick dateClick;

	/** Told when the shown month changes */
	public interface IChangeMonth {
		void onMoveView();
	}

	/** Told when a day is tapped */
	public interface DateClick {
		void onClickOnDate();
	}

	public MonthDateView(Context context) {
		this(context, null);
	}

	public MonthDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
		circlePaint.setColor(Color.rgb(55, 174, 255));
		Calendar calendar = Calendar.getInstance();
		mCurrYear = mSelYear = calendar.get(Calendar.YEAR);
		mCurrMonth = mSelMonth = calendar.get(Calendar.MONTH);
		mCurrDay = mSelDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	public void setListener(IChangeMonth listener) {
		monthListener = listener;
	}

	public void setDateClick(DateClick dateClick) {
		this.dateClick = dateClick;
	}

	public int getmSelYear() {
		return mSelYear;
	}

	public int getmSelMonth() {
		return mSelMonth;
	}

	public int getmSelDay() {
		return mSelDay;
	}

	private static int daysInMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Column (0 = Sunday) of the 1st of the shown month */
	private int firstColumn() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(mSelYear, mSelMonth, 1);
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize((int) (ROWS * 40 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellWidth = getWidth() / 7f;
		float cellHeight = getHeight() / (float) ROWS;
		float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
		textPaint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK_NAMES[i], cellWidth * (i + 0.5f), cellHeight / 2 + textOffset, textPaint);
		}
		int first = firstColumn();
		int days = daysInMonth(mSelYear, mSelMonth);
		for (int day = 1; day <= days; day++) {
			int cell = first + day - 1;
			float cx = cellWidth * (cell % 7 + 0.5f);
			float cy = cellHeight * (cell / 7 + 1.5f);
			if (day == mSelDay) {
				canvas.drawCircle(cx, cy, Math.min(cellWidth, cellHeight) * 0.4f, circlePaint);
				textPaint.setColor(Color.WHITE);
			} else if (mSelYear == mCurrYear && mSelMonth == mCurrMonth && day == mCurrDay) {
				textPaint.setColor(circlePaint.getColor());
			} else {
				textPaint.setColor(Color.BLACK);
			}
			canvas.drawText(String.valueOf(day), cx, cy + textOffset, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			if (Math.abs(dx) > touchSlop * 3 && Math.abs(dx) > Math.abs(dy)) {
				moveMonth(dx < 0 ? 1 : -1);
			} else if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
				clickAt(event.getX(), event.getY());
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Shows the month before (-1) or after (+1). The selected day is kept, cut to the new month's
	 * length.
	 */
	private void moveMonth(int delta) {
		int month = mSelMonth + delta;
		mSelYear += Math.floorDiv(month, 12);
		mSelMonth = Math.floorMod(month, 12);
		mSelDay = Math.min(mSelDay, daysInMonth(mSelYear, mSelMonth));
		invalidate();
		if (monthListener != null) {
			monthListener.onMoveView();
		}
	}

	private void clickAt(float x, float y) {
		int row = (int) (y / (getHeight() / (float) ROWS)) - 1;
		int column = (int) (x / (getWidth() / 7f));
		if (row < 0 || column > 6) {
			return;
		}
		int day = row * 7 + column - firstColumn() + 1;
		if (day < 1 || day > daysInMonth(mSelYear, mSelMonth)) {
			return;
		}
		mSelDay = day;
		invalidate();
		if (dateClick != null) {
			dateClick.onClickOnDate();
		}
	}
}
