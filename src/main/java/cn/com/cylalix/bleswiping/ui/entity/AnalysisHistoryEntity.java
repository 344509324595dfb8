/*
 * Holds the week and month totals of the step analysis. The steps are kept as ints, while the
 * calorie and distance totals are kept as the strings they arrived as. Nothing here parses or
 * formats them, so a reader must convert them before doing any arithmetic.
 */
package cn.com.cylalix.bleswiping.ui.entity;

/**
 * Week and month step totals of the 1403 reply, stored as "AnalysisHistoryEntity".
 */
public class AnalysisHistoryEntity {

	/**
	 * Strings, unlike the int step counts below.
	 */
	private String weekCalorie;
	private String weekDistance;
	private String monthCalorie;
	private String monthDistance;
	private int weekStep;
	private int monthStep;

	public String getWeekCalorie() {
		return weekCalorie;
	}

	public void setWeekCalorie(String weekCalorie) {
		this.weekCalorie = weekCalorie;
	}

	public String getWeekDistance() {
		return weekDistance;
	}

	public void setWeekDistance(String weekDistance) {
		this.weekDistance = weekDistance;
	}

	public String getMonthCalorie() {
		return monthCalorie;
	}

	public void setMonthCalorie(String monthCalorie) {
		this.monthCalorie = monthCalorie;
	}

	public String getMonthDistance() {
		return monthDistance;
	}

	public void setMonthDistance(String monthDistance) {
		this.monthDistance = monthDistance;
	}

	public int getWeekStep() {
		return weekStep;
	}

	public void setWeekStep(int weekStep) {
		this.weekStep = weekStep;
	}

	public int getMonthStep() {
		return monthStep;
	}

	public void setMonthStep(int monthStep) {
		this.monthStep = monthStep;
	}

}
