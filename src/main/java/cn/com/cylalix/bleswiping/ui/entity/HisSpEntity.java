package cn.com.cylalix.bleswiping.ui.entity;

import java.io.Serializable;

/**
 * One history day of the band (distance and calories as the band counts them), written to the
 * DBServices table as "HisSp" with Java serialization.
 */
public class HisSpEntity implements Serializable {

	private long step;
	private long dis;
	private long cal;
	private String date;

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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
