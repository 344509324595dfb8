/*
 * Holds one day's step count, distance and calories with the day's timestamp text, as read from
 * the reply. Distance and calories are doubles, and nothing here converts or checks their units.
 */
package cn.com.cylalix.bleswiping.ui.entity;

/**
 * One day of the 1403 "analysisList" (createTime goes to creatTime).
 */
public class AnalysisEntity {

	private int step;
	private double dis;
	private double cal;
	private String creatTime;

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public double getDis() {
		return dis;
	}

	public void setDis(double dis) {
		this.dis = dis;
	}

	public double getCal() {
		return cal;
	}

	public void setCal(double cal) {
		this.cal = cal;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

}
