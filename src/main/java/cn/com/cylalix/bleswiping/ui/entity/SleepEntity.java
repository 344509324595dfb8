/*
 * Bean for one night's sleep: three int minute counts and two text times, each stored unchanged by
 * its setter.
 */
package cn.com.cylalix.bleswiping.ui.entity;

/**
 * Last night's sleep in minutes, stored as "SleepEntity"; sleepTime and getupTime come from the
 * 1305 reply.
 */
public class SleepEntity {

	/**
	 * The three counts are stored separately with no total field; adding them, for example 120 +
	 * 300 + 30, gives 450 minutes, or 7.5 hours.
	 */
	private int deepTime;
	private int lightTime;
	private int awTime;
	/**
	 * sleepTime and getupTime are kept as text exactly as received, with no parsing here.
	 */
	private String sleepTime;
	private String getupTime;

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

	public String getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(String sleepTime) {
		this.sleepTime = sleepTime;
	}

	public String getGetupTime() {
		return getupTime;
	}

	public void setGetupTime(String getupTime) {
		this.getupTime = getupTime;
	}

}
