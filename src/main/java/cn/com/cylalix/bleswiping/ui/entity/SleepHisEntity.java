/*
 * Bean of ten int totals, five for the week and five for the month. Each total is set and read on
 * its own, with no check that the parts and the time field agree.
 */
package cn.com.cylalix.bleswiping.ui.entity;

/**
 * Week and month sleep totals of the 1407 reply, stored as "SleepHisEntity".
 */
public class SleepHisEntity {

	/**
	 * The week and month blocks mirror each other field for field: aw, deep and light counts, a
	 * quality score and a total time.
	 */
	private int weekAwTime;
	private int weekDeepTime;
	private int weekLightTime;
	/**
	 * The lower-case s in weeksleepQuality carries into getWeeksleepQuality and
	 * setWeeksleepQuality; monthsleepQuality follows the same pattern.
	 */
	private int weeksleepQuality;
	/**
	 * weekTime is stored rather than summed from the three parts, so it can differ from weekAwTime
	 * + weekDeepTime + weekLightTime if set that way.
	 */
	private int weekTime;
	private int monthAwTime;
	private int monthDeepTime;
	private int monthLightTime;
	private int monthsleepQuality;
	private int monthTime;

	public int getWeekAwTime() {
		return weekAwTime;
	}

	public void setWeekAwTime(int weekAwTime) {
		this.weekAwTime = weekAwTime;
	}

	public int getWeekDeepTime() {
		return weekDeepTime;
	}

	public void setWeekDeepTime(int weekDeepTime) {
		this.weekDeepTime = weekDeepTime;
	}

	public int getWeekLightTime() {
		return weekLightTime;
	}

	public void setWeekLightTime(int weekLightTime) {
		this.weekLightTime = weekLightTime;
	}

	public int getWeeksleepQuality() {
		return weeksleepQuality;
	}

	public void setWeeksleepQuality(int weeksleepQuality) {
		this.weeksleepQuality = weeksleepQuality;
	}

	public int getWeekTime() {
		return weekTime;
	}

	public void setWeekTime(int weekTime) {
		this.weekTime = weekTime;
	}

	public int getMonthAwTime() {
		return monthAwTime;
	}

	public void setMonthAwTime(int monthAwTime) {
		this.monthAwTime = monthAwTime;
	}

	public int getMonthDeepTime() {
		return monthDeepTime;
	}

	public void setMonthDeepTime(int monthDeepTime) {
		this.monthDeepTime = monthDeepTime;
	}

	public int getMonthLightTime() {
		return monthLightTime;
	}

	public void setMonthLightTime(int monthLightTime) {
		this.monthLightTime = monthLightTime;
	}

	public int getMonthsleepQuality() {
		return monthsleepQuality;
	}

	public void setMonthsleepQuality(int monthsleepQuality) {
		this.monthsleepQuality = monthsleepQuality;
	}

	public int getMonthTime() {
		return monthTime;
	}

	public void setMonthTime(int monthTime) {
		this.monthTime = monthTime;
	}

}
