/*
 * Bean for one day's sleep entry: three int counts and an end time, each stored unchanged.
 */
package cn.com.cylalix.bleswiping.ui.entity;

/**
 * One day of the 1407 "sleepList"; eTime is the wake-up time (yyyy-MM-dd...).
 */
public class SleepListEntity {

	private int deepTime;
	private int lightTime;
	private int awTime;
	/**
	 * eTime is text with accessors geteTime and seteTime. Its yyyy-MM-dd part is the first ten
	 * characters, so substring(0, 10) gives the day.
	 */
	private String eTime;

	public int getDeepTime() {
		return deepTime;
	}

	public void setDeepTime(int deepTime) {
		this.deepTime = deepTime;
	}

	public int getLightTime() {
		return lightTime;
	}

	public void setLightTime(int lightTime) {
		this.lightTime = lightTime;
	}

	public int getAwTime() {
		return awTime;
	}

	public void setAwTime(int awTime) {
		this.awTime = awTime;
	}

	public String geteTime() {
		return eTime;
	}

	public void seteTime(String eTime) {
		this.eTime = eTime;
	}

}
