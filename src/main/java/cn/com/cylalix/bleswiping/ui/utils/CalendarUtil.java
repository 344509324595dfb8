package cn.com.cylalix.bleswiping.ui.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Moves a "yyyy-MM-dd HH:mm:ss" time a week or a month back or forward.
 */
public final class CalendarUtil {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	private CalendarUtil() {
	}

	public static String getPreWeek(String date) {
		return shift(date, Calendar.DAY_OF_MONTH, -7);
	}

	public static String getNextWeek(String date) {
		return shift(date, Calendar.DAY_OF_MONTH, 7);
	}

	public static String getPreMonth(String date) {
		return shift(date, Calendar.MONTH, -1);
	}

	public static String getNextMonth(String date) {
		return shift(date, Calendar.MONTH, 1);
	}

	private static String shift(String date, int field, int amount) {
		SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(date));
		} catch (ParseException e) {
			throw new IllegalArgumentException("not " + PATTERN + ": " + date, e);
		}
		calendar.add(field, amount);
		return format.format(calendar.getTime());
	}
}
