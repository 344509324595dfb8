package cn.com.cylalix.bleswiping.ui.entity;

/**
 * One row of the points history (5014) or of the exchange records (5015). type stays null
 * unless set.
 */
public class PointRecordEntity {

	private String name;
	private String points;
	private String date;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
