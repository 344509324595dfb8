package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * One day inside UploadHealthDataRequest.dataList (kilometres, kilocalories).
 */
public class UploadItemRequest {

	private double calorieNumber;
	private double kmNumber;
	private double sleepNumber;
	private int stepNumber;
	private String createTime;

	public double getCalorieNumber() {
		return calorieNumber;
	}

	public void setCalorieNumber(double calorieNumber) {
		this.calorieNumber = calorieNumber;
	}

	public double getKmNumber() {
		return kmNumber;
	}

	public void setKmNumber(double kmNumber) {
		this.kmNumber = kmNumber;
	}

	public double getSleepNumber() {
		return sleepNumber;
	}

	public void setSleepNumber(double sleepNumber) {
		this.sleepNumber = sleepNumber;
	}

	public int getStepNumber() {
		return stepNumber;
	}

	public void setStepNumber(int stepNumber) {
		this.stepNumber = stepNumber;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}
