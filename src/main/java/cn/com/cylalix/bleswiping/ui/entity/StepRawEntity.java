package cn.com.cylalix.bleswiping.ui.entity;

/**
 * The hourly steps of one day (yyyy-MM-dd) as the text of a List<Integer>, stored as
 * "StepRawEntity" and parsed back by DayTabView.
 */
public class StepRawEntity {

	private String date;
	private String rawData;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getRawData() {
		return rawData;
	}

	public void setRawData(String rawData) {
		this.rawData = rawData;
	}

}
