package cn.com.cylalix.bleswiping.ui.utils;

/**
 * Reads the band's sleep bytes: one byte per quarter hour from yesterday 00:00 (byte 96 is today
 * 00:00), 0 deep sleep, 1 light sleep, anything else awake.
 */
public final class DeviceDataAnalyser {

	private DeviceDataAnalyser() {
	}

	/**
	 * Minutes of deep, light and awake time between two quarter-hour gradations (as
	 * SportActivity.getGradation gives them: 88 is yesterday 22:00, 128 today 08:00), i.e. the
	 * bytes startGrada to endGrada - 1 of the hex text. Returned as decimal text.
	 */
	public static String[] analyzeSleepData(int startGrada, int endGrada, String sleepHex) {
		int deep = 0;
		int light = 0;
		int awake = 0;
		int slots = sleepHex == null ? 0 : sleepHex.length() / 2;
		for (int slot = Math.max(startGrada, 0); slot < Math.min(endGrada, slots); slot++) {
			int value = Integer.parseInt(sleepHex.substring(slot * 2, slot * 2 + 2), 16);
			if (value == 0) {
				deep++;
			} else if (value == 1) {
				light++;
			} else {
				awake++;
			}
		}
		return new String[] { String.valueOf(deep * 15), String.valueOf(light * 15),
				String.valueOf(awake * 15) };
	}

	/** Minutes as "X小时Y分钟". */
	public static String minToHourStr(int minutes) {
		return minutes / 60 + "小时" + minutes % 60 + "分钟";
	}
}
