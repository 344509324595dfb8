/*
 * Bean for the band's daily totals plus the band address and the save time, each stored unchanged.
 */
package cn.com.cylalix.bleswiping.ui.entity;

/**
 * Today's totals from the band (distance in metres), stored as "StepEntity".
 */
public class StepEntity {

	private long step;
	/**
	 * A distance of 2500 here means 2.5 km, because the value is in metres.
	 */
	private long dis;
	private long cal;
	private String mac;
	/**
	 * saveTime is text, so comparing it with a date means parsing it first.
	 */
	private String saveTime;

	public long getStep() {
		return step;
	}

	public void setStep(long step) {
		this.step = step;
	}

	public long getDis() {
		return dis;
	}

	public void setDis(long dis) {
		this.dis = dis;
	}

	public long getCal() {
		return cal;
	}

	public void setCal(long cal) {
		this.cal = cal;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(String saveTime) {
		this.saveTime = saveTime;
	}

}
